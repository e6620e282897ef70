/*
 * Runs the app's splash and home screens under Robolectric against one stub server, whose data dir
 * holds a three-theme recommend list written before the server starts. The tests check which ads
 * load and show, what each click or back key starts, and the events the app posts. Waiting is done
 * by polling: list waits for five adapter items, which are the header, the ad card and the three
 * themes. nextStarted takes the next intent Robolectric recorded, so each call consumes one.
 * cardClicks reads back the event bodies the server recorded.
 */
package com.bralerix.plugin.activities;

import com.bralerix.plugin.FreshProcess;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.kika.NavigationActivity;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.AdManagerTest;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.state.ImeStateTest;
import com.bralerix.plugin.views.adapters.RecommendAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import net.afpro.lockerbase.LockConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and the home screen, as the app joins them, on the recommend list the test serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdManagerTest.FacebookInstalledApp.class, qualifiers = "w360dp-h1000dp")
public class HomeScreenTest {

    /**
     * The three themes cover each click path: one has both a package and a store link, one has no
     * pkgName, and one has no downloadUrl. After the header and the ad card they sit at adapter
     * positions 2, 3 and 4.
     */
    static final String THEMES = "["
            + "{\"name\":\"Blue Sky\",\"pkgName\":\"com.theme.bluesky\",\"image\":\"https://api.theme.example/img/blue.png\",\"downloadUrl\":\"https://play.google.com/store/apps/details?id=com.theme.bluesky\"},"
            + "{\"name\":\"No Package\",\"image\":\"https://api.theme.example/img/green.png\",\"downloadUrl\":\"http://themes.example/t2\"},"
            + "{\"name\":\"No Link\",\"pkgName\":\"com.theme.nolink\",\"image\":\"https://api.theme.example/img/orange.png\"}]";

    private static StubServerProcess server;
    private Application app;

    /** Before the App starts, so its recommend fetch reaches the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path data = Files.createTempDirectory("home");
        Files.createDirectories(data.resolve("theme"));
        Files.write(data.resolve("theme/recommend.json"), THEMES.getBytes(StandardCharsets.UTF_8));
        server = new StubServerProcess(data);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void freshProcessState() throws Exception {
        // Robolectric gives each test its own Application, so it is fetched again before every
        // test, never kept from the class setup.
        app = RuntimeEnvironment.getApplication();
        FreshProcess.resetAdManager();
    }

    private static void idle(long millis) throws InterruptedException {
        // The real sleep lets background work such as network calls progress, and then the main
        // looper runs whatever that work posted within the same virtual time span.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home screen once the recommend list and the Native_recommend card have arrived. */
    private static RecyclerView list(Activity home) throws InterruptedException {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_recommend);
        // Up to 100 rounds of 100 ms. The assertion after the loop fails with the actual count if
        // five items never arrive.
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() < 5; i++) {
            idle(100);
        }
        assertEquals(5, rv.getAdapter().getItemCount());
        return rv;
    }

    private static View at(RecyclerView rv, int position) {
        // A position that is not laid out has no holder, so this throws for it.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void texts(View view, List<String> out) {
        // Collects only views that are shown, empty texts included, depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The item_id of each tracked card click that reached the collect server, as "item:id". */
    private static List<String> cardClicks(int atLeast) throws Exception {
        List<String> seen = new ArrayList<>();
        // Each round rebuilds the list from every body received so far, because received returns
        // all of them and not just new ones. The loop stops once there are at least atLeast
        // entries, or after about 10 s, and returns what it saw either way, so a failing
        // assertEquals prints the actual list.
        for (int i = 0; i < 100 && seen.size() < atLeast; i++) {
            Thread.sleep(100);
            seen.clear();
            for (byte[] body : server.received("collect.agent.example/agent/events")) {
                JSONArray events = new JSONArray(new String(body, StandardCharsets.UTF_8));
                for (int j = 0; j < events.length(); j++) {
                    JSONObject event = events.getJSONObject(j);
                    // Each body is a JSON array of events; only items starting with "guess_" are
                    // kept, paired with extra.item_id.
                    if (event.getString("item").startsWith("guess_")) {
                        seen.add(event.getString("item") + ":" + event.getJSONObject("extra").getString("item_id"));
                    }
                }
            }
        }
        return seen;
    }

    @Test
    public void launcherShowsSplashThenHomeWithThemesAndAds() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        List<String> shown = new ArrayList<>();
        texts(splash.getWindow().getDecorView(), shown);
        // The app name has to be among the visible texts of the splash window.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.app_name)));

        // The splash interstitial's load result opens the home screen.
        Intent next = null;
        // Up to 20 rounds of 50 ms for the splash to start its next activity.
        for (int i = 0; i < 20 && next == null; i++) {
            idle(50);
            next = nextStarted();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // mAdMap is keyed by the AdUnit's ordinal; loaded here means it was not shown yet.
        InterstitialAd splashAd = (InterstitialAd) AdManager.mAdMap.get(AdUnit.Ins_splash.ordinal()).getAdmobAd();
        assertTrue(splashAd.isLoaded());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The same ad object is no longer loaded once home is set up, which the assertion message
        // reads as having been shown.
        assertFalse("the splash ad showed on start", splashAd.isLoaded());
        RecyclerView rv = list(home);
        // Five more virtual seconds let delayed work on the header run before its views are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Full-width header with the banner after its first child, the button and the preview.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        LinearLayout header = (LinearLayout) at(rv, 0);
        assertTrue(header.getChildAt(1) instanceof AdView);
        assertEquals(View.VISIBLE, header.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.keyboard_show).getVisibility());
        assertEquals("Activate", ((TextView) header.findViewById(R.id.btn_active)).getText().toString());
        // The Native_recommend card at position 1, then the themes two to a row.
        assertEquals(RecommendAdapter.VIEW_TYPE_AD, rv.getAdapter().getItemViewType(1));
        // Span 1 of the grid's 2 puts two themes on a row, while the header takes both spans.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanSizeLookup().getSpanSize(2));
        List<String> themes = new ArrayList<>();
        // Positions 2 and 4 are read for theme names; position 3 is the theme with no package.
        texts(at(rv, 2), themes);
        texts(at(rv, 4), themes);
        assertTrue(themes.toString(), themes.contains("Blue Sky") && themes.contains("No Link"));
    }

    @Test
    public void activateOnTheActiveKeyboardShowsTheAdThenOpensItsThemePage() throws Exception {
        // The keyboard package is installed and enabled before home starts, so Activate finds it
        // and targets that package's theme page.
        ImeStateTest.installKeyboard("com.qisiemoji.inputmethod", 1000);
        ImeStateTest.enableKeyboard("com.qisiemoji.inputmethod", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(home);
        InterstitialAd activeAd = (InterstitialAd) AdManager.mAdMap.get(AdUnit.Ins_active.ordinal()).getAdmobAd();
        assertTrue(activeAd.isLoaded());

        at(rv, 0).findViewById(R.id.btn_active).performClick();
        // The click shows the ad at once, but the keyboard's activity starts only after the looper
        // runs, so nothing is recorded until the idle.
        assertFalse(activeAd.isLoaded());
        assertNull(nextStarted());
        idle(10);
        Intent keyboard = nextStarted();
        assertEquals("com.qisiemoji.inputmethod", keyboard.getComponent().getPackageName());
        assertEquals("theme", keyboard.getStringExtra("currentFragment"));
        // The activation reminder is off for good.
        assertTrue(ActiveNotificationService.getSp().getBoolean("shown", false));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent has to be cancelled, along with the "shown"
        // flag being set.
        assertTrue(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).isCanceled());
    }

    @Test
    public void themeCardsOpenDetailOrStoreAndAreTrackedOneBased() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(home);

        // Tapping the image of the first theme, which has a package, opens ThemeDetailActivity;
        // the theme at position 3 has none and opens nothing.
        at(rv, 2).findViewById(R.id.iv_recommend).performClick();
        Intent detail = nextStarted();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        at(rv, 3).findViewById(R.id.iv_recommend).performClick();
        assertNull("no package name, no detail", nextStarted());

        // The action button opens downloadUrl as the intent's data; the theme at position 4 has no
        // URL and starts nothing.
        at(rv, 2).findViewById(R.id.button_action).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.theme.bluesky", nextStarted().getDataString());
        at(rv, 4).findViewById(R.id.button_action).performClick();
        assertNull("no download URL, no store page", nextStarted());

        // Only the two clicks that opened something are tracked, and both carry item_id 1: the
        // first theme, at adapter position 2, is counted from one.
        assertEquals(Arrays.asList("guess_click:1", "guess_outer_click:1"), cardClicks(2));
    }

    @Test
    public void moreThemesOpensNavigationAndShowsTheMoreAd() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(home);
        InterstitialAd moreAd = (InterstitialAd) AdManager.mAdMap.get(AdUnit.Ins_more.ordinal()).getAdmobAd();
        assertTrue(moreAd.isLoaded());

        at(rv, 0).findViewById(R.id.btn_more_theme).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(moreAd.isLoaded());
    }

    private static void back(Activity activity) {
        // Both events are sent because Activity tracks a back key on its down event and acts on
        // the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstBackShowsThePromotionAndTheNextExits() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(home);
        // The first back starts the promotion and leaves home running; the second back finishes
        // it.
        assertEquals(LockerAdActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backPromotionsFollowTheCodesOrder() throws Exception {
        // The locker is on: the wallpaper app's promotion instead.
        LockConfig.setLockerEnabled(true);
        // A new home is built after the locker is switched on, and only that instance is checked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(home);
        assertEquals(HilockerAdActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The wallpaper app is installed too: the Native_back dialog; after it, a back within 5 s exits.
        ImeStateTest.installKeyboard("com.hilocker", 1);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // list waits for the home screen's data before back is pressed, and no activity start is
        // expected then, only a dialog.
        list(home);
        back(home);
        assertNull(nextStarted());
        ShadowDialog.getLatestDialog().dismiss();
        back(home);
        assertTrue(home.isFinishing());

        // Later than 5 s the dialog comes again; its exit button leaves.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(home);
        ShadowDialog.getLatestDialog().dismiss();
        // Six virtual seconds pass, past the 5 s in which a back exits at once, so this back shows
        // the dialog again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        back(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(home.isFinishing());
    }
}
