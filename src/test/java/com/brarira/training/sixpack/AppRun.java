/*
 * Test helpers that bring the app up to MainActivity as a launch would, then move the main
 * looper's clock forward. start wires the service binding, builds SplashActivity, idles past its
 * hand-off and builds whatever it started, checking that it is MainActivity. openFromDrawer and
 * idle then act on that activity. All run on Robolectric's main looper, so the durations advance
 * virtual time and are not real waits.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.SplashActivity;
import com.brarira.training.sixpack.service.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Test helper: starts the app as the launcher does, from SplashActivity on to MainActivity. */
public final class AppRun {
    private AppRun() {
    }

    public static ActivityController<MainActivity> start() {
        // Robolectric does not start a bound service itself: hand it ScheduleService's binder, as the system would.
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from a separately set-up ScheduleService. Binding to that component
        // name then delivers it to the app.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                Robolectric.setupService(ScheduleService.class).onBind(null));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Two seconds of looper time must be enough for the splash to start MainActivity and
        // finish; otherwise the assertions below fail.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the tasks queued during setup so the returned activity has settled.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the drawer with the bar's menu icon and clicks the entry at the given position, as a user does. */
    public static void openFromDrawer(MainActivity main, int position) {
        main.findViewById(R.id.imgMenu).performClick();
        // The pauses let the drawer open, the list scroll and the chosen screen settle.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // click would fail without them.
        idle(500);
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        // Scrolling first makes sure the row at the position is bound, even far down the list.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(1000);
    }

    /** Runs the main looper on by the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
