/*
 * Tests the SDK's local event store and its upload. Events recorded while offline are written as
 * lines to per-type files, and GetInfoFromFile later uploads those files and deletes them, or
 * keeps them if the upload fails. storeOffline clears the network, records an event through
 * ADAgent.onAd, and waits until a complete file holding the oid exists. The second test also
 * checks that old files are removed and that no event file is left open.
 */
package com.zendanex.adsdk.datacollect;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bralerix.plugin.StubServerProcess;
import com.zendanex.adsdk.datacollect.files.FileInfo;
import com.zendanex.adsdk.datacollect.files.GetInfoFromFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import static com.zendanex.adsdk.AdSdkTests.idleUntil;
import static com.zendanex.adsdk.AdSdkTests.network;
import static com.zendanex.adsdk.AdSdkTests.storedFile;
import static com.zendanex.adsdk.AdSdkTests.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ADAgentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private File storeOffline(String type, String oid) throws Exception {
        network(ctx, -1);
        // The fourth argument becomes the record's ttp, as the assertions on the stored record
        // show.
        ADAgent.onAd(ctx, type, oid, "ad7", "show", "x");
        idleUntil(() -> storedFile(ctx, type, oid) != null);
        return storedFile(ctx, type, oid);
    }

    @Test
    public void recordsAreStoredHeaderFirstThenUploadedAndDeleted() throws Exception {
        File file = storeOffline("ad_show", "oid_home");
        // Errors go to their own file type, "error", holding the exception message.
        ADAgent.OnError(ctx, new IllegalStateException("boom"));
        idleUntil(() -> storedFile(ctx, "error", "boom") != null);

        // The name is a dot, the type, an underscore and a 13-digit number; the assertion message
        // shows the actual name if it does not match.
        assertTrue(file.getName(), file.getName().matches("\\.ad_show_\\d{13}"));
        List<String> lines = Files.readAllLines(file.toPath());
        // The first line is a JSON header carrying app_key, and the last line is the record.
        assertEquals("YOUR_ADSDK_APPKEY", new JSONObject(lines.get(0)).getString("app_key"));
        JSONObject record = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("oid_home", record.getString("oid"));
        assertEquals("show", record.getString("ttp"));

        network(ctx, ConnectivityManager.TYPE_WIFI);
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            // run() is called directly on the test thread, so the upload has finished before the
            // asserts.
            new GetInfoFromFile(ctx, "ad_show").run();
            String upload = upload(server, "\"oid\":\"oid_home\"");
            // The upload starts with a header line declaring compress 1, which makes upload()
            // gunzip the rest; the unpacked file begins with its own app_key header.
            assertTrue(upload, upload.startsWith("{\"sdk_version\":\"3.0.3.2\",\"encrypt\":0,\"compress\":1}\n{\"app_key\""));
        }
        assertFalse(file.exists());
        // Expected to be 0 once every file of the type is uploaded and deleted.
        assertEquals(0, FileInfo.hasFileofType("ad_show"));
    }

    @Test
    public void failedUploadKeepsTheFilesClosedAndStaleFilesAreDeleted() throws Exception {
        File fresh = storeOffline("ad_click", "oid_fresh");
        // 3 * 24 * 3600 * 1000L = 259,200,000 ms; the long literal keeps the product in long
        // arithmetic.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        File stale = new File(fresh.getParentFile(), ".ad_click_" + threeDaysAgo);
        Files.write(stale.toPath(), "{\"oid\":\"oid_stale\"}\n".getBytes(StandardCharsets.UTF_8));
        // A second file that is only one second old, so it is kept along with the fresh one.
        File second = new File(fresh.getParentFile(), ".ad_click_" + (System.currentTimeMillis() - 1000));
        Files.write(second.toPath(), "{\"oid\":\"oid_second\"}\n".getBytes(StandardCharsets.UTF_8));

        network(ctx, ConnectivityManager.TYPE_WIFI);
        new GetInfoFromFile(ctx, "ad_click").run(); // no server: the upload fails
        assertTrue(fresh.exists() && second.exists());
        // The failed upload still removes the three-day-old file.
        assertFalse(stale.exists());
        // toRealPath resolves symbolic links so the directory compares equal to the link targets
        // in /proc/self/fd.
        Path dir = fresh.getParentFile().toPath().toRealPath();
        // On Linux, each entry in /proc/self/fd is a link to a file the process has open. An entry
        // that closes during the listing throws and counts as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) { // no event file is left open
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(dir);
                } catch (Exception gone) {
                    return false;
                }
            }));
        }
        // Expected to be 1 while files of the type remain, compared with 0 after the successful
        // upload in the test above.
        assertEquals(1, FileInfo.hasFileofType("ad_click"));
    }
}
