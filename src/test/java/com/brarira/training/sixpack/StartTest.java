/*
 * Starts the app with fresh preferences and checks that MainActivity shows HomeFragment with day 1
 * of 30.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brarira.training.sixpack.fragment.HomeFragment;
import com.brarira.training.sixpack.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainActivityOnHomeAtDayOne() {
        MainActivity main = AppRun.start().get();
        assertEquals(HomeFragment.class.getName(),
                main.getSupportFragmentManager().findFragmentById(R.id.contentMain).getClass().getName());
        assertEquals("1/30", ((TextView) main.findViewById(R.id.textViewCurrentDay)).getText().toString());
    }
}
