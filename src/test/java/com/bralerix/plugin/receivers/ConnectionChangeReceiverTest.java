/*
 * Robolectric tests for the reminder notification that follows a connectivity broadcast when the
 * app has gone unused for some days. Each case writes the last-used time into shared preferences,
 * sends CONNECTIVITY_ACTION, then moves the paused main looper's clock and checks what has been
 * posted. The cases cover the 30-second delay, which day counts post a reminder, one reminder per
 * day bucket until the home activity is opened again, silence without an active network, a newer
 * change restarting the delay, and titles cycling through four texts.
 */
package com.bralerix.plugin.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.utils.SilentPushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
    /**
     * One day in milliseconds, 86,400,000; the trailing L makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private SharedPreferences sp;
    private NotificationManager nm;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same preferences file and "app_last_used_time" key that MainActivity writes when it
        // closes, as the first test shows.
        sp = app.getSharedPreferences("kika_shared_preferences", Context.MODE_PRIVATE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(nm);
    }

    private void lastUsedDaysAgo(int days) {
        // Subtracts one more hour (DAY / 24 = 3,600,000 ms), so the stamp falls inside the days-th
        // day and not on its boundary; days = 2 puts it 49 hours back.
        sp.edit().putLong("app_last_used_time", System.currentTimeMillis() - days * DAY - DAY / 24).commit();
    }

    private void networkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void idleSeconds(int seconds) {
        // Moves the looper clock forward and runs every task that falls due, which is how the
        // delayed reminder gets posted.
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The reminder posted 30 s after a change on a device last used the given days ago, or null. */
    private Notification reminderAfter(int days) {
        // Clears earlier reminders, so get(0) below can only be one posted by this call.
        nm.cancelAll();
        lastUsedDaysAgo(days);
        networkChange();
        // Delivers the broadcast before the clock moves, so the 30 seconds count from the change
        // itself.
        shadowOf(getMainLooper()).idle();
        idleSeconds(30);
        return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
    }

    private String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void networkTwoDaysAfterHomeClosedPostsReminderThatOpensHome() {
        // Taking MainActivity through its whole lifecycle stores a real close time; the test reads
        // it back and moves it two days earlier.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        long closed = sp.getLong("app_last_used_time", 0);
        assertTrue(closed > 0);
        sp.edit().putLong("app_last_used_time", closed - 2 * DAY).commit();

        networkChange();
        shadowOf(getMainLooper()).idle();
        idleSeconds(29);
        assertTrue(notifications.getAllNotifications().isEmpty());
        idleSeconds(1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.silent_users_title_1), title(n));
        assertEquals(app.getString(R.string.silent_users_subtitle_1),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        // The content intent leads back to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Day 2 is now recorded as notified, which is what blocks a second day-2 reminder.
        assertTrue(SilentPushUtils.hasNotifiedDays(app, 2));
    }

    @Test
    public void remindersComeOnDays2_5_7_and8OrMoreOnceEachUntilTheAppIsUsedAgain() {
        // Parallel arrays: the second 2 is false because day 2 has already posted, 3 and 6 are not
        // reminder days, and 12 is false because the 8-or-more reminder has already been used by
        // 8.
        int[] days = {1, 2, 2, 3, 5, 6, 7, 8, 12};
        boolean[] shown = {false, true, false, false, true, false, true, true, false};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + days[i], shown[i], reminderAfter(days[i]) != null);
        }
        // Opening the home screen lets the reminders come back.
        Robolectric.buildActivity(MainActivity.class).setup();
        // After the home screen has been opened, day 9 posts even though the 8-or-more reminder
        // was used before.
        assertNotNull(reminderAfter(9));

        // Without a network nothing is posted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the active network info cleared, a day-2 change posts nothing.
        assertNull(reminderAfter(2));
    }

    @Test
    public void newerChangeReplacesThePendingReminderAndTextsRotateThroughFour() {
        lastUsedDaysAgo(2);
        networkChange();
        // The second change comes 20 seconds after the first; at 40 seconds nothing is posted,
        // although the first reminder would have been due at 30.
        idleSeconds(20);
        networkChange();
        idleSeconds(20);
        assertTrue(notifications.getAllNotifications().isEmpty());
        // At 51 seconds, 31 seconds after the second change, exactly one reminder is there.
        idleSeconds(11);
        List<String> titles = new ArrayList<>();
        titles.add(title(notifications.getAllNotifications().get(0)));
        // Days 5, 7 and 10 fall in separate buckets, so each returns a notification.
        for (int days : new int[]{5, 7, 10}) {
            titles.add(title(reminderAfter(days)));
        }
        // Opening home again lets day 2 post once more and supplies the fifth title.
        Robolectric.buildActivity(MainActivity.class).setup();
        titles.add(title(reminderAfter(2)));

        // The first four titles all differ and the fifth repeats the first, so the texts cycle
        // with period four.
        assertEquals(4, new HashSet<>(titles.subList(0, 4)).size());
        assertEquals(titles.get(0), titles.get(4));
    }
}
