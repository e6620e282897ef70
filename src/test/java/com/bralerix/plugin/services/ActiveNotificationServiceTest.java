/*
 * Robolectric tests for a reminder notification that apps of the same kind coordinate through
 * broadcasts. Opening MainActivity schedules an RTC alarm five hours ahead and broadcasts a cancel
 * tagged with this package. When the alarm fires, ActiveNotificationService sends an ordered
 * show-check broadcast and posts a notification unless some receiver sets "canceled". The service
 * records "shown.time" and "shown" in its preferences; a recent shown.time vetoes other apps'
 * reminders, and a foreign cancel drops the pending alarm.
 */
package com.bralerix.plugin.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveNotificationServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Action of the cross-app cancel broadcast; its "source" extra names the sending package.
     */
    private static final String CANCEL = "kika.theme.active_notification.cancel";

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void homeScreenSchedulesReminderThatPostsNotificationOpeningSplash() {
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Setup takes time, so the trigger is only bounded: between before + 5 h and now + 5 h.
        assertTrue(alarm.triggerAtTime >= before + 5 * HOUR);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5 * HOUR);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent during setup is the cancel carrying this package's name.
        Intent cancel = sent.get(sent.size() - 1);
        assertEquals(CANCEL, cancel.getAction());
        assertEquals(app.getPackageName(), cancel.getStringExtra("source"));
        // The app's own cancel does not cancel its own alarm.
        assertFalse(shadowOf(alarm.operation).isCanceled());

        // The alarm fires: the service asks the other apps, nobody vetoes, the notification is posted.
        Robolectric.buildService(ActiveNotificationService.class, shadowOf(alarm.operation).getSavedIntent())
                .create().startCommand(0, 1);
        // Runs the ordered show-check broadcast; no receiver vetoes, so one notification is
        // posted.
        shadowOf(getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.active_notification_content, "theme"),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_icon, n.getSmallIcon().getResId());
        // Posting records shown.time, which drives the 24-hour veto tested below.
        assertTrue(ActiveNotificationService.getSp().getLong("shown.time", 0) >= before);

        // Tapping it opens the splash screen.
        Robolectric.buildService(ActiveNotificationService.class, shadowOf(n.contentIntent).getSavedIntent())
                .create().startCommand(0, 2);
        // The content intent starts the service again, and that start opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once shown, opening the home screen again schedules nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        // With a reminder already shown, opening home schedules no alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void receiverVetoesOtherRemindersWithin24HoursOfItsOwn() {
        long now = System.currentTimeMillis();
        // Shown 23 hours ago the app vetoes (true); 25 hours ago it does not (false).
        assertTrue(showCheckCanceled(now - 23 * HOUR));
        assertFalse(showCheckCanceled(now - 25 * HOUR));
    }

    /**
     * Writes shown.time, sends the ordered show-check broadcast and returns the "canceled" flag
     * from the final result extras, false when no receiver set it.
     */
    private boolean showCheckCanceled(long shownTime) {
        ActiveNotificationService.getSp().edit().putLong("shown.time", shownTime).commit();
        final Bundle[] result = new Bundle[1];
        app.sendOrderedBroadcast(new Intent("kika.theme.active_notification.show_check"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultExtras(true);
                    }
                }, null, Activity.RESULT_OK, null, null);
        shadowOf(getMainLooper()).idle();
        return result[0].getBoolean("canceled", false);
    }

    @Test
    public void anotherAppsCancelDropsThePendingReminderButOwnIsIgnored() {
        // Schedules directly, without going through MainActivity.
        ActiveNotificationService.trySchedule();
        shadowOf(getMainLooper()).idle();
        // peekNextScheduledAlarm leaves the alarm in the list, so its PendingIntent can be checked
        // after each broadcast.
        PendingIntent pending = alarms.peekNextScheduledAlarm().operation;

        // A cancel from this package is ignored: the alarm stays and shown stays false.
        app.sendBroadcast(new Intent(CANCEL).putExtra("source", app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(pending).isCanceled());
        assertFalse(ActiveNotificationService.getSp().getBoolean("shown", false));

        // A cancel from another package cancels the pending alarm and sets shown to true.
        app.sendBroadcast(new Intent(CANCEL).putExtra("source", "com.other.theme"));
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(pending).isCanceled());
        assertTrue(ActiveNotificationService.getSp().getBoolean("shown", false));
    }
}
