/*
 * Tests AdManager's loading and showing of interstitial, native and banner units under
 * Robolectric. Facebook and AdMob results are forced through AdSettings.setLoadError and
 * AdRequest.setLoadError, and both are set back to 0 after each test. Each test starts from a
 * reset AdManager. Outcomes are read from several places: a recording AdListener (Heard), local
 * broadcasts caught by listen, the Ad entries in AdManager.mAdMap (type, times, reload count,
 * loaded state), and the next started activity. One test also reads the tracking events that reach
 * a StubServerProcess. FacebookInstalledApp registers the Facebook package, and tests using it
 * expect PackageUtil.isFbInstalled to be true.
 */
package com.bralerix.plugin.managers;

import com.bralerix.plugin.FreshProcess;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.activities.FacebookInterstitialActivity;
import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.ad.AdConstants.AdStrategy;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.utils.PackageUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** The real App on a device where the Facebook app is installed. */
    public static class FacebookInstalledApp extends App {
        @Override
        public void onCreate() {
            // The package is installed before super.onCreate, so it is already present when App's
            // own startup runs.
            PackageInfo fb = new PackageInfo();
            fb.packageName = "com.facebook.katana";
            // ApplicationInfo is filled in as well, so code that reads the package's
            // applicationInfo finds a name rather than null.
            fb.applicationInfo = new ApplicationInfo();
            fb.applicationInfo.packageName = fb.packageName;
            shadowOf(getPackageManager()).installPackage(fb);
            super.onCreate();
        }
    }

    /**
     * Records each callback as a string, in order. For example, a banner's first good load
     * followed by a click gives "start:true", "loaded", "clicked".
     */
    static class Heard implements AdListener {
        final List<String> calls = new ArrayList<>();

        public void onAdStartLoad(boolean firstLoad) {
            calls.add("start:" + firstLoad);
        }

        public void onAdLoaded() {
            calls.add("loaded");
        }

        public void onAdLoadFailed() {
            calls.add("failed");
        }

        public void onAdClosed() {
            calls.add("closed");
        }

        public void onAdClicked() {
            calls.add("clicked");
        }
    }

    private Application app;

    @Before
    public void freshProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FreshProcess.resetAdManager();
    }

    @After
    public void loadsSucceedAgain() {
        AdSettings.setLoadError(0);
        AdRequest.setLoadError(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The returned list fills only as local broadcasts are delivered on the main looper, so
     * callers idle before reading it.
     */
    private List<String> listen(String... actions) {
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    /**
     * showAd is expected to start FacebookInterstitialActivity; the recorded intent is then used
     * to build and set up that activity, since Robolectric does not launch it.
     */
    private FacebookInterstitialActivity showFacebook(int unit, Heard listener) {
        AdManager.getInstance().showAd(unit, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookInterstitialActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FacebookInterstitialActivity.class, started).setup().get();
    }

    /** The ad_unit's tracked "layout/item" events that reached the collect server, each with all keys. */
    private static List<String> tracked(StubServerProcess server, String adUnit, int atLeast) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 s, until at least atLeast events match. Each
        // pass clears and rereads every body received at the collect path, because the bodies
        // accumulate. Each body is a JSON array; events whose extra.ad_unit differs are skipped.
        // Each kept event must carry all seven listed keys or the test fails at once, and it is
        // returned as "layout/item", e.g. "adNative/load".
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 100 && seen.size() < atLeast; i++) {
            Thread.sleep(100);
            seen.clear();
            for (byte[] body : server.received("collect.agent.example/agent/events")) {
                JSONArray events = new JSONArray(new String(body, StandardCharsets.UTF_8));
                for (int j = 0; j < events.length(); j++) {
                    JSONObject extra = events.getJSONObject(j).getJSONObject("extra");
                    if (!adUnit.equals(extra.optString("ad_unit"))) {
                        continue;
                    }
                    for (String key : Arrays.asList("lan", "name", "duration", "state", "times", "adType", "reload_count")) {
                        assertTrue(key + " in " + extra, extra.has(key));
                    }
                    seen.add(events.getJSONObject(j).getString("layout") + "/" + events.getJSONObject(j).getString("item"));
                }
            }
        }
        return seen;
    }

    @Test
    @Config(application = FacebookInstalledApp.class)
    public void facebookNativeAdShowsFullScreenAndItsClickClosesAndReloads() throws Exception {
        assertTrue(PackageUtil.isFbInstalled);
        int unit = AdUnit.Native_recommend.ordinal();
        // The server's directory is empty here; it is used only to receive the tracking events.
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            List<String> heard = listen("com.bralerix.plugin.ad_load_success");
            AdManager.getInstance().loadAd(unit);
            idle();
            // One load gives exactly one success broadcast.
            assertEquals(Arrays.asList("com.bralerix.plugin.ad_load_success"), heard);

            Heard listener = new Heard();
            FacebookInterstitialActivity activity = showFacebook(unit, listener);
            assertEquals("Sample ad", ((TextView) activity.findViewById(R.id.nativeAdTitle)).getText().toString());
            assertTrue(((TextView) activity.findViewById(R.id.nativeAdBody)).getText().toString().contains("fb_native_recommend"));
            assertEquals("Install", ((TextView) activity.findViewById(R.id.nativeAdCallToAction)).getText().toString());
            assertNotNull(((ImageView) activity.findViewById(R.id.nativeAdIcon)).getDrawable());
            assertNotNull(((ImageView) activity.findViewById(R.id.nativeAdMedia)).getDrawable());
            LinearLayout body = (LinearLayout) activity.findViewById(R.id.nativeAdBodyView);
            // The AdChoicesView must be the last child of the body layout.
            assertTrue(body.getChildAt(body.getChildCount() - 1) instanceof AdChoicesView);

            // Clicking the call to action finishes the activity and only "closed" reaches the
            // listener, with no "clicked".
            activity.findViewById(R.id.nativeAdCallToAction).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Arrays.asList("closed"), listener.calls);
            idle();
            Ad ad = AdManager.mAdMap.get(unit);
            // Two counts the first load and the reload after the close, which idle() let finish.
            assertEquals(2, ad.getTimes());
            assertTrue(AdManager.getInstance().getFbAd(unit).isAdLoaded());

            // At least four events for this unit are awaited, and the three named ones must be
            // among them.
            List<String> events = tracked(server, "Native_recommend", 4);
            assertTrue(events.toString(), events.containsAll(Arrays.asList("adNative/load", "adIns/impression", "adIns/click")));
        }
    }

    @Test
    public void withoutFacebookTheAdmobInterstitialShowsAndItsCloseReachesTheListener() {
        // This test uses the default application, which has no Facebook package.
        assertFalse(PackageUtil.isFbInstalled);
        int unit = AdUnit.Ins_active.ordinal();
        AdManager.getInstance().loadAd(unit);
        idle();
        Ad ad = AdManager.mAdMap.get(unit);
        assertEquals("Admob", ad.getAdType());
        assertTrue(ad.getAdmobAd().isLoaded());

        Heard listener = new Heard();
        AdManager.getInstance().showAd(unit, listener);
        // No activity is started: the AdMob interstitial shows without
        // FacebookInterstitialActivity, and its close reaches the listener only after idling.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals(Arrays.asList("closed"), listener.calls);
        // Once shown, the AdMob ad no longer counts as loaded.
        assertFalse(ad.getAdmobAd().isLoaded());
    }

    @Test
    @Config(application = FacebookInstalledApp.class)
    public void facebookInterstitialClosesByCancelOrBackAndWithoutAUnitAtOnce() {
        int unit = AdUnit.Native_back.ordinal();
        AdManager.getInstance().loadAd(unit);
        idle();
        Heard listener = new Heard();
        FacebookInterstitialActivity activity = showFacebook(unit, listener);
        activity.findViewById(R.id.nativeAdCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("closed"), listener.calls);

        idle();
        listener = new Heard();
        activity = showFacebook(unit, listener);
        // The back key must close it the same way the cancel button did.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("closed"), listener.calls);

        // Built with no unit in its intent, the activity must finish during setup.
        ActivityController<FacebookInterstitialActivity> noUnit =
                Robolectric.buildActivity(FacebookInterstitialActivity.class).setup();
        assertTrue(noUnit.get().isFinishing());
    }

    @Test
    @Config(application = FacebookInstalledApp.class)
    public void facebookErrors1001_1002_1203SwitchToAdmobOthersRetryFacebookOnce() {
        AdManager manager = AdManager.getInstance();
        int unit = AdUnit.Ins_active.ordinal();
        // The default strategy sends only native units to Facebook.
        manager.loadAd(unit);
        idle();
        // Even with Facebook installed, this interstitial unit goes to AdMob under the default
        // strategy, and no Facebook ad is kept for it.
        assertEquals("Admob", AdManager.mAdMap.get(unit).getAdType());
        assertNull(manager.getFbAd(unit));

        // Native_ins sends this unit to Facebook. For each of the three codes, mAdMap is cleared
        // so a fresh entry is made, and the load must end with a loaded AdMob ad.
        manager.setAdStrategy(AdStrategy.Native_ins.ordinal());
        for (int code : new int[]{1001, 1002, 1203}) {
            AdManager.mAdMap.clear();
            AdSettings.setLoadError(code);
            manager.loadAd(unit);
            idle();
            Ad ad = AdManager.mAdMap.get(unit);
            assertEquals("code " + code, "Admob", ad.getAdType());
            assertTrue("code " + code, ad.getAdmobAd().isLoaded());
        }

        AdManager.mAdMap.clear();
        // A code outside those three must not fall back to AdMob. The count is 1 right after the
        // load and 2 after 15 s, and it is still 2 after a further 60 s, so Facebook is tried
        // exactly once more.
        AdSettings.setLoadError(2000);
        manager.loadAd(unit);
        idle();
        Ad ad = AdManager.mAdMap.get(unit);
        assertNull(ad.getAdmobAd());
        assertEquals(1, ad.getTimes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(2, ad.getTimes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, ad.getTimes());
        assertEquals(0, ad.getReloadCount());
        assertNull(ad.getAdmobAd());
    }

    @Test
    public void splashBroadcastsOnlyItsFirstResultAndAdmobRetriesOnce() {
        List<String> heard = listen("ad_loaded", "ad_failed_to_load");
        int unit = AdUnit.Ins_splash.ordinal();
        AdManager.getInstance().loadAd(unit);
        idle();
        AdManager.getInstance().loadAd(unit);
        idle();
        // Two successful splash loads give a single "ad_loaded", because only the first result is
        // broadcast.
        assertEquals(Arrays.asList("ad_loaded"), heard);

        heard.clear();
        AdManager.mAdMap.clear();
        AdRequest.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        AdManager.getInstance().loadAd(unit);
        idle();
        Ad ad = AdManager.mAdMap.get(unit);
        // Two counts the failed load and its one retry, both run within a single idle(); the
        // reload count stays 0.
        assertEquals(2, ad.getTimes());
        assertEquals(0, ad.getReloadCount());
        // The first result, and the result of the retry.
        assertEquals(Arrays.asList("ad_failed_to_load", "ad_failed_to_load"), heard);
    }

    @Test
    public void showAdClosesAtOnceWithNothingLoadedOrNoNetwork() {
        int unit = AdUnit.Ins_more.ordinal();
        Heard nothingLoaded = new Heard();
        // With nothing loaded, showAd must report "closed" at once.
        AdManager.getInstance().showAd(unit, nothingLoaded);
        assertEquals(Arrays.asList("closed"), nothingLoaded.calls);

        AdManager.getInstance().loadAd(unit);
        idle();
        // With no active network, showAd must report "closed" at once and leave the loaded AdMob
        // ad unused.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Heard offline = new Heard();
        AdManager.getInstance().showAd(unit, offline);
        assertEquals(Arrays.asList("closed"), offline.calls);
        assertTrue(AdManager.mAdMap.get(unit).getAdmobAd().isLoaded());
        AdManager.getInstance().loadAd(AdUnit.Ins_splash.ordinal());
        // A splash load while offline must not even create an mAdMap entry; no idle is needed to
        // see this.
        assertNull(AdManager.mAdMap.get(AdUnit.Ins_splash.ordinal()));
    }

    @Test
    public void bannerStaysHiddenUntilItsFirstLoadAndReportsToItsListener() {
        AdView banner = new AdView(app);
        Heard listener = new Heard();
        AdManager.getInstance().loadAdmobBannerAd(AdUnit.Banner_main.ordinal(), banner, listener);
        // The banner stays GONE until its first load succeeds.
        assertEquals(View.GONE, banner.getVisibility());
        // The unit's mAdMap entry carries the banner ad unit id from resources.
        assertEquals(app.getString(R.string.banner_ad_unit_id_banner),
                AdManager.mAdMap.get(AdUnit.Banner_main.ordinal()).getAdmobAdUnitId());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(Arrays.asList("start:true", "loaded", "clicked"), listener.calls);

        AdRequest.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        Heard failing = new Heard();
        AdManager.getInstance().loadAdmobBannerAd(AdUnit.Banner_detail.ordinal(), new AdView(app), failing);
        idle();
        // The Banner_detail unit must report start:false and then failed.
        assertEquals(Arrays.asList("start:false", "failed"), failing.calls);

        Heard noAdmobId = new Heard();
        // For Native_back the test expects no listener calls and no mAdMap entry.
        AdManager.getInstance().loadAdmobBannerAd(AdUnit.Native_back.ordinal(), new AdView(app), noAdmobId);
        assertTrue(noAdmobId.calls.isEmpty());
        assertNull(AdManager.mAdMap.get(AdUnit.Native_back.ordinal()));
    }
}
