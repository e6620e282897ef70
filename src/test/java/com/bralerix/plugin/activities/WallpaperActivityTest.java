/*
 * Runs WallpaperActivity under Robolectric with a stub server whose data dir holds day-named image
 * files. The tests check paged loading while scrolling, saving a tapped image, failure on network
 * or server errors, the locker switch and its confirm dialog, and the interstitial shown on
 * resume. Most tests start their own server on a fresh temp dir and close it by
 * try-with-resources. One test runs with no server at all. setUp resets LockerState and inits
 * AdManager before each test.
 */
package com.bralerix.plugin.activities;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.plugin.LockerState;
import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.google.android.gms.ads.InterstitialAd;

import net.afpro.lockerbase.LockConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Before
    public void setUp() throws Exception {
        LockerState.reset();
        AdManager.getInstance().init();
    }

    /** One image file per day, going back from the given day. */
    private static void images(Path data, LocalDate from, int count) throws Exception {
        // LocalDate prints as yyyy-MM-dd, so from 2026-11-30 with count 3 the files are
        // 2026-11-30.png, 2026-11-29.png and 2026-11-28.png, each one byte.
        Path dir = Files.createDirectories(data.resolve("wallpaper-api.example/wallpaper/images"));
        for (int i = 0; i < count; i++) {
            Files.write(dir.resolve(from.minusDays(i) + ".png"), new byte[]{1});
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms, running the main looper after each sleep; a final check
        // asserts the condition so a timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private static void scrollTo(RecyclerView list, int position) {
        // Idling runs the layout and the scroll callbacks that can ask for the next page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesLoadWhileScrollingUntilHasNextIsFalse() throws Exception {
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("wp"))) {
            // Twenty-five images are served while the first page holds 20, so exactly one more
            // page follows.
            images(server.data, LocalDate.of(2026, 11, 30), 25);
            WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
            await(() -> list.getAdapter().getItemCount() == 20);
            assertEquals("https://wallpaper-api.example/wallpaper/images/2026-11-30.png", WallpaperActivity.Fetcher.urls.get(0));
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Each item's height is the list width times the screen's height/width ratio, so an
            // item has the screen's shape.
            assertEquals((int) (list.getWidth() * ((float) dm.heightPixels / dm.widthPixels)), list.getChildAt(0).getLayoutParams().height);

            // The scroll to position 15 brings in the last five; index 24 is 2026-11-30 minus 24
            // days, which is 2026-11-06.
            scrollTo(list, 15);
            await(() -> list.getAdapter().getItemCount() == 25);
            assertEquals("https://wallpaper-api.example/wallpaper/images/2026-11-06.png", WallpaperActivity.Fetcher.urls.get(24));

            // has_next was false: older images added now are never asked for
            images(server.data, LocalDate.of(2026, 11, 1), 5);
            scrollTo(list, 24);
            // The static OkHttpClient in Fetcher is read by reflection so its dispatcher can
            // report calls that are still running.
            Field http = WallpaperActivity.Fetcher.class.getDeclaredField("http");
            http.setAccessible(true);
            final Dispatcher calls = ((OkHttpClient) http.get(null)).dispatcher();
            await(() -> calls.runningCallsCount() == 0); // a request the scroll made has had its answer
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(25, list.getAdapter().getItemCount());

            // Tapping the title brings the list back to the first item.
            activity.findViewById(R.id.title).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        }
    }

    @Test
    public void tappingAnImageSavesItAndLocks() throws Exception {
        // Settings.canDrawOverlays now reports true for the app.
        ShadowSettings.setCanDrawOverlays(true);
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("wp"))) {
            images(server.data, LocalDate.of(2026, 11, 30), 3);
            WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
            await(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
            // The tapped image's URL is stored as bg_path in the "locker" preferences.
            assertEquals("https://wallpaper-api.example/wallpaper/images/2026-11-30.png",
                    activity.getSharedPreferences("locker", 0).getString("bg_path", null));
            assertNotNull(LockerState.shown());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void firstPageFailureShowsTheToastAndCloses() throws Exception {
        // no server listening
        final WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
        await(() -> activity.isFinishing());
        // The toast shown last has to be the wallpaper failure text.
        assertEquals(activity.getString(R.string.locker_lock_wallpaper_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorPageFailsLikeTheNetwork() throws Exception {
        try (StubServerProcess server = new StubServerProcess(Files.createTempDirectory("wp"))) {
            // an image not named by its day: the server answers 500 with a plain-text body
            Files.write(Files.createDirectories(server.data.resolve("wallpaper-api.example/wallpaper/images")).resolve("not-a-date.png"), new byte[]{1});
            final WallpaperActivity activity = Robolectric.setupActivity(WallpaperActivity.class);
            await(() -> activity.isFinishing());
            assertEquals(activity.getString(R.string.locker_lock_wallpaper_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void switchTurnsOnAtOnceAndOffOnlyAfterConfirmAndTheAdShowsOnce() throws Exception {
        // The interstitial loads, and the looper runs it to completion, before the activity is
        // created, so the first resume can show it.
        LockScreenInterstitial.instance.load();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        InterstitialAd ad = (InterstitialAd) AdManager.mAdMap.get(AdConstants.AdUnit.Ins_locker.ordinal()).getAdmobAd();
        assertFalse("shown on the first resume", ad.isLoaded());
        // The ad is loaded again, and a second pause and resume on the same activity must leave it
        // loaded.
        LockScreenInterstitial.instance.load();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        ad = (InterstitialAd) AdManager.mAdMap.get(AdConstants.AdUnit.Ins_locker.ordinal()).getAdmobAd();
        assertTrue("not shown again", ad.isLoaded());

        SwitchCompat sw = (SwitchCompat) controller.get().findViewById(R.id.switch_btn);
        assertFalse(sw.isChecked());
        // Switching on takes effect at once, with no dialog.
        sw.setChecked(true);
        assertTrue(LockConfig.isLockerEnabled());

        // Switching off only opens a confirm dialog: NEGATIVE puts the switch back on and keeps
        // the locker, while POSITIVE turns both off.
        sw.setChecked(false);
        assertTrue(LockConfig.isLockerEnabled());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.isChecked());
        assertTrue(LockConfig.isLockerEnabled());

        sw.setChecked(false);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sw.isChecked());
        assertFalse(LockConfig.isLockerEnabled());
    }
}
