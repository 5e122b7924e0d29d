/*
 * Checks what the Home screen shows and opens for a given workout progress, which lives in
 * PreferenceHelper under number_day_success, number_time_success, current_day_success and
 * rest_day. startWith stores these values, runs SixPackApp.updateDayStreak and then starts the
 * app, so every assertion sees the values after that start-up bookkeeping. today() builds the same
 * day number the tests store, which lets them say "yesterday" or "today" as plain arithmetic.
 * openedDay and started click a Home button, let the main looper run, and report which day index
 * or activity came up.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarira.training.sixpack.fragment.ViewPagerFragment;
import com.brarira.training.sixpack.mainscreen.DietActivity;
import com.brarira.training.sixpack.mainscreen.GuideLineScreen;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartABSActivity;
import com.brarira.training.sixpack.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Today's day number, counted as the app counts it. */
    static int today() {
        Calendar c = Calendar.getInstance();
        // Day of year plus 365 for every year since initial_year. Example: initial_year 2020 and
        // today day 40 of 2021 gives 40 + 1 * 365 = 405, so yesterday is 404.
        return c.get(Calendar.DAY_OF_YEAR) + (c.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;
    }

    static String dialogText() {
        // Casts the newest dialog to MaterialDialog, so this throws if the latest dialog is some
        // other kind.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Stores the progress, runs the app's start bookkeeping and starts the app on Home. */
    private static MainActivity startWith(int daysDone, int timesToday, int lastSuccessDay) {
        // These preferences must be written before updateDayStreak below, which reads them and may
        // rewrite them.
        PreferenceHelper.putInt("number_day_success", daysDone);
        PreferenceHelper.putInt("number_time_success", timesToday);
        PreferenceHelper.putInt("current_day_success", lastSuccessDay);
        ((SixPackApp) RuntimeEnvironment.getApplication()).updateDayStreak();
        // Started only after the bookkeeping, so Home reads the adjusted values.
        return AppRun.start().get();
    }

    private static void assertHome(MainActivity main, String day, int guide) {
        assertEquals(day, ((TextView) main.findViewById(R.id.textViewCurrentDay)).getText().toString());
        // The guide text is compared with the resolved string resource, so the check holds in any
        // locale.
        assertEquals(main.getString(guide), ((TextView) main.findViewById(R.id.txtGuide)).getText().toString());
    }

    private static int openedDay(MainActivity main) {
        // Idling for a second lets the fragment transaction commit before the shown fragment is
        // read.
        main.findViewById(R.id.buttonDay).performClick();
        AppRun.idle(1000);
        // The "currentday" argument is zero-based: Home showing "3/30" opens index 2.
        return ((ViewPagerFragment) NavigationTest.shown(main)).getArguments().getInt("currentday");
    }

    private static String started(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AppRun.idle(1000);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenDayDietAndAbsOnFire() {
        // Fresh preferences: nothing done and IS_FINISH_GUIDE unset.
        MainActivity main = AppRun.start().get();
        assertEquals(DietActivity.class.getName(), started(main, R.id.buttonCuttingDiet));
        // The guide is unfinished, so this button leads to the guideline screen first.
        assertEquals(GuideLineScreen.class.getName(), started(main, R.id.buttonAbsOnFire));
        PreferenceHelper.putBoolean("IS_FINISH_GUIDE", true);
        // With the guide marked finished, the same button goes straight to StartABSActivity.
        assertEquals(StartABSActivity.class.getName(), started(main, R.id.buttonAbsOnFire));

        // Under a Vietnamese locale Diet only shows a notice.
        RuntimeEnvironment.setQualifiers("vi");
        main.findViewById(R.id.buttonCuttingDiet).performClick();
        AppRun.idle(1000);
        // Null means no activity was started at all, only the dialog checked next.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Tính năng đang phát triển",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // With no progress stored, the day button opens index 0, which is day 1.
        assertEquals(0, openedDay(main));
    }

    @Test
    public void newDayOffersTheNextDaySameDayRepeatsTheDayDone() {
        // Day 2 was done yesterday: today is a new day.
        MainActivity main = startWith(2, 1, today() - 1);
        // A new day clears today's success count from 1 to 0.
        assertEquals(0, PreferenceHelper.getInt("number_time_success", -1));
        assertHome(main, "3/30", R.string.begin_day);
        // Day 3 offered on Home is index 2.
        assertEquals(2, openedDay(main));

        // Day 2 was done today.
        main = startWith(2, 1, today());
        // The same day keeps today's count.
        assertEquals(1, PreferenceHelper.getInt("number_time_success", -1));
        assertHome(main, "2/30", R.string.repeat_day);
        // Repeating day 2 opens index 1.
        assertEquals(1, openedDay(main));
    }

    @Test
    public void restDayIsNotedAndCountedOnTheNextDay() {
        // Day 4 of the plan is a rest day.
        MainActivity main = startWith(3, 0, today() - 1);
        // Three days done, so the fourth entry, a rest day, is the one offered.
        assertHome(main, "4/30", R.string.rest_day);
        // Showing the rest day notes it under rest_day as today's number.
        assertEquals(today(), PreferenceHelper.getInt("rest_day", -1));
        main.findViewById(R.id.buttonDay).performClick();
        AppRun.idle(1000);
        assertEquals(main.getString(R.string.notification_by_day_rest), dialogText());

        // The next day (the rest day noted yesterday): the rest day counts as done.
        PreferenceHelper.putInt("rest_day", today() - 1);
        // Rest day noted yesterday, last success two days ago: start-up counts the rest day as
        // done (3 becomes 4), moves current_day_success to yesterday and clears rest_day to -1.
        main = startWith(3, 0, today() - 2);
        assertEquals(4, PreferenceHelper.getInt("number_day_success", 0));
        assertEquals(today() - 1, PreferenceHelper.getInt("current_day_success", 0));
        assertEquals(-1, PreferenceHelper.getInt("rest_day", 0));
        assertHome(main, "5/30", R.string.begin_day);
    }

    @Test
    public void allDaysDone() {
        // All 30 days done, the last one today.
        MainActivity main = startWith(30, 1, today());
        assertHome(main, "30/30", R.string.repeat_day);
        // Repeating day 30 opens index 29.
        assertEquals(29, openedDay(main));

        // The next day Home reads entry 30, where the workout's all-done notice takes over.
        main = startWith(30, 1, today() - 1);
        assertEquals(main.getString(R.string.begin_day), ((TextView) main.findViewById(R.id.txtGuide)).getText().toString());
        // Index 30 lies one past the 30 plan days.
        assertEquals(30, openedDay(main));
    }
}
