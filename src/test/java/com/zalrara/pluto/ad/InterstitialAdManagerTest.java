package com.zalrara.pluto.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zendanex.adsdk.AdSdkTests.network;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private NativeAd loaded;

    private final NativeAdListener.RequestAdListener requestListener = new NativeAdListener.RequestAdListener() {
        @Override
        public void onSuccess(NativeAd nativeAd) {
            loaded = nativeAd;
            events.add("loaded " + nativeAd.getOid());
        }

        @Override
        public void onFailure(String msg, int errorCode) {
            events.add("failed " + errorCode);
        }
    };

    private final NativeAdListener.PreloadAdListener preloadListener = new NativeAdListener.PreloadAdListener() {
        @Override
        public void onAdPreloaded(String msg) {
            events.add("preloaded");
        }

        @Override
        public void onAdClosed(String oid) {
            events.add("closed " + oid);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedInterstitialsShowAndReportClosedWithTheOid() {
        network(ctx, ConnectivityManager.TYPE_MOBILE);
        FacebookInterstitialAdManager facebook = new FacebookInterstitialAdManager(ctx);
        facebook.loadInterstitialAd(new ADFactory.ADRequestSetting("oid_fb"), requestListener);
        idle();
        facebook.showInterstitialAd(loaded, preloadListener);
        idle();
        AdmobInterstitialAdManager admob = new AdmobInterstitialAdManager(ctx);
        admob.loadInterstitialAd(new ADFactory.ADRequestSetting("oid_am"), requestListener);
        idle();
        admob.showInterstitialAd(loaded, preloadListener);
        idle();
        assertEquals(Arrays.asList("loaded oid_fb", "preloaded", "closed oid_fb",
                "loaded oid_am", "preloaded", "closed oid_am"), events);
    }

    @Test
    public void loadFailuresReportTheirCodes() {
        FacebookInterstitialAdManager facebook = new FacebookInterstitialAdManager(ctx);
        AdmobInterstitialAdManager admob = new AdmobInterstitialAdManager(ctx);
        ADFactory.ADRequestSetting setting = new ADFactory.ADRequestSetting("oid_ins");
        network(ctx, -1);
        facebook.loadInterstitialAd(setting, requestListener);
        admob.loadInterstitialAd(setting, requestListener);
        network(ctx, ConnectivityManager.TYPE_WIFI);
        AdSettings.setLoadError(1001);
        AdRequest.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        try {
            facebook.loadInterstitialAd(setting, requestListener);
            admob.loadInterstitialAd(setting, requestListener);
            idle();
        } finally {
            AdSettings.setLoadError(0);
            AdRequest.setLoadError(0);
        }
        assertEquals(Arrays.asList("failed 1005", "failed 1005", "failed 1020", "failed 1015"), events);
    }
}
