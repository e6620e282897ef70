/*
 * Robolectric tests for the cross-promotion prompt MainActivity shows when started with openType
 * "ElroTix" and a JSON item in "data". The popup shows the item's title, description and button
 * texts; OK opens a store page or a URL depending on open type, cancel only closes, a positive
 * duration closes it after that many seconds, and one style shows nothing. The first test also
 * checks that after OK the next return to home skips the loaded splash interstitial once.
 */
package com.elrotix.app;

import com.bralerix.plugin.FreshProcess;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.managers.AdManager;
import com.elrotix.app.models.PushMsgContentElroTixList;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElroTixTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only style, open type and duration vary between cases; the other fields are fixed and
     * serialized with Gson the same way the activity reads them.
     */
    private Intent open(int style, int openType, int duration) {
        PushMsgContentElroTixList item = new PushMsgContentElroTixList();
        item.setStyle(style);
        item.setOpen_type(openType);
        item.setDuration(duration);
        item.setTitle("Cross Keyboard");
        item.setDescription("A keyboard with big keys");
        item.setPkgname("com.example.cross");
        item.setReferrer("utm_source=plugin");
        item.setAd_url("http://cross.example/page");
        item.setBtn_ok("Get it");
        item.setBtn_cancel("Later");
        return new Intent(app, MainActivity.class).putExtra("openType", "ElroTix")
                .putExtra("data", new Gson().toJson(item));
    }

    private PopupWindow prompt() {
        // Runs posted work first so the popup has been shown before the shadow application is
        // asked for the latest one.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drains started activities and returns the first ACTION_VIEW; the others are discarded, and
     * null means none was started.
     */
    private Intent nextView() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Before
    public void freshProcessState() throws Exception {
        // Resets ad-manager state so an ad loaded in one test cannot affect the next.
        FreshProcess.resetAdManager();
    }

    @Test
    public void homeOpenWithItemShowsPromptWhoseOkOpensTheStorePageAndSkipsTheSplashAdOnce() {
        // The splash interstitial is loaded first, so whether it gets shown can be seen from
        // isLoaded().
        AdManager.getInstance().loadAd(AdUnit.Ins_splash.ordinal());
        shadowOf(getMainLooper()).idle();
        InterstitialAd splashAd = (InterstitialAd) AdManager.mAdMap.get(AdUnit.Ins_splash.ordinal()).getAdmobAd();
        assertTrue(splashAd.isLoaded());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open(1, 1, 0)).setup();
        MainActivity home = controller.get();
        PopupWindow prompt = prompt();
        assertTrue(prompt.isShowing());
        View v = prompt.getContentView();
        // The popup's window token is the home window's, so it is attached to MainActivity.
        assertSame(home.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) v.getRootView().getLayoutParams()).token);
        assertEquals("Cross Keyboard", text(v, R.id.elrotix_title));
        assertEquals("A keyboard with big keys", text(v, R.id.elrotix_description));
        assertEquals("Get it", text(v, R.id.elrotix_ok));
        assertEquals("Later", text(v, R.id.elrotix_cancel));

        v.findViewById(R.id.elrotix_ok).performClick();
        // Open type 1 builds a market URI with the referrer URL-encoded, "=" becoming %3D, and OK
        // also dismisses the prompt.
        assertEquals("market://details?id=com.example.cross&referrer=utm_source%3Dplugin", nextView().getDataString());
        assertFalse(prompt.isShowing());

        // Right after OK the ad is still loaded; a later restart of home shows it, consuming it,
        // so only one return is skipped.
        assertTrue("the splash ad showed", splashAd.isLoaded());
        controller.pause().stop().restart();
        assertFalse("the splash ad was skipped twice", splashAd.isLoaded());
    }

    @Test
    public void okOpensTheUrlCancelAndDurationCloseAndUnsupportedStyleShowsNothing() {
        // Style 4 with open type 2: OK opens the item's ad_url.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, open(4, 2, 0)).setup();
        PopupWindow prompt = prompt();
        prompt.getContentView().findViewById(R.id.elrotix_ok).performClick();
        assertEquals("http://cross.example/page", nextView().getDataString());

        // newIntent reuses the same activity and shows a fresh prompt.
        home.newIntent(open(1, 1, 0));
        prompt = prompt();
        prompt.getContentView().findViewById(R.id.elrotix_cancel).performClick();
        assertFalse(prompt.isShowing());
        // Cancel closes the prompt and starts nothing.
        assertNull(nextView());

        // Duration 5: still showing after 4 seconds, gone after the fifth.
        home.newIntent(open(1, 1, 5));
        prompt = prompt();
        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(prompt.isShowing());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(prompt.isShowing());

        home.newIntent(open(2, 1, 0));
        // Style 2 opens no new popup, so the latest one is still the previous prompt.
        assertSame(prompt, prompt());
    }
}
