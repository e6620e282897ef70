/*
 * Robolectric tests that drive the Facebook and AdMob interstitial managers through loading,
 * showing and failing, with one Recorder turning each listener callback into text. Each test sets
 * the shadowed network state, starts loads, and then drains the main looper so that posted
 * callbacks run before the recorded sequence is checked. The held helper reads the managers'
 * private static maps by reflection, to confirm that a shown ad is no longer kept once it closes.
 * Load errors are injected through static setters and reset in a finally block, so later tests
 * start without them.
 */
package com.zalrara.pluto.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.zendanex.adsdk.AdSdkTests.Recorder;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static com.zendanex.adsdk.AdSdkTests.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    /**
     * Runs only the main-looper tasks that are already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the manager's static maps still hold the ad. */
    private static boolean held(Class<?> manager, String adMap, NativeAd ad) throws Exception {
        // The maps are static, so get(null) reads them. The method returns true if either the
        // manager's ad map or the shared preload-listener map still has the ad as a key.
        for (String name : new String[] {adMap, "KOALA_AD_PRELOAD_LISTENER_MAP"}) {
            Field map = manager.getDeclaredField(name);
            map.setAccessible(true);
            if (((Map<?, ?>) map.get(null)).containsKey(ad)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadedInterstitialsShowAndReportClosedWithTheOidAndAreDroppedOnClose() throws Exception {
        network(ctx, ConnectivityManager.TYPE_MOBILE);
        FacebookInterstitialAdManager facebook = new FacebookInterstitialAdManager(ctx);
        facebook.loadInterstitialAd(new ADFactory.ADRequestSetting("oid_fb"), recorder);
        idle();
        // recorder.ad is set by the latest onSuccess, so show must follow the idle that delivered
        // this manager's load; the AdMob load below overwrites it.
        facebook.showInterstitialAd(recorder.ad, recorder);
        idle();
        assertFalse(held(FacebookInterstitialAdManager.class, "KOALA_AD_FB_AD_MAP", recorder.ad));
        AdmobInterstitialAdManager admob = new AdmobInterstitialAdManager(ctx);
        admob.loadInterstitialAd(new ADFactory.ADRequestSetting("oid_am"), recorder);
        idle();
        admob.showInterstitialAd(recorder.ad, recorder);
        idle();
        assertFalse(held(AdmobInterstitialAdManager.class, "KOALA_AD_AM_AD_MAP", recorder.ad));
        // Each manager records loaded, preloaded and then closed for its own oid, in the order the
        // two loads and shows ran.
        assertEquals("[loaded oid_fb, preloaded, closed oid_fb, loaded oid_am, preloaded, closed oid_am]",
                recorder.toString());
    }

    @Test
    public void loadFailuresReportTheirCodes() {
        FacebookInterstitialAdManager facebook = new FacebookInterstitialAdManager(ctx);
        AdmobInterstitialAdManager admob = new AdmobInterstitialAdManager(ctx);
        // The same setting is reused for all four loads.
        ADFactory.ADRequestSetting setting = new ADFactory.ADRequestSetting("oid_ins");
        // With no active network, both of the first loads are expected to record failure 1005.
        network(ctx, -1);
        facebook.loadInterstitialAd(setting, recorder);
        admob.loadInterstitialAd(setting, recorder);
        network(ctx, ConnectivityManager.TYPE_WIFI);
        // The injected errors show up in the recording as 1020 for the Facebook load and 1015 for
        // the AdMob no-fill.
        AdSettings.setLoadError(1001);
        AdRequest.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        try {
            facebook.loadInterstitialAd(setting, recorder);
            admob.loadInterstitialAd(setting, recorder);
            idle();
        } finally {
            // The injected errors are static, so they are cleared even if a load throws; otherwise
            // later tests would inherit them.
            AdSettings.setLoadError(0);
            AdRequest.setLoadError(0);
        }
        assertEquals("[failure 1005, failure 1005, failure 1020, failure 1015]", recorder.toString());
    }
}
