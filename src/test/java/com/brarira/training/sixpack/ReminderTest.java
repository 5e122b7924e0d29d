/*
 * Checks the daily reminder: MainActivity schedules a repeating alarm about two seconds after
 * start, and the alarm starts NotifyService, which posts today's plan. localHour moves the JVM
 * default time zone so the local time has a chosen hour, which decides whether 18:00 today or
 * tomorrow is expected, and the @After method puts the zone back for later tests. remind fires the
 * pending alarm, creates the service from the intent it started, and returns the notification
 * posted under id 123. The notification's content intent is then fed to a new MainActivity to see
 * what it opens.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartWorkoutActivity;
import com.brarira.training.sixpack.service.NotifyService;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.brarira.training.sixpack.util.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Captured when the test instance is made, before localHour changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is global to the JVM, so it is restored after every test.
        TimeZone.setDefault(zone);
    }

    /** Moves into a time zone where the local time is now the given hour. */
    private static Calendar localHour(int hour) {
        // Offset needed on top of the current UTC hour. Example: UTC 23 with hour 10 wanted gives
        // -13.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps the offset into GMT-12..GMT+14, the span of real zones. Example: -13 becomes 11,
        // and GMT+11 reads 10 o'clock when UTC reads 23.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        return Calendar.getInstance();
    }

    /** Starts the app and runs on past MainActivity's 2 s post; returns the reminder alarm. */
    private static ShadowAlarmManager.ScheduledAlarm startAndSchedule() {
        AppRun.start();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Nothing is scheduled yet, because MainActivity posts the scheduling with a 2 s delay.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        AppRun.idle(2000);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    private static void assertAtSix(Calendar day, long millis) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        assertEquals(day.get(Calendar.YEAR), at.get(Calendar.YEAR));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // The reminder always fires at 18:00:00 local time.
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
    }

    @Test
    public void startRegistersSoundsAndSchedulesDailyReminderAtSixToday() {
        Calendar morning = localHour(10);
        ShadowAlarmManager.ScheduledAlarm alarm = startAndSchedule();
        // Start-up also enables the sound manager.
        assertTrue(SoundManager.getInstance().isEnabled());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // At 10 o'clock, 18:00 is still ahead, so the first trigger is today.
        assertAtSix(morning, alarm.triggerAtTime);
        // The alarm's PendingIntent starts a service rather than an activity or a broadcast.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void afterSixTheReminderIsScheduledForTomorrow() {
        Calendar tomorrow = localHour(20);
        // At 20 o'clock, 18:00 has passed, so the expected trigger moves one day on.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertAtSix(tomorrow, startAndSchedule().triggerAtTime);
    }

    /** Fires the alarm and runs the service it starts, as the system would. */
    private static Notification remind() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Clearing first makes getNextStartedService return the service this alarm starts, not an
        // earlier one.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // on a first start.
        Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The service posts under id 123, so a second remind replaces the first notification.
        return shadowOf(manager).getNotification(123);
    }

    @Test
    public void reminderPostsTodaysPlanOrRestAndOpensMain() {
        startAndSchedule();

        // A new day: the next plan entry (day 1), and today's success count is cleared.
        PreferenceHelper.putInt("number_time_success", 1);
        // Default progress means day 1 is next.
        Notification plan = remind();
        assertEquals("To day plan : 15 sit-ups / 15 crunches / 10 leg raises / 20 seconds plank",
                plan.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The service also resets today's success count, as a new-day start does.
        assertEquals(0, PreferenceHelper.getInt("number_time_success", -1));
        Intent open = shadowOf(plan.contentIntent).getSavedIntent();
        assertEquals("start", open.getStringExtra("workout"));
        // Started with the "start" extra, MainActivity opens the workout for a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(StartWorkoutActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The same day, with day 4 (a rest day) just reached: the entry before number_day_success.
        PreferenceHelper.putInt("current_day_success", HomeTest.today());
        // current_day_success is today, so the entry shown is the day just reached, number 4,
        // which is a rest day.
        PreferenceHelper.putInt("number_day_success", 4);
        Notification rest = remind();
        assertEquals("To day plan : Rest and Relax", rest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        open = shadowOf(rest.contentIntent).getSavedIntent();
        assertEquals("rest", open.getStringExtra("workout"));
        // The "rest" extra makes MainActivity show the rest notice instead of starting a workout.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_by_day_rest),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
