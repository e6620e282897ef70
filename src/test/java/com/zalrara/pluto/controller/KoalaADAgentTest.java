/*
 * Tests the banner loading done through KoalaADAgent. Facebook is tried first, then AdMob, then an
 * ad served by a local stub server, and failure codes are recorded when every source fails or
 * there is no network. setUp initialises the agent and a Wi-Fi network. tearDown clears the static
 * error injections and the oid-to-unit-id maps so that tests stay independent. load() blocks until
 * the recorder gains a new event, and recorded() searches the stub server's uploads for a record
 * with a given trigger type for oid_native and ad42.
 */
package com.zalrara.pluto.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.StubServerProcess;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.zalrara.pluto.util.KoalaThirdSDKAdData;
import com.zendanex.adsdk.AdSdkTests.Recorder;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import static com.zendanex.adsdk.AdSdkTests.idleUntil;
import static com.zendanex.adsdk.AdSdkTests.network;
import static com.zendanex.adsdk.AdSdkTests.packageBroadcast;
import static com.zendanex.adsdk.AdSdkTests.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KoalaADAgentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    /**
     * One banner view is shared by the test. Each successful load adds a child banner, so a second
     * success lands at index 1.
     */
    private final KoalaBannerAdView view = new KoalaBannerAdView(ctx);

    @Before
    public void setUp() {
        KoalaADAgent.init(ctx);
        network(ctx, ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        AdSettings.setLoadError(0);
        AdRequest.setLoadError(0);
        KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP.clear();
        KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP.clear();
    }

    private void load(String oid) throws Exception {
        ADFactory.ADRequestSetting setting = new ADFactory.ADRequestSetting(oid);
        setting.setAdmobAdUnitId("am_banner");
        // Counting the events first lets the wait end on this load's own callback, not on one from
        // an earlier load.
        int before = recorder.events.size();
        view.loadBannerAd(setting, recorder);
        idleUntil(() -> recorder.events.size() > before);
    }

    /** Whether an upload holds a record of the trigger type ttp for the served ad. */
    private static boolean recorded(StubServerProcess server, String ttp) throws Exception {
        // The fragment matches only when ttp, oid and adid appear adjacent and in this order in
        // the uploaded JSON.
        return upload(server, "\"ttp\":\"" + ttp + "\",\"oid\":\"oid_native\",\"adid\":\"ad42\"").length() > 0;
    }

    @Test
    public void everySourceFailingGivesTheLastCodeAndNoNetworkGives1005() throws Exception {
        // Both third-party sources fail, and the stub server's empty data directory has no ad for
        // the oid. The recorded code is expected to be 1025.
        AdSettings.setLoadError(1001);
        AdRequest.setLoadError(AdRequest.ERROR_CODE_NO_FILL);
        // Try-with-resources stops the server before the no-network load.
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("stub"))) {
            load("oid_none"); // the SDK's server has no ad for it
        }
        // With no active network, the load is expected to record 1005.
        network(ctx, -1);
        load("oid_none");
        assertEquals("[failure 1025, failure 1005]", recorder.toString());
        // Neither failure adds a banner to the view.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void facebookBannerIsShownFirstAndAdmobsWhenFacebookFails() throws Exception {
        // Mapping the oid to a Facebook unit id makes Facebook the first source tried.
        KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP.put("oid_banner", "fb_banner");
        load("oid_banner");
        // Child 0 wraps the shown ad as its own first child; it is cast to TextView so its text
        // can be read.
        TextView shown = (TextView) ((KoalaBannerAdView) view.getChildAt(0)).getChildAt(0);
        assertTrue(shown instanceof com.facebook.ads.AdView);
        assertEquals("Ad", shown.getText().toString());

        // With Facebook failing, the load falls back to the AdMob unit id that load() sets on
        // every request.
        AdSettings.setLoadError(1001);
        load("oid_banner");
        assertEquals("[success, success]", recorder.toString());
        shown = (TextView) ((KoalaBannerAdView) view.getChildAt(1)).getChildAt(0);
        assertTrue(shown instanceof com.google.android.gms.ads.AdView);
        assertEquals("Ad", shown.getText().toString());
    }

    @Test
    public void serverAdIsShownAfterTheOtherSourcesFailClickedAndItsInstallRecorded() throws Exception {
        KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP.put("oid_native", ""); // no unit id: no fill
        KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP.put("oid_native", "");
        // The stub server serves ads/<oid>.json as the ad, and files under a folder named for the
        // icon URL's host and path as that URL.
        Path data = Files.createTempDirectory("stub");
        Files.createDirectories(data.resolve("ads"));
        Files.write(data.resolve("ads/oid_native.json"), ("{\"adid\":\"ad42\",\"title\":\"Twenty characters in a title\","
                + "\"desc\":\"Thirty characters in a description\",\"icon\":\"http://api.adsdk.example/icons/ad42.png\","
                + "\"pkg\":\"com.example.game\",\"link\":\"market://details?id=com.example.game\",\"extra\":\"cx\"}")
                .getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(data.resolve("api.adsdk.example/icons"));
        // Every pixel gets one colour; the 8 x 6 size is what later identifies this icon in the
        // view.
        BufferedImage icon = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                icon.setRGB(x, y, 0x29C6EC);
            }
        }
        ImageIO.write(icon, "png", data.resolve("api.adsdk.example/icons/ad42.png").toFile());
        try (StubServerProcess server = new StubServerProcess(data)) {
            load("oid_native");
            assertEquals("[success]", recorder.toString());
            KoalaBannerAdView banner = (KoalaBannerAdView) view.getChildAt(0);
            Drawable shown = ((ImageView) banner.getChildAt(0)).getDrawable();
            assertEquals(8, shown.getIntrinsicWidth()); // the served icon, 8 x 6
            assertEquals(6, shown.getIntrinsicHeight());
            // The title is cut to its first 20 characters and the description to 30 ("Thirty
            // characters in a descrip"), followed by "[more detail...]".
            assertEquals("Twenty characters in\nThirty characters in a descrip\n[more detail...]",
                    ((TextView) banner.getChildAt(1)).getText().toString().trim());
            assertEquals("INSTALL", ((TextView) banner.getChildAt(2)).getText().toString());
            // The show record is uploaded asynchronously, so the test polls the server.
            idleUntil(() -> recorded(server, "show"));

            // The click starts an activity for the ad's link with the Play Store package set, and
            // keeps the clicked ad in the click map.
            banner.performClick();
            Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=com.example.game"), play.getData());
            assertEquals("com.android.vending", play.getPackage());
            NativeAd clicked = null;
            // The loop keeps the ad whose package name matches; if several match, the last one
            // wins.
            for (NativeAd ad : NativeAdAgent.getClickadMap().keySet()) {
                clicked = "com.example.game".equals(ad.getPkgname()) ? ad : clicked;
            }
            assertNotNull(clicked);
            idleUntil(() -> recorded(server, "click"));

            // The install broadcast makes the SDK upload an install record and remove the ad from
            // the click map.
            packageBroadcast(ctx, Intent.ACTION_PACKAGE_ADDED, "com.example.game");
            idleUntil(() -> recorded(server, "install"));
            assertFalse(NativeAdAgent.getClickadMap().containsKey(clicked));
        }
    }
}
