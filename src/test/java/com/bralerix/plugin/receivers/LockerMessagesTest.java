/*
 * Tests the locker's messages to and from other apps: a disable broadcast that carries the
 * sender's uid, and an ordered wallpaper-theme broadcast in which the receiver adds its package,
 * resource name and stamp only when its own stamp is newer than the one already in the extras.
 * HilockerAdActivity sets that stamp when its action button opens the store page. The second test
 * also checks the ad screen's background, that back is ignored, and that the close button finishes
 * it.
 */
package com.bralerix.plugin.receivers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.HilockerAdActivity;

import net.afpro.lockerbase.LockConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void disableFromAnotherAppTurnsTheLockerOffButOwnIsIgnored() {
        LockConfig.setLockerEnabled(true); // tells the others, this app's receiver included
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = null;
        // Keeps the last ACTION_DISABLE intent among all broadcasts sent so far.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent = LockerDisableReceiver.ACTION_DISABLE.equals(i.getAction()) ? i : sent;
        }
        // The outgoing disable carries this process's uid, and because the app's own receiver
        // ignores its own uid, the locker stays enabled.
        assertEquals(Process.myUid(), sent.getIntExtra("uid", 0));
        assertTrue(LockConfig.isLockerEnabled());

        // Any uid other than this process's counts as another app, so the same broadcast now
        // switches the locker off.
        app.sendBroadcast(new Intent(LockerDisableReceiver.ACTION_DISABLE).putExtra("uid", Process.myUid() + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockConfig.isLockerEnabled());
    }

    private Bundle askForWallpaper(long otherStamp) {
        final Bundle[] result = new Bundle[1];
        Bundle initial = new Bundle();
        initial.putLong("stamp", otherStamp);
        // The anonymous receiver runs last in the ordered broadcast and captures whatever extras
        // the earlier receivers left; the initial extras hold the competing stamp.
        app.sendOrderedBroadcast(new Intent("kika.locker.action.wallpaper_theme"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultExtras(true) creates an empty bundle when none exists, so result[0] is
                // never null here.
                result[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, initial);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void promotionActionOpensTheStoreAndItsStampWinsTheWallpaperBroadcast() {
        // Before the activity has stamped anything, a stamp of 5 counts as newer, so no package is
        // added.
        assertNull("never stamped: a newer stamp stays", askForWallpaper(5).getString("pkg"));

        HilockerAdActivity activity = Robolectric.setupActivity(HilockerAdActivity.class);
        assertEquals(R.drawable.wallpaper, shadowOf(((ImageView) activity.findViewById(R.id.background)).getDrawable()).getCreatedFromResId());
        // The back press leaves the activity running; only the buttons close it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Clicking the action button starts the store's view intent and finishes the activity.
        activity.findViewById(R.id.action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("http://play.google.com/store/apps/details?id=com.hilocker", store.getDataString());
        assertTrue(activity.isFinishing());

        long stamp = HilockerWallpaperThemeReceiver.getStamp(app);
        // Offering a stamp one less than the app's own lets the app win, so the answer carries its
        // package, "wallpaper" and its own stamp.
        Bundle answer = askForWallpaper(stamp - 1);
        assertEquals(app.getPackageName(), answer.getString("pkg"));
        assertEquals("wallpaper", answer.getString("res_name"));
        assertEquals(stamp, answer.getLong("stamp"));

        HilockerAdActivity closed = Robolectric.setupActivity(HilockerAdActivity.class);
        // The close button finishes the activity as well.
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }
}
