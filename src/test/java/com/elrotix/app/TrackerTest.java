package com.elrotix.app;

import android.content.Context;

import com.bralerix.plugin.StubServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /** All events posted so far, once the text wanted has arrived (or after 10 s). */
    private static String waitForEvents(StubServerProcess server, String wanted) throws Exception {
        String all = "";
        for (int i = 0; i < 100 && !all.contains(wanted); i++) {
            Thread.sleep(100);
            all = "";
            for (byte[] body : server.received("collect.agent.example/agent/events")) {
                all += new String(body, StandardCharsets.UTF_8);
            }
        }
        return all;
    }

    @Test
    public void eventReachesTheCollectServerWithTheAppName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            Tracker.onEvent(ctx, "plugin_apk", "homepage_show");
            String posted = waitForEvents(server, "homepage_show");
            assertTrue(posted, posted.contains("\"layout\":\"plugin_apk\""));
            assertTrue(posted, posted.contains("\"item\":\"homepage_show\""));
            assertTrue(posted, posted.contains(ctx.getString(R.string.app_name)));
        }
    }

    @Test
    public void eventsRecordedWhileTheServerIsUnreachableArriveLater() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Tracker.onEvent(ctx, "plugin_apk", "while_offline");
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            Tracker.onEvent(ctx, "plugin_apk", "back_online");
            String posted = waitForEvents(server, "back_online");
            assertTrue(posted, posted.contains("while_offline"));
        }
    }
}
