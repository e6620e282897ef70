/*
 * Drives the "More themes" home list end to end under Robolectric. Before each test, a
 * StubServerProcess serves a fixed layout and one image, one theme package is marked installed,
 * and the ad manager and Glide are reset. Tests open NavigationActivity, wait for the RecyclerView
 * to fill, and then check several things: which texts show, each row's span in the two-column
 * grid, image loading, and the path from a card to the detail screen and on to the store. They
 * also check the slider's auto-advance around pause and resume and the ad cell's 3 s wait for its
 * Native_home ad. AdSettings.setLoadError steers whether Facebook loads fail, and tearDown sets it
 * back to 0.
 */
package com.bralerix.plugin.kika;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.FreshProcess;
import com.bralerix.plugin.R;
import com.bralerix.plugin.StubServerProcess;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.kika.ui.adapter.holder.RecommendViewItemBuilder;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.AdManagerTest;
import com.facebook.ads.AdSettings;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.bralerix.plugin.kika.KikaTestSupport.findText;
import static com.bralerix.plugin.kika.KikaTestSupport.idleUntil;
import static com.bralerix.plugin.kika.KikaTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1800dp height gives the RecyclerView room to lay out every section at once, which the
 * lookups need because findText only walks views that are attached.
 */
@RunWith(RobolectricTestRunner.class)
// The Facebook app is there, so native units load through Facebook.
@Config(qualifiers = "w360dp-h1800dp", application = AdManagerTest.FacebookInstalledApp.class)
public class MoreThemesTest {
    /**
     * The image URL of every item; setUp copies the app's ic_icon.png to
     * api.theme.example/img/theme.png under the server's data directory, matching this URL's host
     * and path.
     */
    private static final String IMG = "https://api.theme.example/img/theme.png";

    /** A slider, a titled grid (one theme installed, one "AD" slot) and a titled single cell. */
    private static final String LAYOUT = "["
            + "{\"type\":1,\"items\":[" + item("Slide One", "com.t.s1") + "," + item("Slide Two", "com.t.s2") + "]},"
            + "{\"type\":4,\"title\":\"Hot\",\"items\":[" + item("Installed", "com.t.installed") + ","
            + "{\"name\":\"Neon\",\"pkgName\":\"com.t.neon\",\"image\":\"" + IMG + "\",\"downloadUrl\":\"https://play.example/neon\"},"
            + item("Ocean", "com.t.ocean") + "," + item("Forest", "com.t.forest") + ",{\"key\":\"AD\"}]},"
            + "{\"type\":5,\"title\":\"Pick\",\"items\":[" + item("Big", "com.t.big") + "]}]";

    /**
     * Replaced in adCellShowsAnAdThatLoadsAfterItIsBound after the first one is closed, so
     * tearDown closes whichever server is current.
     */
    private StubServerProcess server;
    /**
     * Set by openList or directly by a test, and kept so a test can pause and resume the same
     * activity.
     */
    private ActivityController<NavigationActivity> controller;

    /**
     * Builds one item with a name, a package and IMG but no downloadUrl; Neon is written out by
     * hand because the store check needs its downloadUrl.
     */
    private static String item(String name, String pkg) {
        return "{\"name\":\"" + name + "\",\"pkgName\":\"" + pkg + "\",\"image\":\"" + IMG + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        Path data = Files.createTempDirectory("stub");
        Files.createDirectories(data.resolve("theme"));
        Files.write(data.resolve("theme/home_layout.json"), LAYOUT.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(data.resolve("api.theme.example/img"));
        // Paths.get resolves against the working directory, so the tests must run from the module
        // root, where src/main/res lives.
        Files.copy(Paths.get("src/main/res/drawable/ic_icon.png"), data.resolve("api.theme.example/img/theme.png"));
        server = new StubServerProcess(data);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.t.installed";
        // The layout's "Installed" item uses this package, and the first test expects it to be
        // hidden from the Hot grid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Both resets keep ad loads and cached images from one test leaking into the next.
        FreshProcess.resetAdManager();
        FreshProcess.resetGlide();
    }

    @After
    public void tearDown() throws Exception {
        AdSettings.setLoadError(0);
        server.close();
    }

    /**
     * Returns once the list is visible and has at least one child, meaning the layout was fetched
     * and bound; it also keeps the controller for later lifecycle calls.
     */
    private RecyclerView openList() throws Exception {
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.ultimate_list);
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * Climbs from a nested view to the list's direct child, whose GridLayoutManager params hold
     * the span. For example, the "Hot" TextView climbs to its title row, which spans 2. The view
     * must lie under the list.
     */
    private static int spanOf(View view, RecyclerView list) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
    }

    @Test
    public void homeLayoutShowsAsGridRowsAndOpensTheThemeDetail() throws Exception {
        RecyclerView list = openList();
        NavigationActivity activity = controller.get();
        assertEquals("More themes", activity.getTitle().toString());

        List<String> texts = shownTexts(list);
        for (String name : new String[]{"Slide One", "Hot", "Neon", "Ocean", "Forest", "Pick", "Big"}) {
            assertTrue(name + " in " + texts, texts.contains(name));
        }
        assertFalse(texts.contains("Installed"));
        // Grid and ad cells take one column; titles, the slider and the single cell the full width.
        assertEquals(1, spanOf(findText(list, "Neon"), list));
        // The ad cell is found by the loaded ad's title text, "Sample ad".
        assertEquals(1, spanOf(findText(list, "Sample ad"), list));
        assertEquals(2, spanOf(findText(list, "Hot"), list));
        assertEquals(2, spanOf(findText(list, "Big"), list));
        assertEquals(2, spanOf(findText(list, "Slide One"), list));
        // The ad cell shows the stand-in Native_home ad, not its loading view.
        assertTrue(texts.toString(), findText(list, "Install") != null);

        // The name's parent is the card, which holds single_theme_image and takes the click.
        View neonCard = (View) findText(list, "Neon").getParent();
        final ImageView neonImage = (ImageView) neonCard.findViewById(R.id.single_theme_image);
        // The placeholder colour gives way to the image fetched from the item's URL.
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                // A ColorDrawable is the placeholder; any other drawable means the image fetched
                // from IMG has been set.
                return neonImage.getDrawable() != null && !(neonImage.getDrawable() instanceof ColorDrawable);
            }
        });
        neonCard.performClick();
        // Robolectric only records the intent, so the test builds ThemeDetailActivity from it by
        // hand.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());

        ThemeDetailActivity detailActivity = Robolectric.buildActivity(ThemeDetailActivity.class, detail).setup().get();
        assertEquals("Neon", ((TextView) detailActivity.findViewById(R.id.theme_detail_name)).getText().toString());
        detailActivity.findViewById(R.id.theme_detail_action).performClick();
        Intent store = shadowOf(detailActivity).getNextStartedActivity();
        // The action button must open the item's downloadUrl with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/neon", store.getDataString());
    }

    @Test
    public void sliderStopsWhilePausedAndAdCellShowsItsErrorAfterThreeSeconds() throws Exception {
        // Makes the Facebook load fail, so the ad cell stays on its loading text until its
        // timeout.
        AdSettings.setLoadError(1001);
        RecyclerView list = openList();
        ViewPager slider = (ViewPager) list.findViewById(R.id.layout_slider);
        String loading = controller.get().getString(R.string.kika_ad_loading);
        // Only the start is compared, so the check holds whatever follows the loading string.
        assertTrue(findLoading(list), findLoading(list).startsWith(loading));

        controller.pause();
        // Four seconds is longer than the ad cell's 3 s wait, so the cell must have switched to
        // "Ad not available", while the paused slider must not have moved from page 0.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(0, slider.getCurrentItem());
        assertEquals("Ad not available", findLoading(list));

        controller.resume();
        // After resume, 3.5 s of looper time is expected to bring exactly one advance, from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals(1, slider.getCurrentItem());
    }

    @Test
    public void adCellShowsAnAdThatLoadsAfterItIsBound() throws Exception {
        // No network at first: the screen's own Native_home load fails and so does the list.
        server.close();
        AdSettings.setLoadError(1000);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        final NavigationActivity activity = controller.get();
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                return activity.findViewById(R.id.ultimate_error).getVisibility() == View.VISIBLE;
            }
        });
        // With the error cleared, the next Native_home load succeeds. The new server reuses the
        // closed one's data directory, so the retry gets the same layout.
        AdSettings.setLoadError(0);
        server = new StubServerProcess(server.data);
        activity.findViewById(R.id.ultimate_retry).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.ultimate_list);
        idleUntil(new KikaTestSupport.Check() {
            @Override
            public boolean ok() {
                // A load_container in the list means the ad cell is bound and showing its loading
                // view, before any ad has arrived.
                return list.getVisibility() == View.VISIBLE && list.findViewById(R.id.load_container) != null;
            }
        });
        // The cell was bound before its ad arrived; the ad is shown by the 3 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertTrue(shownTexts(list).toString(), findText(list, "Install") != null);
    }

    @Test
    public void aRebuiltAdCellWaitsItsOwnThreeSeconds() throws Exception {
        AdSettings.setLoadError(1001);
        // Builds the ad cell directly, twice, with Facebook failing: the first cell's 3 s wait
        // starts at 0 s and the second's at 2 s. The ad is loaded at 3.5 s, after the first wait
        // ended at 3 s but inside the second, which lasts until 5 s. At 5.5 s the rebuilt cell
        // must show "Install".
        RecommendViewItemBuilder builder = new RecommendViewItemBuilder();
        builder.build(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View cell = builder.build(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        // The ad arrives 1.5 s after the rebuild, within the rebuilt cell's 3 s.
        AdSettings.setLoadError(0);
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_home.ordinal());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(shownTexts(cell).toString(), findText(cell, "Install") != null);
    }

    private static String findLoading(RecyclerView list) {
        // Reads the first load_container in the list, which must be a TextView.
        return ((TextView) list.findViewById(R.id.load_container)).getText().toString();
    }
}
