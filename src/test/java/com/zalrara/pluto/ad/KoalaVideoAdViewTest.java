/*
 * Robolectric tests of the video ad view, which hosts a WebView whose page reports events through
 * a JavaScript bridge, next to a close button. load() starts a load and fetches the bridge object
 * registered under "videoListener" from the shadow WebView, so the tests can call the page's
 * callbacks directly. The tests advance the paused main-looper clock in measured steps to check
 * the close button's countdown and the load timeout. They also drain the looper behind the SDK's
 * normal handler, where the timeout check runs.
 */
package com.zalrara.pluto.ad;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zendanex.adsdk.AdSdkTests.Recorder;
import com.zendanex.adsdk.constants.ADConst;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.utils.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static com.zendanex.adsdk.AdSdkTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KoalaVideoAdViewTest {
    private final Recorder recorder = new Recorder();
    private final KoalaVideoAdView view = new KoalaVideoAdView(RuntimeEnvironment.getApplication());

    /** Loads the ad and returns the bridge the page calls. */
    private KoalaVideoAdView.JSInteraction load() {
        view.loadISVideoAd(new ADFactory.ADRequestSetting("oid_video"), recorder);
        // Child 0 is the WebView; the shadow returns the object added under that interface name.
        return (KoalaVideoAdView.JSInteraction) shadowOf((WebView) view.getChildAt(0)).getJavascriptInterface("videoListener");
    }

    /**
     * Advances the main clock by ms and runs whatever falls due; idleFor(0) runs only tasks that
     * are already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageCallsReachTheListenerAndCloseCountsDownFromFiveSeconds() {
        KoalaVideoAdView.JSInteraction page = load();
        assertEquals("https://api.adserver.example/api/video?version_code=1.0&gaid=&bundle_id=com.bralerix.plugin",
                shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
        page.notifyVideoImpression();
        page.notifyVideoComplete();
        page.notifyVideoClick();
        idleFor(0);
        // Child 1 is the close button. Right after the page callbacks it shows a five-second
        // countdown and stays disabled.
        Button close = (Button) view.getChildAt(1);
        assertEquals("5s", close.getText().toString());
        assertFalse(close.isEnabled());
        // At 4000 ms the countdown is still running, so the click leaves the view visible. After
        // another 1500 ms (5500 ms in total) the label reads "close" and a click hides the view.
        idleFor(4000);
        close.performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        idleFor(1500);
        assertEquals("close", close.getText().toString());
        close.performClick();
        idleFor(0);
        // The impression maps to success; complete and click follow, and closed comes from the
        // enabled button.
        assertEquals("[success, complete, click, closed]", recorder.toString());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aPageErrorReports1026OnceAndNoImpressionInTimeReportsIt() throws Exception {
        load().notifyVideoError();
        // Advancing by PRELOAD_TIMEOUT makes the timeout check due. The expected single 1026 shows
        // that an error followed by a timeout reports only once.
        idleFor(ADConst.PRELOAD_TIMEOUT);
        shadowOf(ThreadManager.getNormalHandler().getLooper()).idle(); // runs the timeout check, now due
        // Delivers the failure that the timeout check posted to the main looper.
        idleFor(0);
        assertEquals("[failure 1026]", recorder.toString());
        // This load gets no page calls. At PRELOAD_TIMEOUT - 1000 ms the check is not yet due, so
        // there is still one event; idleUntil then steps 500 ms at a time until the timeout
        // reports.
        load();
        idleFor(ADConst.PRELOAD_TIMEOUT - 1000);
        shadowOf(ThreadManager.getNormalHandler().getLooper()).idle(); // runs the timeout check if it is due
        assertEquals(1, recorder.events.size());
        idleUntil(() -> recorder.events.size() == 2);
        assertEquals("[failure 1026, failure 1026]", recorder.toString());
    }
}
