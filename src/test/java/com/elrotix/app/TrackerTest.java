package com.elrotix.app;

import android.content.Context;

import com.bralerix.plugin.StubServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private static String waitForEvents(StubServerProcess server) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<byte[]> bodies = server.received("collect.agent.example/agent/events");
            if (!bodies.isEmpty()) {
                return new String(bodies.get(0), StandardCharsets.UTF_8);
            }
            Thread.sleep(100);
        }
        return "";
    }

    @Test
    public void eventReachesTheCollectServerWithTheAppName() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            Tracker.onEvent(ctx, "plugin_apk", "homepage_show");
            String posted = waitForEvents(server);
            assertTrue(posted, posted.contains("\"layout\":\"plugin_apk\""));
            assertTrue(posted, posted.contains("\"item\":\"homepage_show\""));
            assertTrue(posted, posted.contains(ctx.getString(R.string.app_name)));
        }
    }
}
