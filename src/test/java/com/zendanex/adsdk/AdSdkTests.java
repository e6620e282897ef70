package com.zendanex.adsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.bralerix.plugin.StubServerProcess;
import com.zendanex.adsdk.datacollect.files.GetAllFileOfType;
import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Util;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the ad SDK's tests: network state, waiting on the SDK's threads, stored and uploaded data. */
public class AdSdkTests {

    /** Records the callbacks of the SDK's listeners as short texts. */
    public static class Recorder implements NativeAdListener.RequestAdListener,
            NativeAdListener.RequestBannerAdListener, NativeAdListener.RequestVideoAdListener,
            NativeAdListener.PreloadAdListener {
        /**
         * Synchronized so callbacks from any thread can add while the test reads the list.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        public NativeAd ad;

        public void onSuccess(NativeAd nativeAd) {
            ad = nativeAd;
            events.add("loaded " + nativeAd.getOid());
        }

        /**
         * This and the no-argument onSuccess() both record plain "success", so the text alone
         * cannot tell them apart.
         */
        public void onSuccess(KoalaBannerAdView bannerAdView) { events.add("success"); }
        public void onSuccess() { events.add("success"); }
        public void onFailure(String msg, int errorCode) { events.add("failure " + errorCode); }
        public void onComplete() { events.add("complete"); }
        public void onClick() { events.add("click"); }
        public void onClosed() { events.add("closed"); }
        public void onAdPreloaded(String msg) { events.add("preloaded"); }
        public void onAdClosed(String oid) { events.add("closed " + oid); }

        @Override
        public String toString() {
            return events.toString();
        }
    }

    /** A connected network of the type, or none (type < 0). */
    public static void network(Context ctx, int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, so the SDK sees itself offline. Any other type
        // gives a connected, available network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A package broadcast as the system hands it to the receivers the manifest declares for its action
     * (Robolectric registers manifest receivers without their data filters).
     */
    public static void packageBroadcast(Context ctx, String action, String pkg) {
        // Receivers are looked up by action only. The intent each one gets carries the package as
        // a package: URI, as the system's does.
        List<BroadcastReceiver> receivers = shadowOf((Application) ctx).getReceiversForIntent(new Intent(action));
        // An empty list means the manifest declares no receiver for the action, and the test would
        // pass without running anything.
        assertFalse(receivers.isEmpty());
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(ctx, new Intent(action, Uri.parse("package:" + pkg)));
        }
    }

    /** Runs the main looper, moving the clock on by 500 ms a step, until done. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 200 steps, which is 100 s of looper time and about 6 s of real sleep, before the
        // test fails.
        for (int i = 0; i < 200; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // The looper clock is simulated, so the sleep is what gives the SDK's real background
            // threads time to work.
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /** The upload to the collect server holding text (its header line, then the unpacked file), or "". */
    public static String upload(StubServerProcess server, String text) throws Exception {
        for (byte[] body : server.received("collect.adsdk.example/log/receive")) {
            // Every body must hold a header line ending in '\n', followed by the file. A body with
            // no newline throws ArrayIndexOutOfBoundsException.
            int nl = 0;
            while (body[nl] != '\n') {
                nl++;
            }
            // The header keeps its newline, so the result reads as header line, then file.
            String head = new String(body, 0, nl + 1, StandardCharsets.UTF_8);
            byte[] rest = Arrays.copyOfRange(body, nl + 1, body.length);
            // Only a header with "compress":1 marks the rest as gzipped; otherwise the rest is
            // read as plain UTF-8.
            if (head.contains("\"compress\":1")) {
                rest = new GZIPInputStream(new ByteArrayInputStream(rest)).readAllBytes();
            }
            String upload = head + new String(rest, StandardCharsets.UTF_8);
            if (upload.contains(text)) {
                return upload;
            }
        }
        return "";
    }

    /** The stored event file of a type holding complete lines with text, or null. */
    public static File storedFile(Context ctx, String type, String text) throws Exception {
        // Each type has its own folder, named "." + package name + app key + type.
        File[] files = new File(GetAllFileOfType.getDiskFilesDir(ctx),
                "." + ctx.getPackageName() + Util.getAppKey(ctx) + type).listFiles();
        // listFiles gives null when the folder does not exist yet, and that counts as no file.
        for (File f : files == null ? new File[0] : files) {
            String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // Requiring a final newline skips a file whose last record is not yet complete.
            if (content.contains(text) && content.endsWith("\n")) {
                return f;
            }
        }
        return null;
    }
}
