/*
 * Drives the main screen's navigation drawer and menu icon the way a user does and checks which
 * fragment ends up in contentMain. Drawer slides and view animations run only while frames are
 * drawn, so frames draws the window ten times with main-looper idles in between, and drawerOpen
 * always does this before it reads the drawer state. openFromDrawer opens the drawer with the menu
 * icon, scrolls the entry into view and clicks it. HomeTest and PlanTest reuse shown, frames and
 * openFromDrawer.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.fragment.BmiFragment;
import com.brarira.training.sixpack.fragment.BodyFatFragment;
import com.brarira.training.sixpack.fragment.HistoryFragment;
import com.brarira.training.sixpack.fragment.HomeFragment;
import com.brarira.training.sixpack.fragment.PlanFragment;
import com.brarira.training.sixpack.fragment.RemoveAdsFragment;
import com.brarira.training.sixpack.fragment.SettingFragment;
import com.brarira.training.sixpack.fragment.TimeLineFragment;
import com.brarira.training.sixpack.fragment.TimeLineFragmentAdmin;
import com.brarira.training.sixpack.fragment.ViewPagerFragment;
import com.brarira.training.sixpack.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static Fragment shown(MainActivity main) {
        // contentMain is the container the screens replace each other in, so this is the screen
        // currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentMain);
    }

    /** Draws the window frame by frame for a second, as a device does, so slides and view animations end. */
    static void frames(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // Ten frames with a 100 ms idle after each add up to one second of drawing.
        for (int i = 0; i < 10; i++) {
            // Each frame is drawn into a new bitmap the size of the decor view, so the window must
            // already be laid out.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            AppRun.idle(100);
        }
    }

    static boolean drawerOpen(MainActivity main) {
        // Drawing frames first lets an open or close animation finish, otherwise the drawer state
        // is read mid-slide.
        frames(main);
        return ((DrawerLayout) main.findViewById(R.id.material_drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /** Opens the drawer with the menu icon and clicks the entry at the drawer position, as a user does. */
    static void openFromDrawer(MainActivity main, int position) {
        main.findViewById(R.id.imgMenu).performClick();
        assertTrue(drawerOpen(main));
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        // RecyclerView only keeps holders for rows it has laid out, so without scrolling first,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        AppRun.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle(1000);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndTheBarFollows() {
        MainActivity main = AppRun.start().get();
        TextView title = main.findViewById(R.id.title_actionbar);
        // Each entry is a drawer position, the fragment class it should show and the expected
        // title resource. 0 means no title check, and Home comes last so the logo check after the
        // loop runs on Home.
        Object[][] entries = {{2, PlanFragment.class, R.string.plan}, {3, BmiFragment.class, R.string.bmi},
                {4, BodyFatFragment.class, R.string.menu_fat}, {5, TimeLineFragment.class, R.string.time_line},
                {7, HistoryFragment.class, R.string.history}, {8, SettingFragment.class, R.string.settings},
                {9, RemoveAdsFragment.class, R.string.remove_advertising},
                {10, TimeLineFragmentAdmin.class, R.string.time_line}, {1, HomeFragment.class, 0}};
        for (Object[] entry : entries) {
            openFromDrawer(main, (Integer) entry[0]);
            assertEquals(entry[1], shown(main).getClass());
            // Being attached shows the fragment's view really went into the window, not only into
            // the fragment manager.
            assertTrue(shown(main).getView().isAttachedToWindow());
            // Choosing an entry must also close the drawer.
            assertFalse(drawerOpen(main));
            if ((Integer) entry[2] != 0) {
                assertEquals(main.getString((Integer) entry[2]), title.getText().toString());
            }
        }
        // Home shows the logo instead of a title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_app_logo).getVisibility());
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void menuIconTogglesDrawerAndActsAsBackOnTheDayScreen() {
        MainActivity main = AppRun.start().get();
        View menu = main.findViewById(R.id.imgMenu);
        // First click opens the drawer, second click closes it.
        menu.performClick();
        assertTrue(drawerOpen(main));
        menu.performClick();
        assertFalse(drawerOpen(main));

        main.findViewById(R.id.buttonDay).performClick();
        AppRun.idle(1000);
        assertEquals(ViewPagerFragment.class, shown(main).getClass());
        // The start-workout control appears only on the day screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.startWorkout).getVisibility());
        // On the day screen the menu icon goes back to Home instead of opening the drawer.
        menu.performClick();
        frames(main);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals("1/30", ((TextView) main.findViewById(R.id.textViewCurrentDay)).getText().toString());
        assertFalse(drawerOpen(main));
        // Back on Home the start-workout control is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.startWorkout).getVisibility());
    }
}
