/*
 * Robolectric tests that check how the SDK reacts to package and connectivity broadcasts, using
 * only its shared static state and stored files. The first test seeds the click map with entries
 * 31 minutes and 1 minute old, sends a package-added broadcast and expects only the recent entry
 * to survive. The second test stores an install event while offline, then restores Wi-Fi with a
 * stub server running. It advances time in 500 ms steps and expects the SDK to be initialised but
 * nothing uploaded, then the upload to arrive and the stored file to be deleted.
 */
package com.zendanex.adsdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bralerix.plugin.StubServerProcess;
import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdAgent;
import com.zendanex.adsdk.utils.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.zendanex.adsdk.AdSdkTests.idleUntil;
import static com.zendanex.adsdk.AdSdkTests.network;
import static com.zendanex.adsdk.AdSdkTests.packageBroadcast;
import static com.zendanex.adsdk.AdSdkTests.storedFile;
import static com.zendanex.adsdk.AdSdkTests.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADReceiverTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void installDropsClicksOlderThanHalfAnHourAndKeepsOtherRecentOnes() throws Exception {
        NativeAd old = new NativeAd();
        NativeAd recent = new NativeAd();
        final Map<NativeAd, Long> clicks = new HashMap<>();
        // 31 × 60 × 1000 = 1,860,000 ms ago, one minute past the half-hour limit named by the
        // test.
        clicks.put(old, System.currentTimeMillis() - 31 * 60 * 1000L);
        clicks.put(recent, System.currentTimeMillis() - 60 * 1000L);
        NativeAdAgent.setClickadMap(clicks);

        packageBroadcast(ctx, Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // The check compares references, so the test waits for a new map object to be installed
        // rather than for a change inside the seeded one.
        idleUntil(() -> NativeAdAgent.getClickadMap() != clicks);
        // Comparing the whole key set checks both that the old click is dropped and that no other
        // entry appears.
        assertEquals(Collections.singleton(recent), NativeAdAgent.getClickadMap().keySet());
    }

    @Test
    public void newNetworkInitialisesTheSdkAndResendsStoredDataAfterTenSeconds() throws Exception {
        // These statics put the SDK in the uninitialised, offline state that the connectivity
        // broadcast must move it out of.
        ADData.isinit = false;
        ADReceiver.networkstatus = false;
        ADReceiver.networkaccess = ADReceiver.NETNOTACCESS;
        // -1 matches ConnectivityManager.TYPE_NONE, so the event below is saved to a file instead
        // of being sent.
        network(ctx, -1);
        ADAgent.onAd(ctx, "ad_install", "oid_stored", "ad9", "install", null);
        idleUntil(() -> storedFile(ctx, "ad_install", "oid_stored") != null);
        Looper sdk = ThreadManager.getNormalHandler().getLooper();
        shadowOf(sdk).idle(); // the save has ended while there was no network

        network(ctx, ConnectivityManager.TYPE_WIFI);
        // The server's data lives in a fresh temp directory, and try-with-resources stops the
        // server when the test ends.
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // 11.5 s on, each step letting the SDK's thread run what falls due: the resend starts
            // 10 s after init and sends each type 2 s later, so nothing has gone yet.
            for (int i = 0; i < 23; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
                shadowOf(sdk).idle();
            }
            assertTrue(ADData.isinit);
            // An empty result means no upload for this oid has been recorded yet; at 11.5 s the
            // resend, due at 10 s + 2 s = 12 s, has not run.
            assertEquals("", upload(server, "oid_stored"));
            idleUntil(() -> upload(server, "oid_stored").length() > 0);
            idleUntil(() -> storedFile(ctx, "ad_install", "oid_stored") == null); // deleted once sent
        }
    }
}
