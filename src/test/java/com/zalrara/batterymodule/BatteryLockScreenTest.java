/*
 * Robolectric tests for the charging lock screen. The app is created lazily, storage is mounted,
 * and AsyncTask work is queued so the test decides when the lock-claim file tasks run. A sticky
 * battery broadcast starts the app's flow: the background tasks write the claim and start
 * ScreenStatusService, and a power-connected broadcast then starts BatteryActivity. The cases
 * cover the level text and its colour, clock, ad and heart animation, slide-to-unlock, the
 * settings dialog turning the screen off and on, the circle's attributes, and another installed
 * app's claim keeping the screen away.
 */
package com.zalrara.batterymodule;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.zalrara.batterymodule.activity.BatteryActivity;
import com.zalrara.batterymodule.constants.Constants;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.view.CircleProgressBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app is created lazily so that storage and the background executor are set before App starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BatteryLockScreenTest {

    /**
     * AsyncTask runnables captured by the executor, run in order by runBackground().
     */
    private final List<Runnable> background = new ArrayList<>();
    private Application app;
    /**
     * Set by openChargingScreen(); later steps send the service more commands and finish the
     * activity through them.
     */
    private ServiceController<ScreenStatusService> service;
    private ActivityController<BatteryActivity> screen;

    @Before
    public void setUp() {
        // Frames only as the test moves the clock: the screen's animations never end.
        ShadowChoreographer.setPaused(true);
        // Mounted so the claim file can be written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Queues each task instead of running it, so file work happens only when runBackground()
        // is called.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                background.add(task);
            }
        });
    }

    @After
    public void tearDown() {
        // These static flags are set by the screen; resetting them keeps one test's state out of
        // the next.
        BatteryActivity.isStarted = false;
        Constants.isCharging = false;
    }

    /** Steps the clock a frame at a time (idleFor alone jumps, giving an animation one frame). */
    private static void advance(long millis) {
        // Steps of 16 ms; advance(100) runs seven steps (0, 16, …, 96), 112 ms in all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void idle() {
        advance(100);
    }

    /** Runs the manager's file tasks, then their results on the main looper. */
    private void runBackground() {
        idle();
        // A task can queue more tasks, so the loop runs until the list is empty, idling after each
        // so its result reaches the main looper.
        while (!background.isEmpty()) {
            background.remove(0).run();
            idle();
        }
    }

    private void startApp() {
        // Under LazyApplication the app is created on first access, so this must come after setUp
        // has configured storage and the executor.
        app = RuntimeEnvironment.getApplication();
    }

    private void battery(int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sticky, so receivers registered after the send still get the battery state.
        app.sendStickyBroadcast(intent);
        idle();
    }

    private static File lockFile() {
        return new File(Environment.getExternalStorageDirectory(), ".lock_screen");
    }

    private static JSONObject claim() throws Exception {
        // The claim is JSON holding "isOpen" and "pkgName".
        return new JSONObject(new String(Files.readAllBytes(lockFile().toPath()), StandardCharsets.UTF_8));
    }

    private Intent powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // The activity started by the broadcast, or null when none was.
        return shadowOf(app).getNextStartedActivity();
    }

    /** App start with no claim in the file, the service it starts, then power connected. */
    private BatteryActivity openChargingScreen() {
        startApp();
        // Level 150 of 200 is 75%, the text checked in the first test.
        battery(150, 200);
        runBackground();
        // The app start launches ScreenStatusService; the test builds it from that intent and
        // starts it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenStatusService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(ScreenStatusService.class, start).create().startCommand(0, 1);
        Intent open = powerConnected();
        assertEquals(BatteryActivity.class.getName(), open.getComponent().getClassName());
        // Power connected starts exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen = Robolectric.buildActivity(BatteryActivity.class, open).setup();
        idle();
        return screen.get();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at the vertical centre of the view at the given x.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void slide(View bar, float from, float to) {
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; null if none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(BatteryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingScreenShowsLevelClockHeartsAndAdAndUnlocksBySlide() throws Exception {
        BatteryActivity activity = openChargingScreen();
        JSONObject claim = claim();
        // The claim is open (0) and belongs to this package; a second power-connected broadcast
        // starts nothing while the screen is up.
        assertEquals(0, claim.getInt("isOpen"));
        assertEquals(app.getPackageName(), claim.getString("pkgName"));
        assertNull("opens once", powerConnected());

        TextView centre = findText(activity.findViewById(R.id.wl), "75%");
        assertNotNull(centre);
        // 75% uses the full-text colour; below 45% the wave colour is used, as tested below.
        assertEquals(app.getResources().getColor(R.color.battery__full_text), centre.getCurrentTextColor());
        assertTrue(text(activity, R.id.text_clock), text(activity, R.id.text_clock).matches("\\d{1,2}:\\d{2}"));
        assertTrue(text(activity, R.id.text_clock2), text(activity, R.id.text_clock2).matches("\\d{2}/\\d{2} \\S+"));
        assertEquals("Bralerix Theme Fast Charge", text(activity, R.id.app_name_ic));

        assertEquals("Sample ad", text(activity, R.id.native_ad_title));
        assertEquals("A placeholder ad for fb_native_battery", text(activity, R.id.native_ad_title_des));
        assertEquals("Install", text(activity, R.id.nativeAdCallToAction));
        assertNotNull(((ImageView) activity.findViewById(R.id.native_ad_icon)).getDrawable());
        FrameLayout media = (FrameLayout) activity.findViewById(R.id.native_ad_media_bg);
        // The second child of the media frame is the AdChoicesView.
        assertTrue(media.getChildAt(1) instanceof AdChoicesView);

        ViewGroup hearts = (ViewGroup) activity.findViewById(R.id.bezier_layout);
        int before = hearts.getChildCount();
        // One second of frames adds two heart views.
        advance(1000);
        assertEquals(before + 2, hearts.getChildCount());

        View bar = activity.findViewById(R.id.slide_bar);
        assertTrue(bar.getWidth() > 0);
        // Sliding from x = 1 to one pixel short of the right edge unlocks and finishes the
        // activity.
        slide(bar, 1, bar.getWidth() - 1);
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        // After destroy no more hearts are added.
        int left = hearts.getChildCount();
        advance(1000);
        assertTrue("no hearts after the screen is gone", hearts.getChildCount() <= left);

        // The screen turning on while still charging brings it back; unplugging closes it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Screen on while still charging starts BatteryActivity again; power disconnected then
        // finishes that new screen.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), again.getComponent().getClassName());
        BatteryActivity second = Robolectric.buildActivity(BatteryActivity.class, again).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void settingsLaterOnlyClosesTheDialogAndCloseTurnsTheScreenOffUntilOnAgain() throws Exception {
        BatteryActivity activity = openChargingScreen();
        activity.findViewById(R.id.battery_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Later" closes the dialog and leaves the screen open.
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.battery_setting).performClick();
        // The same dialog instance shows again on the next click.
        assertTrue(dialog.isShowing());
        // Closing the lock screen writes the preference false and the claim isOpen 1, finishes the
        // activity and sends the service ACTION_CLOSE, after which it stops itself.
        dialog.findViewById(R.id.close_lock_screen).performClick();
        runBackground();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenLockScreen", true));
        assertEquals(1, claim().getInt("isOpen"));
        List<Intent> services = shadowOf(app).getAllStartedServices();
        Intent told = services.get(services.size() - 1);
        assertEquals(ScreenStatusService.ACTION_CLOSE, told.getAction());
        service.withIntent(told).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        screen.pause().stop().destroy();
        // With the lock screen off, power connected starts nothing.
        assertNull(powerConnected());

        // setOpen(true) writes isOpen 0 back once its task runs, and power connected opens the
        // screen again.
        BatteryLockScreenManager.getInstance().setOpen(true);
        runBackground();
        assertEquals(0, claim().getInt("isOpen"));
        assertNotNull(powerConnected());
    }

    @Test
    public void circleTakesItsColourAndWidthFromTheLayout() {
        startApp();
        CircleProgressBar bar = new CircleProgressBar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressColor, "#ff0000ff").addAttribute(R.attr.strokedWidth, "20px").build());
        bar.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas();
        bar.draw(canvas);
        assertEquals(Color.BLUE, shadowOf(canvas).getDrawnArc(0).paint.getColor());
        // Centre 100 in a 200 px view, minus 30 times density; at density 1 the expected radius is
        // 70, within 1.
        assertEquals(100 - 30 * app.getResources().getDisplayMetrics().density, shadowOf(canvas).getDrawnCircle(0).radius, 1);
    }

    @Test
    public void centreTextTakesTheWaveColourBelow45Percent() {
        BatteryActivity activity = openChargingScreen();
        View wave = activity.findViewById(R.id.wl);
        // 44% takes the wave colour, 45% the full-text colour, so 45 is the threshold.
        battery(44, 100);
        assertEquals(app.getResources().getColor(R.color.battery__wave), findText(wave, "44%").getCurrentTextColor());
        battery(45, 100);
        assertEquals(app.getResources().getColor(R.color.battery__full_text), findText(wave, "45%").getCurrentTextColor());
    }

    @Test
    public void slideShortOfTheEndSpringsBack() {
        BatteryActivity activity = openChargingScreen();
        View bar = activity.findViewById(R.id.slide_bar);
        View thumb = activity.findViewById(R.id.gradientView);
        float start = thumb.getX();
        // The distance the thumb can travel inside the bar.
        float free = bar.getWidth() - thumb.getWidth();
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        touch(bar, MotionEvent.ACTION_MOVE, 1 + free / 2);
        // Halfway through, the thumb follows the finger to start + free / 2.
        assertEquals(start + free / 2, thumb.getX(), 0.5f);
        touch(bar, MotionEvent.ACTION_UP, 1 + free / 2);
        // After release short of the end, 500 ms of frames bring the thumb back to its start, and
        // the activity keeps running.
        advance(500);
        assertEquals(start, thumb.getX(), 0.5f);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anotherInstalledAppsClaimKeepsTheScreenAway() throws Exception {
        startApp();
        String other = "com.other.charger";
        // Another package's open claim is written before the app's tasks run.
        Files.write(lockFile().toPath(), ("{\"isOpen\":0,\"pkgName\":\"" + other + "\"}").getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = other;
        // The claiming package is installed, so its claim is not replaced.
        shadowOf(app.getPackageManager()).installPackage(info);
        battery(100, 100);
        runBackground();

        // No service starts, the claim still names the other package, and power connected opens no
        // screen.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(other, claim().getString("pkgName"));
        assertNull(powerConnected());
    }
}
