package com.zalrara.pluto.ad;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zendanex.adsdk.constants.ADConst;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.zendanex.adsdk.AdSdkTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KoalaVideoAdViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final KoalaVideoAdView view = new KoalaVideoAdView(ctx);

    private KoalaVideoAdView.JSInteration load() {
        view.loadISVideoAd(new ADFactory.ADRequestSetting("oid_video"), new NativeAdListener.RequestVideoAdListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                events.add("failure " + errorCode);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        return (KoalaVideoAdView.JSInteration) shadowOf((WebView) view.getChildAt(0)).getJavascriptInterface("videoListener");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageCallsReachTheListenerAndCloseCountsDownFromFiveSeconds() {
        KoalaVideoAdView.JSInteration page = load();
        assertEquals("http://api.adserver.example/api/video?version_code=1.0&gaid=&bundle_id=com.bralerix.plugin",
                shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
        page.notifyVideoImpression();
        page.notifyVideoComplete();
        page.notifyVideoClick();
        idleFor(0);
        Button close = (Button) view.getChildAt(1);
        assertEquals("5s", close.getText().toString());
        assertFalse(close.isEnabled());
        idleFor(4000);
        close.performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        idleFor(1500);
        assertEquals("close", close.getText().toString());
        close.performClick();
        idleFor(0);
        assertEquals("[success, complete, click, closed]", events.toString());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aPageErrorAndNoImpressionInTimeReport1026() throws Exception {
        load().notifyVideoError();
        idleFor(0);
        assertEquals("[failure 1026]", events.toString());
        idleFor(ADConst.PRELOAD_TIMEOUT - 1000);
        Thread.sleep(200);
        assertEquals(1, events.size());
        idleUntil(() -> events.size() == 2);
        assertEquals("[failure 1026, failure 1026]", events.toString());
    }
}
