/*
 * Test helpers that use reflection to put the wallpaper, locker and ad classes back into a
 * first-launch state, and that find the lock screen held by Robolectric's window manager. Fields
 * are found by name, so renaming one of them makes reset throw NoSuchFieldException at run time.
 */
package com.bralerix.plugin;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.bralerix.plugin.activities.WallpaperActivity;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.views.LockScreen;

import net.afpro.lockerbase.LockConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The static state of the locker classes outlives a Robolectric test (one class loader); this clears it. */
public final class LockerState {

    public static void reset() throws Exception {
        AtomicBoolean loading = (AtomicBoolean) field(WallpaperActivity.Fetcher.class, "loading").get(null);
        // Waits at most 100 × 50 ms = 5 s for the earlier request, then goes on with the reset
        // even if loading is still set.
        for (int i = 0; i < 100 && loading.get(); i++) {
            Thread.sleep(50); // a wallpaper request of an earlier test still running
        }
        ((List<?>) field(WallpaperActivity.Fetcher.class, "urls").get(null)).clear();
        field(WallpaperActivity.Fetcher.class, "hasMore").set(null, true);
        field(WallpaperActivity.Fetcher.class, "startTime").set(null, 0L);
        field(WallpaperActivity.Fetcher.class, "http").set(null, null);
        field(WallpaperActivity.class, "instance").set(null, null);
        // Clearing view without removing it from the window manager lets lock() in the next test
        // add a new lock screen instead of returning early.
        field(LockConfig.Locker.class, "view").set(LockConfig.locker, null);
        Object banner = field(LockScreen.class, "bannerProvider").get(null);
        // The class of bannerProvider is taken from the object itself, because the field is read
        // without a static type.
        field(banner.getClass(), "step").set(banner, 0);
        field(banner.getClass(), "view").set(banner, null);
        FreshProcess.resetAdManager();
        App.waitAdForLock = false;
    }

    /** The lock screen shown in an overlay window, or null. */
    public static LockScreen shown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Searches the views the shadow window manager holds and returns the first LockScreen it
        // finds.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LockScreen) {
                return (LockScreen) v;
            }
        }
        return null;
    }

    /** A declared field, made accessible. */
    public static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
