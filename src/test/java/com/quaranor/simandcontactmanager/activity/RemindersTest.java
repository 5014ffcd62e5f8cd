/*
 * Tests the first Home start and the two daily reminders. The first test launches Home as the
 * launcher would, then checks three things: the Firebase instance token is saved in the "FastSave"
 * preferences, two repeating RTC_WAKEUP alarms exist, and firing each alarm posts a notification
 * that opens Home. The second test starts Home at chosen local hours by swapping the default time
 * zone. For each alarm, it checks how many hours ahead the trigger lies, according to which
 * receiver the alarm targets.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.firebase.MorningReceiver;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The first start saves the instance token and sets the two daily reminders. */
public class RemindersTest extends AppTest {

    /**
     * One hour in milliseconds, the unit in which all trigger offsets are given.
     */
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void firstStartSavesTheTokenAndSetsRemindersThatOpenTheApp() {
        // The launch intent makes Home start the way the launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HomeActivity.class, launch).setup();
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                app.getSharedPreferences("FastSave", Context.MODE_PRIVATE).getString("fire_base_token", null));

        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // Delivers the alarm's pending intent; `idle()` lets the receiver post its
            // notification before the next alarm fires.
            shadowOf(alarms).fireAlarm(alarm);
            idle();
        }
        assertEquals(2, shadowOf(notifications).size());
        // The two notifications are expected under ids 1 and 2, and each must open `HomeActivity`.
        for (int id = 1; id <= 2; id++) {
            Notification notification = shadowOf(notifications).getNotification(id);
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        }
        assertEquals("Good morning! Check your SIM and phone contacts.",
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Each alarm is the first 10:00 / 18:00 from now: today before the hour, tomorrow after it. */
    @Test
    public void remindersRollToTheNextDayOnceTheirHourHasPassed() {
        // At 8:00, 10:00 is 2 h away and 18:00 is 10 h away. At 12:00, 10:00 has passed, so it is
        // tomorrow, 22 h away, while 18:00 is 6 h away. At 20:00, both have passed: 14 h and 22 h
        // away.
        assertHoursAhead(8, 2, 10);
        assertHoursAhead(12, 22, 6);
        assertHoursAhead(20, 14, 22);
    }

    /** Starts Home when the local time is exactly `hour`:00 and checks how far ahead each alarm is. */
    private void assertHoursAhead(int hour, long morningAhead, long eveningAhead) {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The zone offset that makes `now` exactly `hour`:00 local time. For example, with `now`
        // at 15:30 UTC and `hour` 8, 8h − 15.5h = −7.5h, and `floorMod` gives 16.5h.
        long offset = Math.floorMod(hour * HOUR - now, 24 * HOUR);
        // Keeps the offset within −12h..+12h: 16.5h becomes −7.5h, and local time is still 8:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - 24 * HOUR : offset), "Test"));
        // The zone is swapped only while Home starts, and the `finally` restores it even when the
        // start throws.
        try {
            start(HomeActivity.class);
            idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            // Alarms for `MorningReceiver` use `morningAhead`; any other receiver is taken to be
            // the evening one.
            long ahead = receiver.equals(MorningReceiver.class.getName()) ? morningAhead : eveningAhead;
            assertEquals(receiver + " at " + hour, now + ahead * HOUR, alarm.triggerAtTime);
        }
        // Three starts in one test still leave two alarms, so each start must replace the earlier
        // alarms rather than add to them.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
