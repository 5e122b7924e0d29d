/*
 * Drives Home's Day button into the day's view pager and checks everything on it, in order. It
 * first checks the day summary counts and the progress bar. Then it selects a page and checks the
 * page dots, that workout page's title, description and alternating picture, and finally what the
 * start button launches. The progress is seeded into shared preferences before the activity
 * exists, so everything the screen shows follows from that one stored state.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brarira.training.sixpack.fragment.ViewPagerFragment;
import com.brarira.training.sixpack.fragment.WorkoutFragment;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartWorkoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class DayScreenTest {
    /**
     * Reads the text of the TextView with this id under root; a missing id gives a
     * NullPointerException and a non-TextView a ClassCastException.
     */
    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayButtonShowsTheDayThenItsExercisesAndStartLaunchesTheWorkout() {
        // Day 1 done earlier today: Home's Day button reopens day 1, whose page shows the plan's progress 1 of 30.
        WorkoutSessionTest.prefs().edit().putInt("number_day_success", 1).putInt("number_time_success", 1)
                .putInt("current_day_success", WorkoutSessionTest.stamp(0)).commit();
        // The preferences were written with commit(), which writes synchronously, so they are
        // already stored when the activity is created here.
        MainActivity main = AppRun.start().get();
        main.findViewById(R.id.buttonDay).performClick();
        // Gives the fragment swap time to run before the content container is checked.
        AppRun.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentMain) instanceof ViewPagerFragment);
        assertTrue(main.findViewById(R.id.startWorkout).isShown());
        android.view.View day = main.getWindow().getDecorView();
        // Joins the day number with the four exercise counts, so one assertion covers all five
        // fields, e.g. "1" + ": " + "15" + " " + "15" + " " + "10" + " " + "20".
        assertEquals("1: 15 15 10 20", text(day, R.id.textProgressDay) + ": " + text(day, R.id.countSitUps) + " "
                + text(day, R.id.countCrunches) + " " + text(day, R.id.countLegRaises) + " " + text(day, R.id.countPlank));
        assertEquals(1, ((ProgressBar) main.findViewById(R.id.progressDay)).getProgress());

        ViewPager pager = main.findViewById(R.id.view_pager);
        LinearLayout dots = main.findViewById(R.id.layoutDots);
        pager.setCurrentItem(2);
        AppRun.idle(1000);
        // The dot count does not depend on the selected page; only the colour moves, so the
        // selected dot 2 is dim and the other four are white.
        assertEquals(5, dots.getChildCount());
        int white = main.getResources().getColor(R.color.white), dim = main.getResources().getColor(R.color.whitealpha);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2 ? dim : white, ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
        android.view.View page = null;
        // Picks the workout page by its "pos" argument; if none matches, page stays null and the
        // next lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkoutFragment && f.getArguments().getInt("pos") == 2) page = f.getView();
        }
        // Pager position 2 shows index 1 of the title and description arrays, so positions run one
        // ahead of the array indices.
        assertEquals(main.getResources().getStringArray(R.array.title_ex)[1], text(page, R.id.titleWorkout));
        assertEquals(main.getResources().getStringArray(R.array.des_ex)[1], text(page, R.id.information));
        // Every 500 ms the picture loads the crunches' other frame.
        ImageView picture = page.findViewById(R.id.viewWorkout);
        StringBuilder seen = new StringBuilder();
        // Waits up to 5000 ms for the recorded sequence to end in four entries that are each 1 or
        // 2; the next assertion then allows only leading '?' entries before them.
        WorkoutSessionTest.await(() -> WorkoutSessionTest.frames(picture, seen).matches(".*[12]{4}"), 5000);
        assertTrue(seen.toString(), seen.toString().matches("\\?*[12]+"));

        main.findViewById(R.id.startWorkout).performClick();
        // The start button uses startActivityForResult, so the launch is read from the for-result
        // queue and its request code is 1000.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartWorkoutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
    }
}
