/*
 * Checks History, opened from the drawer. Sessions are first written straight to the database,
 * then the screens are checked against counts, time strings and chart values worked out from those
 * rows. The daily tab shows totals and a list whose row opens a detail screen with a share button.
 * The progress tab draws an animated, scrollable bar chart and filters it with a spinner. Rows
 * must be recorded before History opens, since its tabs read the stored sessions when they are
 * built.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brarira.training.sixpack.adapter.ViewPagerAdapter;
import com.brarira.training.sixpack.b.EventOfDayDao;
import com.brarira.training.sixpack.barchar.ScrollBar;
import com.brarira.training.sixpack.fragment.DailyHistoryFragment;
import com.brarira.training.sixpack.fragment.HistoryFragment;
import com.brarira.training.sixpack.fragment.ProgressFragment;
import com.brarira.training.sixpack.mainscreen.InformationHistoryActivity;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.EventOfDay;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** History from the drawer: the two tabs, the daily list with its detail screen, the progress chart and its filters. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Stores a session the way StartWorkoutActivity.onStop records one. */
    private static void record(int day, int month, int year, String start, int pause, int work, int index, int flag) {
        // Each call opens a writable DAO and inserts one row. The arguments are day, month, year,
        // start time, pause seconds, work seconds, exercise index and flag; the tests below show
        // flag 1 counting as complete and flag 2 as not complete.
        EventOfDayDao dao = new EventOfDayDao(RuntimeEnvironment.getApplication());
        dao.setWritable(true);
        dao.insert(new EventOfDay(day, month, year, start, pause, work, index, flag));
    }

    private static HistoryFragment openHistory(MainActivity main) {
        // Drawer item 7 opens History in the main content container.
        AppRun.openFromDrawer(main, 7);
        return (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentMain);
    }

    /**
     * Returns the first child fragment of the given class and throws AssertionError when History
     * shows none.
     */
    private static Fragment tab(HistoryFragment history, Class<?> type) {
        for (Fragment f : history.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Draws the chart and returns its labels; bar heights go into heights (work, pause per session). */
    private static List<String> drawChart(ScrollBar chart, List<Float> heights) {
        // The bitmap takes the chart's laid-out size, and Bitmap.createBitmap throws for zero
        // width or height. ShadowCanvas then keeps every text and rect call in drawing order, so
        // labels and bars come back in session order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) labels.add(drawn.getDrawnTextEvent(i).text);
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            heights.add(drawn.getDrawnRect(i).bottom - drawn.getDrawnRect(i).top);
        }
        return labels;
    }

    private static void select(Spinner spinner, int position) {
        // Waits after the selection so the filter has run before the chart is drawn.
        spinner.setSelection(position);
        AppRun.idle(1000);
    }

    @Test
    public void historyShowsDailyAndProgressTabsEachWithItsFragment() {
        HistoryFragment history = openHistory(AppRun.start().get());
        TabLayout tabs = history.getView().findViewById(R.id.tabLayout);
        ViewPager pager = history.getView().findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(str(R.string.history_daily), tabs.getTabAt(0).getText().toString());
        assertEquals(str(R.string.history_progress), tabs.getTabAt(1).getText().toString());
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(pager.getCurrentItem()) instanceof DailyHistoryFragment);
        tabs.getTabAt(1).select();
        AppRun.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.getItem(1) instanceof ProgressFragment);
        // Both tab fragments have their views attached directly to the pager.
        assertSame(pager, tab(history, ProgressFragment.class).getView().getParent());
        assertSame(pager, tab(history, DailyHistoryFragment.class).getView().getParent());
    }

    @Test
    public void dailyTabCountsSessionsAndARowOpensDetailsThatShare() {
        // Worked example for row 0: pause 3725 s is 1 h 2 min 5 s, shown as 01:02:05, and work 125
        // s is shown as 00:02:05. Flags 1, 2, 1 give 2 complete and 1 not complete.
        record(3, 5, 2024, "9:5:3", 3725, 125, 3, 1);
        record(4, 5, 2024, "23:59:30", 70, 105, 1, 2);
        record(7, 6, 2024, "18:0:0", 0, 200, 3, 1);
        MainActivity main = AppRun.start().get();
        View daily = tab(openHistory(main), DailyHistoryFragment.class).getView();
        assertEquals(str(R.string.total_exercises) + " 3", text(daily, R.id.tvTotalExercises));
        assertEquals(str(R.string.complete_exercises) + " 2", text(daily, R.id.tvCompleteExercises));
        assertEquals(str(R.string.not_complete_exercises) + " 1", text(daily, R.id.tvNotCompleteExercises));
        // The newest date is shown as day/month/year.
        assertEquals(str(R.string.last_exercises) + " 7/6/2024", text(daily, R.id.tvLastExercises));
        assertEquals(View.GONE, daily.findViewById(R.id.tvNoHistory).getVisibility());
        ListView rows = daily.findViewById(R.id.listHistory);
        assertEquals(3, rows.getAdapter().getCount());
        // The rows are in recording order, so row 0 is the 3/5/2024 session, and exercise index 3
        // gives the title Plank.
        View row = rows.getChildAt(0);
        assertEquals("3", text(row, R.id.date));
        assertEquals("THG5", text(row, R.id.month));
        assertEquals("Plank", text(row, R.id.title));
        assertEquals("00:02:05", text(row, R.id.timeDo));
        assertEquals("01:02:05", text(row, R.id.timePause));

        // Row 1 is the 4/5 session, index 1 Crunches. Its end is start plus work only: 23:59:30
        // plus 105 s wraps past midnight to 00:01:15, and the 70 s pause is not added.
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        InformationHistoryActivity info = Robolectric.buildActivity(InformationHistoryActivity.class, open).setup().get();
        assertEquals("Crunches", text(info.getWindow().getDecorView(), R.id.titleEx));
        assertEquals(str(R.string.time) + ": 00:01:45", text(info.getWindow().getDecorView(), R.id.textTime));
        assertEquals(str(R.string.pause) + ": 00:01:10", text(info.getWindow().getDecorView(), R.id.textPause));
        assertEquals(str(R.string.start) + ": 23:59:30", text(info.getWindow().getDecorView(), R.id.textStart));
        assertEquals(str(R.string.finsh) + ": 00:01:15", text(info.getWindow().getDecorView(), R.id.textEnd));

        info.findViewById(R.id.btnGotoTimeLine).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the app_introduce string followed directly by the package name.
        assertEquals(str(R.string.app_introduce) + info.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.imgBack).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void progressTabDrawsAPairOfBarsPerSessionAndTheSpinnerFiltersThem() {
        // Each session draws a work bar and then a pause bar, labelled day/month, in recording
        // order.
        record(1, 1, 2023, "8:0:0", 30, 60, 0, 2);
        // 12/4/2023 and 12/3/2024 share the last session's day number or month number, not its date.
        record(12, 4, 2023, "8:0:0", 15, 70, 3, 1);
        record(20, 12, 2023, "8:0:0", 10, 100, 3, 1);
        record(12, 3, 2024, "8:0:0", 25, 90, 1, 2);
        record(5, 3, 2024, "8:0:0", 20, 80, 2, 2);
        record(10, 4, 2024, "8:0:0", 0, 120, 3, 1);
        record(12, 4, 2024, "8:0:0", 40, 150, 3, 1);
        record(12, 4, 2024, "20:0:0", 5, 50, 1, 2);
        HistoryFragment history = openHistory(AppRun.start().get());
        ((TabLayout) history.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppRun.idle(1000);
        View progress = tab(history, ProgressFragment.class).getView();
        ScrollBar chart = progress.findViewById(R.id.barchart);
        Spinner spinner = progress.findViewById(R.id.spinGroup);

        // The first draw starts BarAnimator: the bars grow in from nothing to their scaled heights.
        List<Float> heights = new ArrayList<>();
        // Index 12 is the work bar of the seventh session, the tallest at 150 s; on the first draw
        // it is still 0 because the animation has only just begun.
        assertEquals(Arrays.asList("1/1", "12/4", "20/12", "12/3", "5/3", "10/4", "12/4", "12/4"), drawChart(chart, heights));
        assertEquals(0f, heights.get(12), 0f);
        // After the animation has run, every bar is its value times one scale; the tallest bar,
        // 150, fixes that scale.
        AppRun.idle(1000);
        heights.clear();
        drawChart(chart, heights);
        float[] values = {60, 30, 70, 15, 100, 10, 90, 25, 80, 20, 120, 0, 150, 40, 50, 5};
        assertEquals(values.length, heights.size());
        float scale = heights.get(12) / 150;
        assertTrue(scale > 0);
        // Each bar must match its value to within half a pixel, e.g. the pause bar of 0 s must
        // draw at 0.
        for (int i = 0; i < values.length; i++) assertEquals(values[i] * scale, heights.get(i), 0.5f);

        // Eight sessions are wider than the screen: a drag scrolls them.
        long now = SystemClock.uptimeMillis();
        // A drag from x 250 to x 50 moves the content left, so the scroll offset becomes positive.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 50, 0));
        assertTrue(chart.getScrollX() > 0);

        // Traced from the data, option 1 keeps the last session's full date, 2 its month and year,
        // 3 its year, 4 flag 1 and 5 flag 2; option 0 keeps all sessions.
        String[][] expected = {
                {"1/1", "12/4", "20/12", "12/3", "5/3", "10/4", "12/4", "12/4"},
                {"12/4", "12/4"},
                {"10/4", "12/4", "12/4"},
                {"12/3", "5/3", "10/4", "12/4", "12/4"},
                {"12/4", "20/12", "10/4", "12/4"},
                {"1/1", "12/3", "5/3", "12/4"}};
        // Counting down means every selection differs from the current one, since a Spinner fires
        // no selection event when the position does not change; option 0 comes last, after 1.
        for (int option = 5; option >= 0; option--) {
            select(spinner, option);
            assertEquals(View.VISIBLE, chart.getVisibility());
            assertEquals(View.GONE, progress.findViewById(R.id.tvNoHistory).getVisibility());
            assertEquals(Arrays.asList(expected[option]), drawChart(chart, new ArrayList<Float>()));
        }
    }

    @Test
    public void noHistoryShowsOnBothTabsAndForAFilterThatMatchesNothing() {
        MainActivity main = AppRun.start().get();
        HistoryFragment history = openHistory(main);
        View daily = tab(history, DailyHistoryFragment.class).getView();
        assertEquals(View.VISIBLE, daily.findViewById(R.id.tvNoHistory).getVisibility());
        assertEquals(str(R.string.total_exercises) + " 0", text(daily, R.id.tvTotalExercises));
        assertEquals(str(R.string.complete_exercises) + " 0", text(daily, R.id.tvCompleteExercises));
        assertEquals(str(R.string.not_complete_exercises) + " 0", text(daily, R.id.tvNotCompleteExercises));
        // With no sessions, the last-exercise line shows only the no_history text, without a date.
        assertEquals(str(R.string.no_history), text(daily, R.id.tvLastExercises));
        assertEquals(0, ((ListView) daily.findViewById(R.id.listHistory)).getAdapter().getCount());
        View progress = tab(history, ProgressFragment.class).getView();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.tvNoHistory).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.barchart).getVisibility());

        // One completed session, History opened again: "not completed" finds nothing.
        record(2, 2, 2024, "7:0:0", 0, 90, 3, 1);
        AppRun.openFromDrawer(main, 1);
        progress = tab(openHistory(main), ProgressFragment.class).getView();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.barchart).getVisibility());
        // The only session has flag 1, so the flag 2 filter finds nothing: the chart hides and the
        // no-history text shows.
        select((Spinner) progress.findViewById(R.id.spinGroup), 5);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.tvNoHistory).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.barchart).getVisibility());
        // The flag 1 filter matches that session, so the chart returns.
        select((Spinner) progress.findViewById(R.id.spinGroup), 4);
        assertEquals(View.GONE, progress.findViewById(R.id.tvNoHistory).getVisibility());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.barchart).getVisibility());
    }
}
