/*
 * Checks the Plan list reached from drawer position 2: its row count, the texts and done-checks of
 * the day rows, and what tapping a row does under the stored progress. tap clicks a row and
 * reports either the zero-based day the day screen opened, after returning to Plan with the menu
 * icon, or the text of the dialog shown, which it then dismisses. Changing the preferences between
 * taps takes effect without reopening the list, so the rules are read at tap time.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.fragment.PlanFragment;
import com.brarira.training.sixpack.fragment.ViewPagerFragment;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    private static View row(MainActivity main, int position) {
        // Scrolling first makes sure a holder exists for the position.
        RecyclerView list = main.findViewById(R.id.listExcericise);
        list.scrollToPosition(position);
        AppRun.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and returns the dialog's text, or the day the day screen opened (then goes back). */
    private static String tap(MainActivity main, int position) {
        row(main, position).performClick();
        // Frames are drawn so that either the screen change or the dialog has fully come up before
        // it is inspected.
        NavigationTest.frames(main);
        if (NavigationTest.shown(main) instanceof ViewPagerFragment) {
            int day = NavigationTest.shown(main).getArguments().getInt("currentday");
            // The menu icon acts as back on the day screen, returning to Plan for the next tap.
            main.findViewById(R.id.imgMenu).performClick();
            NavigationTest.frames(main);
            assertEquals(PlanFragment.class, NavigationTest.shown(main).getClass());
            // "currentday" is zero-based, so the row for day 2 reports "day 1".
            return "day " + day;
        }
        String shown = HomeTest.dialogText();
        // The dialog is dismissed so it does not stay over the list for the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    @Test
    public void planListsTheDaysChecksTheDoneAndOpensByTheRules() {
        // Five days done, the last one yesterday.
        PreferenceHelper.putInt("number_day_success", 5);
        PreferenceHelper.putInt("current_day_success", HomeTest.today() - 1);
        MainActivity main = AppRun.start().get();
        NavigationTest.openFromDrawer(main, 2);

        RecyclerView list = main.findViewById(R.id.listExcericise);
        // One row before 31 day rows, so row n is day n.
        assertEquals(1 + 31, list.getAdapter().getItemCount());
        assertEquals("1", text(row(main, 1), R.id.indexDay));
        assertEquals("15 sit-ups / 15 crunches / 10 leg raises / 20 seconds plank", text(row(main, 1), R.id.infoExericise));
        // Row 4, a rest day, shows the reset text instead of exercises.
        assertEquals(main.getString(R.string.reset), text(row(main, 4), R.id.infoExericise));
        // Five days done: day 5 is checked and day 6 is not.
        assertEquals(View.VISIBLE, row(main, 5).findViewById(R.id.checkSucces).getVisibility());
        assertEquals(View.INVISIBLE, row(main, 6).findViewById(R.id.checkSucces).getVisibility());

        String rest = main.getString(R.string.notification_by_day_rest);
        String notYet = main.getString(R.string.you_have_not_taken_this_exercise);
        // A day already done opens again.
        assertEquals("day 1", tap(main, 2));
        assertEquals(rest, tap(main, 4));
        // Day 6, the next day after one done yesterday, opens as index 5.
        assertEquals("day 5", tap(main, 6));
        // Day 7 lies two days ahead and only shows the not-yet notice.
        assertEquals(notYet, tap(main, 7));
        // The next day is not open before a new day has come.
        PreferenceHelper.putInt("current_day_success", HomeTest.today());
        // The last success is now today, so day 6 is refused as well.
        assertEquals(notYet, tap(main, 6));
        // A rest day as the next day.
        PreferenceHelper.putInt("number_day_success", 3);
        PreferenceHelper.putInt("current_day_success", HomeTest.today() - 1);
        // With three days done yesterday, the next entry is day 4, a rest day, so its tap shows
        // the rest notice.
        assertEquals(rest, tap(main, 4));
    }
}
