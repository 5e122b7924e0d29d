/*
 * Drives the abs workout end to end under Robolectric: each test opens home, taps Day and then
 * start, and builds the workout screen from the intent home fired, which is kept in started for
 * later result delivery or a relaunch. The workout's timers run on a real thread, so tests advance
 * by polling with await, which sleeps in 20 ms steps and drains the main looper until a view shows
 * the expected text. Progress is checked through the SIXPACKABS preferences (day count, set count,
 * day stamp) and through session rows read back from EventOfDayDao. The success screen is built by
 * hand from the workout's intent, and its result codes are fed back to the workout and then home
 * in the order Android would deliver them.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarira.training.sixpack.b.EventOfDayDao;
import com.brarira.training.sixpack.fragment.BodyFatFragment;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartWorkoutActivity;
import com.brarira.training.sixpack.mainscreen.SuccesWorkoutActivity;
import com.brarira.training.sixpack.model.EventOfDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkoutSessionTest {
    /** The app's timers (PeriodicTask) run on a real thread: lets real time pass, running the main looper, until done. */
    static void await(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // The condition is tested before any sleep, so a condition that already holds returns at
        // once without touching the looper.
        while (!done.getAsBoolean()) {
            // Fails the test only after a check that still came out false, so maxMillis is a lower
            // bound on the wait, not an exact one.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs whatever the timer thread posted to the main thread, so view text set from
            // those posts becomes visible to the next check.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Appends to seen which frame the view shows when it changes: the frame pictures (assets/abs) hold a
     * shape on the left ("1") or on the right ("2"); anything else is "?".
     */
    static String frames(ImageView view, StringBuilder seen) {
        String frame = "?";
        if (view.getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // The corner pixel (2, 2) is taken as background; a 128-pixel-wide frame is sampled at
            // x = 40 and x = 88 on its middle row, and any other width scales those points.
            boolean left = b.getPixel(b.getWidth() * 40 / 128, b.getHeight() / 2) != b.getPixel(2, 2);
            boolean right = b.getPixel(b.getWidth() * 88 / 128, b.getHeight() / 2) != b.getPixel(2, 2);
            // Both sides differing from the background, or neither, means no single shape, so it
            // counts as "?".
            frame = left == right ? "?" : left ? "1" : "2";
        }
        // Only a change of frame is appended: with seen "12", a "2" leaves it as is and a "1"
        // makes it "121".
        if (seen.length() == 0 || !seen.toString().endsWith(frame)) seen.append(frame);
        return seen.toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SIXPACKABS", Context.MODE_PRIVATE);
    }

    /** The day number the app stores under current_day_success, for today minus daysAgo. */
    static int stamp(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Each year since initial_year adds 365: on day 100, with initial_year one year back,
        // stamp(1) is 99 + 365 = 464.
        return c.get(Calendar.DAY_OF_YEAR) - daysAgo + (c.get(Calendar.YEAR) - prefs().getInt("initial_year", -1)) * 365;
    }

    static String text(Activity a, int id) {
        return DayScreenTest.text(a.getWindow().getDecorView(), id);
    }

    static String state(StartWorkoutActivity w) {
        return text(w, R.id.countWorkout) + " " + text(w, R.id.countTimer) + " " + text(w, R.id.nameWorkout);
    }

    private Intent started;

    /** Home's Day button, then the day screen's start button. */
    private ActivityController<StartWorkoutActivity> openWorkout(MainActivity main) {
        main.findViewById(R.id.buttonDay).performClick();
        AppRun.idle(1000);
        main.findViewById(R.id.startWorkout).performClick();
        // Kept so a test can later hand the workout's result back to home or relaunch the workout
        // with the same intent.
        started = shadowOf(main).getNextStartedActivity();
        // setup() takes the screen through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(StartWorkoutActivity.class, started).setup();
    }

    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /** Waits for the end of the fourth exercise and returns the SuccesWorkoutActivity intent. */
    private static Intent awaitSuccess(StartWorkoutActivity w, long maxMillis) {
        // A queued started activity is the signal that the last exercise ended.
        await(() -> shadowOf(w).peekNextStartedActivity() != null, maxMillis);
        Intent success = shadowOf(w).getNextStartedActivity();
        assertEquals(SuccesWorkoutActivity.class.getName(), success.getComponent().getClassName());
        // The timer's thread writes the day count just after starting that screen.
        long written = System.currentTimeMillis() + 300;
        // Waits out the 300 ms without asserting anything, giving the timer thread time to store
        // its counts before the test reads them.
        await(() -> System.currentTimeMillis() > written, 1000);
        return success;
    }

    private static List<EventOfDay> sessions() {
        EventOfDayDao dao = new EventOfDayDao(RuntimeEnvironment.getApplication());
        dao.setWritable(false);
        return dao.getAll();
    }

    @Before
    public void sounds() {
        // Robolectric's MediaPlayer plays only sources it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void countdownExercisesAndStoredRestThenSuccessAdvancesTheFirstDayAndRecordsIt() throws Exception {
        // Rest length as Settings' stepper stores it.
        RuntimeEnvironment.getApplication().getSharedPreferences("six_pack", Context.MODE_PRIVATE).edit()
                .putInt("countRestTime", 2).commit();
        MainActivity main = AppRun.start().get();
        ActivityController<StartWorkoutActivity> controller = openWorkout(main);
        StartWorkoutActivity w = controller.get();
        assertEquals("1 of 4 15 Sit-ups", state(w));
        // Two Next presses skip from the first exercise straight to the third.
        click(w, R.id.nextWourkout, 2);
        assertEquals("3 of 4 10 Leg raises", state(w));
        click(w, R.id.playWourkout, 1);
        // Each pass waits for its own label in turn, so the countdown must show 3, 2 and 1 in that
        // order; count is a fresh variable per pass so the lambda can capture it.
        for (int n = 3; n >= 1; n--) {
            String count = "Starting in " + n;
            await(() -> text(w, R.id.countStartWorkout).equals(count), 3000);
        }
        await(() -> w.findViewById(R.id.lnviewWorkout).getVisibility() == View.VISIBLE, 15000);
        // A maximum of 2 matches the countRestTime stored above, so the rest length comes from
        // settings.
        assertEquals(2, ((ProgressBar) w.findViewById(R.id.progresstTime)).getMax());
        await(() -> text(w, R.id.countWorkout).equals("4 of 4"), 4000);
        assertEquals("4 of 4 20 Plank", state(w));
        Intent success = awaitSuccess(w, 25000);
        int time = success.getIntExtra("time", 0);
        // A range rather than an exact value, since the real-thread timers drift.
        assertTrue(time >= 30 && time <= 45);
        assertEquals(0, success.getIntExtra("pause", -1));
        // A first finished day leaves the day count and set count at 1 and stamps today.
        assertEquals(1, prefs().getInt("number_day_success", 0));
        assertEquals(1, prefs().getInt("number_time_success", 0));
        assertEquals(stamp(0), prefs().getInt("current_day_success", 0));

        // The success screen covers the workout, which is stopped; leaving it records the session once.
        controller.pause().stop();
        ActivityController<SuccesWorkoutActivity> summary = Robolectric.buildActivity(SuccesWorkoutActivity.class, success).setup();
        SuccesWorkoutActivity s = summary.get();
        MediaPlayer sound = (MediaPlayer) AbsOnFireTest.field(SuccesWorkoutActivity.class, s, "mediaPlayer");
        // time is at least 30 by the check above, so two seconds digits need no padding.
        assertEquals("Time: 00:00:" + time, text(s, R.id.textTime));
        assertEquals("Pause: 00:00:00", text(s, R.id.textPause));
        click(s, R.id.btnGotoTimeLine, 1);
        assertEquals(1000, shadowOf(s).getResultCode());
        summary.pause().stop().destroy();
        // Destroying the summary releases its player, which ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        // The workout comes back before its result arrives, as it would on return from the success
        // screen.
        controller.restart();
        shadowOf(w).receiveResult(success, 1000, new Intent());
        assertTrue(w.isFinishing());
        assertEquals(1000, shadowOf(w).getResultCode());
        // A screen that finishes while it restarts is not resumed: it is stopped and destroyed.
        controller.stop().destroy();
        List<EventOfDay> rows = sessions();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getCheckSucces());
        // Counts from zero: ending on "4 of 4" stores 3, and the unfinished session below, left on
        // "1 of 4", stores 0.
        assertEquals(3, rows.get(0).getCountworkout());
        assertTrue(rows.get(0).getTimeDo() >= time);
        // Home gets the 1000 passed on by the workout and switches to the body fat view.
        shadowOf(main).receiveResult(started, 1000, new Intent());
        AppRun.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentMain) instanceof BodyFatFragment);
    }

    @Test
    public void onANewDayTheNextPlanDayRunsAndAdvancesOnceAndCloseLeaves() {
        // A first day finished yesterday, so today the plan's second day is due.
        prefs().edit().putInt("number_day_success", 1).putInt("number_time_success", 1)
                .putInt("current_day_success", stamp(1)).commit();
        StartWorkoutActivity w = openWorkout(AppRun.start().get()).get();
        // The second day's counts are higher: 17 sit-ups and 22 s of plank against 15 and 20 on
        // the first.
        assertEquals("1 of 4 17 Sit-ups", state(w));
        click(w, R.id.nextWourkout, 3);
        assertEquals("4 of 4 22 Plank", state(w));
        // Next stops responding on the last exercise.
        assertFalse(w.findViewById(R.id.nextWourkout).isClickable());
        click(w, R.id.playWourkout, 1);
        Intent success = awaitSuccess(w, 35000);
        assertEquals(2, prefs().getInt("number_day_success", 0));
        // The set count stays at 1 while the day count moves from 1 to 2.
        assertEquals(1, prefs().getInt("number_time_success", 0));
        assertEquals(stamp(0), prefs().getInt("current_day_success", 0));

        SuccesWorkoutActivity s = Robolectric.buildActivity(SuccesWorkoutActivity.class, success).setup().get();
        click(s, R.id.imgBack, 1);
        assertEquals(1001, shadowOf(s).getResultCode());
        shadowOf(w).receiveResult(success, 1001, new Intent());
        assertTrue(w.isFinishing());
        // Back from the success screen finishes the workout as cancelled, so home receives no
        // 1000.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
    }

    @Test
    public void prevNextPauseAndExitDialogAndLeavingRecordsAnUnfinishedSession() {
        ActivityController<StartWorkoutActivity> controller = openWorkout(AppRun.start().get());
        StartWorkoutActivity w = controller.get();
        // On the first exercise Prev is dimmed to half opacity and, as the next steps show, does
        // nothing.
        assertEquals(0.5f, w.findViewById(R.id.prevWourkout).getAlpha(), 0);
        click(w, R.id.prevWourkout, 1);
        assertEquals("1 of 4 15 Sit-ups", state(w));
        click(w, R.id.nextWourkout, 1);
        assertEquals("2 of 4 15 Crunches", state(w));
        assertEquals("Leg raises", text(w, R.id.nextNameWorkout));
        click(w, R.id.prevWourkout, 1);
        assertEquals("1 of 4 15 Sit-ups", state(w));
        assertFalse(w.findViewById(R.id.prevWourkout).isClickable());

        click(w, R.id.playWourkout, 1);
        // Once play starts, Next is locked.
        assertFalse(w.findViewById(R.id.nextWourkout).isClickable());
        await(() -> text(w, R.id.countStartWorkout).equals("Starting in 3"), 3000);
        // A second play press during the countdown pauses it and shows the pause overlay.
        click(w, R.id.playWourkout, 1);
        assertEquals(View.VISIBLE, w.findViewById(R.id.pauseWorkout).getVisibility());
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until, 3000);
        // After 1.5 s paused, the countdown has not moved.
        assertEquals("Starting in 3", text(w, R.id.countStartWorkout));
        // Tapping the overlay resumes: it hides and the countdown goes on to 2.
        click(w, R.id.pauseWorkout, 1);
        assertEquals(View.GONE, w.findViewById(R.id.pauseWorkout).getVisibility());
        await(() -> text(w, R.id.countStartWorkout).equals("Starting in 2"), 3000);

        // Leaving the app mid-session and coming back records nothing yet.
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(0, sessions().size());

        click(w, R.id.imgBack, 1);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Quit workout", ((android.widget.TextView) exit.findViewById(R.id.title_dialog)).getText().toString());
        // The quit button only closes the dialog; the workout stays open.
        exit.findViewById(R.id.btn_quit).performClick();
        assertFalse(exit.isShowing());
        assertFalse(w.isFinishing());
        w.onBackPressed();
        // Back press brings up a dialog whose OK button does finish the workout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(w.isFinishing());

        controller.pause().stop();
        List<EventOfDay> rows = sessions();
        assertEquals(1, rows.size());
        // An unfinished session is stored with checkSucces 2, and its pause time includes the 1.5
        // s pause above.
        assertEquals(2, rows.get(0).getCheckSucces());
        assertEquals(0, rows.get(0).getCountworkout());
        assertTrue(rows.get(0).getTimePause() >= 1);
        assertEquals(0, prefs().getInt("number_day_success", -1));
    }

    static void sleep(long millis) {
        long until = System.currentTimeMillis() + millis;
        // The extra second of slack keeps await from timing out before millis have passed.
        await(() -> System.currentTimeMillis() > until, millis + 1000);
    }

    private static int counter(StartWorkoutActivity w, String name) throws Exception {
        // Reads the workout's private Integer counter by name.
        return (Integer) AbsOnFireTest.field(StartWorkoutActivity.class, w, name);
    }

    @Test
    public void aPausedRunCountsNoWorkStaysPausedWhenTheAppComesBackAndPlayAfterAStepKeepsOneCount() throws Exception {
        ActivityController<StartWorkoutActivity> controller = openWorkout(AppRun.start().get());
        StartWorkoutActivity w = controller.get();
        click(w, R.id.playWourkout, 1);
        await(() -> text(w, R.id.countStartWorkout).equals("Starting in 3"), 3000);
        click(w, R.id.playWourkout, 1);
        sleep(100);
        // Sampled 100 ms after pausing, so the pause has taken hold before the baseline is read.
        int work = counter(w, "workSeconds");
        controller.pause().stop();
        controller.restart().resume();
        sleep(2500);
        // Coming back does not resume a paused run: after 2.5 s the countdown still reads 3 and no
        // work time was added.
        assertEquals("Starting in 3", text(w, R.id.countStartWorkout));
        assertEquals(work, counter(w, "workSeconds"));

        click(w, R.id.nextWourkout, 1);
        // After Next, a single Play press resumes, so pauseSeconds, sampled 100 ms later, stops
        // growing over the next 2 s.
        click(w, R.id.playWourkout, 1);
        sleep(100);
        int pause = counter(w, "pauseSeconds");
        sleep(2000);
        assertEquals(pause, counter(w, "pauseSeconds"));
        controller.pause().stop().destroy();
    }

    @Test
    public void afterTheLastDayTheWorkoutAsksToStartOverFromTheFirstDay() {
        // Day 30 finished yesterday, which ends the plan.
        prefs().edit().putInt("number_day_success", 30).putInt("number_time_success", 1)
                .putInt("current_day_success", stamp(1)).commit();
        StartWorkoutActivity w = openWorkout(AppRun.start().get()).get();
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(w.getString(R.string.notification_by_succes_all_exercises), done.getContentView().getText().toString());
        // Behind the dialog the screen shows 59 sit-ups; accepting the dialog drops back to the
        // first day's 15, and the progress bar's maximum follows.
        assertEquals("1 of 4 59 Sit-ups", state(w));
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("1 of 4 15 Sit-ups", state(w));
        assertEquals(15, ((ProgressBar) w.findViewById(R.id.progresstTime)).getMax());

        // A fresh launch from the same intent shows the dialog again, and declining it closes the
        // workout.
        StartWorkoutActivity again = Robolectric.buildActivity(StartWorkoutActivity.class, started).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(again.isFinishing());
    }
}
