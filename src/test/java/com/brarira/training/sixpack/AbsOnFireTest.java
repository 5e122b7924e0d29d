/*
 * Robolectric tests of the path from the main screen's workout button. The first test covers the
 * guide screen with its timed typing and reveals; the second covers the timed session itself. Both
 * start the app through AppRun and build the activity named by the intent the button fires. Time
 * is driven with AppRun.idle or with the polling helpers imported from WorkoutSessionTest. The
 * session test uses reflection on private fields to mark sound clips loaded and to move the paused
 * session clock forward, so it depends on those field names and on pausing before each jump.
 */
package com.brarira.training.sixpack;

import static com.brarira.training.sixpack.WorkoutSessionTest.await;
import static com.brarira.training.sixpack.WorkoutSessionTest.prefs;
import static com.brarira.training.sixpack.WorkoutSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarira.training.sixpack.mainscreen.GuideLineScreen;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartABSActivity;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.brarira.training.sixpack.util.SoundManager;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AbsOnFireTest {
    /**
     * Reads a private field by name. getDeclaredField does not search superclasses, so the field
     * must be declared on the given type itself.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Intent absOnFire() {
        MainActivity main = AppRun.start().get();
        main.findViewById(R.id.buttonAbsOnFire).performClick();
        // The click starts an activity rather than switching fragments. The intent Robolectric
        // recorded is returned for the caller to build.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void guideTypesItsTextThenBeginSetsTheFlagAndOpensTheSession() {
        Intent intent = absOnFire();
        assertEquals(GuideLineScreen.class.getName(), intent.getComponent().getClassName());
        GuideLineScreen guide = Robolectric.buildActivity(GuideLineScreen.class, intent).setup().get();
        // The text starts empty and is typed out on the main looper. After 60 ms only a prefix is
        // shown, and the check accepts a range of lengths so the exact typing speed is not pinned.
        assertEquals("", text(guide, R.id.guide));
        AppRun.idle(60);
        String typed = text(guide, R.id.guide);
        assertTrue(typed.length() >= 5 && typed.length() < 20 && "Seven exercises, seven minutes.".startsWith(typed));
        View begin = guide.findViewById(R.id.beginUsing);
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide1).getVisibility());
        assertEquals(View.INVISIBLE, begin.getVisibility());
        // By 4.1 s the whole sentence and the first reveal are in place. The last reveal and the
        // begin button need another 10 s.
        AppRun.idle(4100);
        assertEquals("Seven exercises, seven minutes.", text(guide, R.id.guide));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide1).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide4).getVisibility());
        AppRun.idle(10000);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide4).getVisibility());
        assertEquals(View.VISIBLE, begin.getVisibility());
        begin.performClick();
        // Begin stores the flag that makes the button skip the guide next time. The session test
        // sets this flag itself to go straight to the session.
        assertTrue(prefs().getBoolean("IS_FINISH_GUIDE", false));
        assertEquals(StartABSActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    private static void tap(StartABSActivity abs) {
        abs.findViewById(R.id.rltImageWorkout).performClick();
    }

    private static void pauseAt(StartABSActivity abs, long elapsedMillis) throws Exception {
        tap(abs);
        // Tapping the workout image asks for confirmation, and only the positive action pauses.
        MaterialDialog pause = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pause the workout?", pause.getContentView().getText().toString());
        pause.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("PAUSE", text(abs, R.id.titleEx));
        // Moves the stopped session clock on, so the rest of the seven minutes need not pass in real time.
        Field elapsed = PeriodicTask.class.getDeclaredField("elapsed");
        elapsed.setAccessible(true);
        // Writes into the PeriodicTask held in the activity's private workoutTimer field. The
        // value counts milliseconds from the session start, so 45500 is 45.5 s.
        elapsed.setLong(field(StartABSActivity.class, abs, "workoutTimer"), elapsedMillis);
    }

    @Test
    public void sessionCountsWorkAndRestWithCuesPausesQuitsAndEndsWithTheCompletionDialog() throws Exception {
        // With the guide marked as seen, the button opens the session directly.
        prefs().edit().putBoolean("IS_FINISH_GUIDE", true).commit();
        Intent intent = absOnFire();
        assertEquals(StartABSActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<StartABSActivity> controller = Robolectric.buildActivity(StartABSActivity.class, intent).setup();
        StartABSActivity abs = controller.get();
        assertEquals("Start", text(abs, R.id.tvTime));
        // The device's SoundPool reports its clips loaded; Robolectric's waits to be told.
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManager.class, SoundManager.getInstance(), "soundPool"));
        // Only the clips this test expects to be played are marked loaded: the start, first
        // exercise, rest and next-exercise cues.
        for (int clip : new int[]{R.raw.clocktick_en, R.raw.ex_start_workout, R.raw.ex0, R.raw.rest, R.raw.ex_next_workout, R.raw.ex1}) {
            pool.notifyResourceLoaded(clip, true);
        }

        // One tap starts the session. The wait then records the image frames until the countdown
        // reads 41.
        tap(abs);
        StringBuilder seen = new StringBuilder();
        // Polls for up to 7 s of real time, because the session clock does not advance with the
        // idle looper.
        await(() -> WorkoutSessionTest.frames(abs.findViewById(R.id.imgWorkout), seen) != null
                && text(abs, R.id.tvTime).equals("41"), 7000);
        // The square of abs0.png, then the two frames of the first exercise in turn.
        assertTrue(seen.toString(), seen.toString().matches("\\?+[12]{3,}"));
        assertEquals("Go!", text(abs, R.id.titleEx));
        ArcProgress arc = abs.findViewById(R.id.arc_progress);
        // A countdown of 41 out of 45 work seconds puts the arc at 4, so the arc counts seconds
        // gone, not seconds left.
        assertEquals(4, arc.getProgress());
        assertEquals(45, arc.getMax());
        assertEquals("1 / 7 WORKOUT", arc.getBottomText());
        assertEquals("JUMPING SQUATS EXERCISE", text(abs, R.id.txtDesEx));
        assertTrue(pool.wasResourcePlayed(R.raw.clocktick_en));
        assertTrue(pool.wasResourcePlayed(R.raw.ex_start_workout));
        assertTrue(pool.wasResourcePlayed(R.raw.ex0));

        // Second 46 of the first minute: rest, the next exercise announced.
        pauseAt(abs, 45500);
        // Leaving the app while paused and coming back keeps the session paused.
        controller.pause().stop().restart().resume();
        // Work lasts 45 s, the arc's maximum, so 45.5 s resumes into the 15 s rest. The 1.2 s
        // real-time wait shows the clock stayed stopped after the lifecycle round trip.
        WorkoutSessionTest.sleep(1200);
        assertEquals("PAUSE", text(abs, R.id.titleEx));
        // Tapping while paused resumes without a dialog.
        tap(abs);
        await(() -> text(abs, R.id.titleEx).equals("Next exercise"), 3000);
        assertEquals("Rest", text(abs, R.id.tvTime));
        assertEquals(15, arc.getMax());
        assertEquals("BURPEES EXERCISE", text(abs, R.id.txtDesEx));
        await(() -> pool.wasResourcePlayed(R.raw.rest), 3000);

        // 419 s is one second short of seven minutes, so after resuming the session reaches its
        // end almost at once.
        pauseAt(abs, 419000);
        tap(abs);
        // A pause asked for just before the end is confirmed after it.
        tap(abs);
        // Keeps a reference to the pause dialog, because the completion dialog becomes the latest
        // one while the test waits.
        MaterialDialog late = (MaterialDialog) ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(abs.getString(R.string.complete_7_minute)), 3000);
        // Confirming the stale pause after completion must leave the finished screen as it is.
        late.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Workout complete", text(abs, R.id.titleEx));
        assertEquals("Congratulations! Great job.", text(abs, R.id.txtDesEx));

        // Back asks before leaving, and only the positive action finishes the activity.
        abs.onBackPressed();
        MaterialDialog quit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit the workout?", quit.getContentView().getText().toString());
        quit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(abs.isFinishing());
    }
}
