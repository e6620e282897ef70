package com.bralerix.plugin.views;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.LockerState;
import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.LockerAdActivity;
import com.bralerix.plugin.activities.WallpaperActivity;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.LockScreenInterstitial;
import com.google.android.gms.ads.AdView;

import net.afpro.lockerbase.LockConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Locker and ad state outlive a single test, so both are reset.
        LockerState.reset();
        AdManager.getInstance().init();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promotionAsksForTheOverlayGrantThenLocksOnReturn() {
        ActivityController<LockerAdActivity> controller = Robolectric.buildActivity(LockerAdActivity.class).setup();
        LockerAdActivity activity = controller.get();
        LockScreen screen = (LockScreen) activity.findViewById(R.id.root);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_hint).getVisibility());

        // Without the overlay grant, a tap opens this package's overlay-permission page and leaves
        // the locker disabled.
        screen.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(app.getString(R.string.locker_setting_guide), ShadowToast.getTextOfLatestToast());
        assertFalse(LockConfig.isLockerEnabled());

        // Returning without the grant shows a failure toast and keeps the promotion open.
        controller.pause().resume();
        assertEquals(app.getString(R.string.locker_grant_permission_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With the grant, the next resume enables the locker, shows it and finishes the promotion.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(LockConfig.isLockerEnabled());
        assertNotNull("no interstitial loaded: locks at once", LockerState.shown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionWithGrantShowsTheInterstitialThenTheLocker() {
        ShadowSettings.setCanDrawOverlays(true);
        // An interstitial loaded before the tap makes the locker wait for it.
        LockScreenInterstitial.instance.load();
        idle();
        LockerAdActivity activity = Robolectric.setupActivity(LockerAdActivity.class);
        activity.findViewById(R.id.root).performClick();
        assertTrue(LockConfig.isLockerEnabled());
        assertTrue(activity.isFinishing());
        assertNull("waits for the interstitial to close", LockerState.shown());
        // Idling lets the interstitial close. The locker then shows and the wait flag is cleared.
        idle();
        assertNotNull(LockerState.shown());
        assertFalse(App.waitAdForLock);

        LockerAdActivity other = Robolectric.setupActivity(LockerAdActivity.class);
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
    }

    /** The week day, date and time as the locker shows them for this moment. */
    private String clock(Calendar cal) {
        String[] days = app.getResources().getStringArray(R.array.locker_day_of_week);
        String[] months = app.getResources().getStringArray(R.array.locker_month_of_year);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so adding 5 mod 7 maps Monday (2) to 0 and Sunday
        // to 6. MONTH is already zero-based.
        return days[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7] + ", " + months[cal.get(Calendar.MONTH)] + " "
                + cal.get(Calendar.DAY_OF_MONTH) + ", " + String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    @Test
    public void lockerShowsClockBatteryArtAndBannerAndUnlocksBySwipe() {
        ShadowSettings.setCanDrawOverlays(true);
        // Sticky, so the locker can read the level even though it registers afterwards. Level 57
        // is shown as "57%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        String before = clock(Calendar.getInstance());
        LockConfig.locker.lock();
        idle();
        LockScreen screen = LockerState.shown();
        assertNotNull(screen);

        // The clock read before or after lock(), as a minute may turn in between.
        String shown = text(screen, R.id.time_week) + ", " + text(screen, R.id.time_date) + ", " + text(screen, R.id.time_time);
        assertTrue(shown, shown.equals(before) || shown.equals(clock(Calendar.getInstance())));
        assertEquals("57%", text(screen, R.id.battery));
        assertEquals(R.drawable.locker, shadowOf(((ImageView) screen.findViewById(R.id.background)).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hint).getVisibility());

        ViewGroup ads = (ViewGroup) screen.findViewById(R.id.ads_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // Closing the banner hides its whole container.
        screen.findViewById(R.id.ads_close).performClick();
        assertEquals(View.GONE, ads.getVisibility());

        // the text follows the finger; past locker_th it unlocks
        int th = app.getResources().getDimensionPixelSize(R.dimen.locker_th);
        View textFrame = screen.findViewById(R.id.text_frame);
        // All events share one down time. x moves from 100 by th / 2, then by 2 * th.
        long t = SystemClock.uptimeMillis();
        touch(screen, t, MotionEvent.ACTION_DOWN, 100);
        touch(screen, t + 20, MotionEvent.ACTION_MOVE, 100 + th / 2);
        int margin = ((ViewGroup.MarginLayoutParams) textFrame.getLayoutParams()).leftMargin;
        // Half the threshold moves the text by at most th / 2 and keeps the locker. Twice the
        // threshold unlocks it.
        assertTrue("margin " + margin, margin > 0 && margin <= th / 2);
        assertNotNull(LockerState.shown());
        touch(screen, t + 40, MotionEvent.ACTION_MOVE, 100 + th * 2);
        assertNull(LockerState.shown());
    }

    @Test
    public void aBannerReloadedAfterTwelveHoursIsReusedByTheNextScreens() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        LockConfig.locker.lock();
        idle();
        // Reads the static banner provider by reflection and backdates its load to 13 h ago, past
        // 12 h, so the next lock reloads the banner.
        Object provider = LockerState.field(LockScreen.class, "bannerProvider").get(null);
        LockerState.field(provider.getClass(), "loadTime").set(provider, System.currentTimeMillis() - 13 * 3600 * 1000L);
        LockConfig.locker.unlock();
        LockConfig.locker.lock();
        idle();
        View reloaded = ((ViewGroup) LockerState.shown().findViewById(R.id.ads_container)).getChildAt(0);
        LockConfig.locker.unlock();
        LockConfig.locker.lock();
        idle();
        // The reloaded banner view is reused as the same instance by the next screen.
        assertSame(reloaded, ((ViewGroup) LockerState.shown().findViewById(R.id.ads_container)).getChildAt(0));
    }

    @Test
    public void screenOffLocksOnlyWhileEnabledAndWallpapersUnlockToTheList() {
        ShadowSettings.setCanDrawOverlays(true);
        // Screen off does nothing while the locker is disabled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(LockerState.shown());

        LockConfig.setLockerEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        LockerState.shown().findViewById(R.id.wallpapers).performClick();
        assertNull(LockerState.shown());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), next.getComponent().getClassName());
        // The list is started outside an activity, so FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View v, long time, int action, float x) {
        // A single pointer at y 300 with no meta state. It is recycled after dispatch because
        // obtain() draws from a pool.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, 300, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
