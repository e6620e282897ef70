/*
 * Tests that events from Tracker.onEvent and KAE.LogEvent arrive at a local stub collect server as
 * JSON arrays and carry their operate type, app key and extra data. Events recorded before the
 * server exists are sent once it is running.
 */
package com.elrotix.app;

import android.content.Context;

import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.event.KAE;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /** The posted event with this layout and item, once it has arrived (or null after 10 s). */
    private static JSONObject waitForEvent(StubServerProcess server, String layout, String item) throws Exception {
        // Polls 100 times with 100 ms sleeps, about 10 seconds, scanning every body received so
        // far on each pass.
        for (int i = 0; i < 100; i++) {
            for (byte[] body : server.received("collect.agent.example/agent/events")) {
                JSONArray events = new JSONArray(new String(body, StandardCharsets.UTF_8));
                for (int j = 0; j < events.length(); j++) {
                    JSONObject event = events.getJSONObject(j);
                    if (layout.equals(event.optString("layout")) && item.equals(event.optString("item"))) {
                        return event;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void trackerAndKaeEventsReachTheCollectServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // try-with-resources closes the stub server even when an assertion fails.
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            Tracker.onEvent(ctx, "tracker_test", "own_event");
            KAE.LogEvent(ctx, "kae_test", "own_item", KAE.OPERATE_TYPE_PAGE, "type", "value");
            JSONObject tracked = waitForEvent(server, "tracker_test", "own_event");
            assertNotNull(tracked);
            // Tracker events carry operate "item" and the app name in their extra object.
            assertEquals("item", tracked.getString("operate"));
            assertEquals(ctx.getString(R.string.app_name), tracked.getJSONObject("extra").getString("name"));
            assertEquals("YOUR_AGENT_APP_KEY", tracked.getString("app_key"));
            JSONObject logged = waitForEvent(server, "kae_test", "own_item");
            assertNotNull(logged);
            assertEquals("page", logged.getString("operate"));
            // The KAE key and value become the extra object, {"type":"value"}.
            assertEquals("{\"type\":\"value\"}", logged.getJSONObject("extra").toString());
        }
    }

    @Test
    public void eventsRecordedWhileTheServerIsUnreachableArriveLater() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // This event is recorded while no server is running and still arrives later, together with
        // the one sent after the server starts.
        Tracker.onEvent(ctx, "plugin_apk", "while_offline");
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            Tracker.onEvent(ctx, "plugin_apk", "back_online");
            assertNotNull(waitForEvent(server, "plugin_apk", "back_online"));
            assertNotNull(waitForEvent(server, "plugin_apk", "while_offline"));
        }
    }
}
