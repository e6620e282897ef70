package com.zendanex.adsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bralerix.plugin.StubServerProcess;
import com.zendanex.adsdk.datacollect.files.GetAllFileOfType;
import com.zendanex.adsdk.utils.Util;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the ad SDK's tests: network state, waiting on the SDK's threads, reading uploads back. */
public class AdSdkTests {
    public static final String COLLECT = "collect.adsdk.example/log/receive";

    /** Connected wifi, connected mobile, or no network (type < 0). */
    public static void network(Context ctx, int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A package broadcast (package: data) as the system delivers it to the receivers the manifest
     * declares for its action; Robolectric registers manifest receivers without their data filters.
     */
    public static void packageBroadcast(Context ctx, String action, String pkg) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<BroadcastReceiver> receivers = shadowOf((Application) ctx).getReceiversForIntent(new Intent(action));
        assertFalse(receivers.isEmpty());
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(ctx, intent);
        }
    }

    /** Runs the main looper and lets the clock move on in steps of 500 ms until done is true. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /** The uploads to the collect server so far: upload header line, then the (unpacked) file. */
    public static List<String> uploads(StubServerProcess server) throws Exception {
        List<String> texts = new ArrayList<>();
        for (byte[] body : server.received(COLLECT)) {
            int nl = 0;
            while (body[nl] != '\n') {
                nl++;
            }
            String head = new String(body, 0, nl, StandardCharsets.UTF_8);
            byte[] rest = Arrays.copyOfRange(body, nl + 1, body.length);
            if (new JSONObject(head).getInt("compress") == 1) {
                rest = gunzip(rest);
            }
            texts.add(head + "\n" + new String(rest, StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** The upload holding text, or "". */
    public static String upload(StubServerProcess server, String text) throws Exception {
        for (String upload : uploads(server)) {
            if (upload.contains(text)) {
                return upload;
            }
        }
        return "";
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The stored event file of a type holding a complete line with text, or null. */
    public static File storedFile(Context ctx, String type, String text) throws Exception {
        File dir = new File(GetAllFileOfType.getDiskFilesDir(ctx), "." + ctx.getPackageName()
                + Util.getAppKey(ctx) + type);
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (content.contains(text) && content.endsWith("\n")) {
                return f;
            }
        }
        return null;
    }
}
