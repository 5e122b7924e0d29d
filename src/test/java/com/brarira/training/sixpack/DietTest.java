/*
 * Walks the diet screens from Home: the diet home, the guide, both meal plans and all nine meal
 * detail pages. Each one is reached by clicking its button and building the activity that the
 * click asked to start. Every detail page is closed again with its back arrow. Meal types 1 to 5
 * come from the first plan and 6 to 9 from the second, and no two meals may share a subtitle.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarira.training.sixpack.mainscreen.DietActivity;
import com.brarira.training.sixpack.mainscreen.DietActivityDetail;
import com.brarira.training.sixpack.mainscreen.DietActivityFirst;
import com.brarira.training.sixpack.mainscreen.DietActivityGuide;
import com.brarira.training.sixpack.mainscreen.DietActivitySecond;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Home's Diet button, the diet home, the guide, both meal plans and every meal's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DietTest {

    /** Clicks the view and opens the activity it started, checking its class. */
    private static Activity follow(Activity from, int id, Class<? extends Activity> expected) {
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the shadow and a fresh activity is built from it; if the click started nothing,
        // intent is null and this throws.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Every screen here closes through the same back arrow id, and the click must call finish().
     */
    private static void back(Activity activity) {
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dietPagesOpenEveryMealAndClose() {
        Activity main = AppRun.start().get();
        Activity diet = follow(main, R.id.buttonCuttingDiet, DietActivity.class);
        // The guide is opened and closed right away; the diet home stays open to launch the two
        // plans.
        back(follow(diet, R.id.buttonDiet1, DietActivityGuide.class));

        Activity first = follow(diet, R.id.buttonDiet2, DietActivityFirst.class);
        Activity second = follow(diet, R.id.buttonDiet3, DietActivitySecond.class);
        // The first plan's five rows start with buttonDay and the second's four start with
        // buttonDay1, e.g. type 6 maps to secondRows[0] and type 5 to firstRows[4].
        int[] firstRows = {R.id.buttonDay, R.id.buttonDay1, R.id.buttonDay2, R.id.buttonDay3, R.id.buttonDay4};
        int[] secondRows = {R.id.buttonDay1, R.id.buttonDay2, R.id.buttonDay3, R.id.buttonDay4};
        Set<String> meals = new HashSet<>();
        for (int type = 1; type <= 9; type++) {
            Activity list = type <= 5 ? first : second;
            Activity detail = follow(list, type <= 5 ? firstRows[type - 1] : secondRows[type - 6], DietActivityDetail.class);
            // The detail page is told which meal to show only through the "type" extra; the
            // default 0 would fail this check.
            assertEquals(type, detail.getIntent().getIntExtra("type", 0));
            String heading = ((TextView) detail.findViewById(R.id.titleBar)).getText().toString();
            assertFalse(heading.isEmpty());
            assertEquals(heading, ((TextView) detail.findViewById(R.id.titleFood)).getText().toString());
            assertNotNull(((ImageView) detail.findViewById(R.id.image)).getDrawable());
            String subtitle = ((TextView) detail.findViewById(R.id.subtitleFood)).getText().toString();
            assertFalse(((TextView) detail.findViewById(R.id.content)).getText().toString().isEmpty());
            // HashSet.add returns false for a subtitle already seen, so two rows opening the same
            // meal fail here.
            assertTrue(meals.add(subtitle));
            back(detail);
        }
        // Both plans and the diet home stayed open through the loop and are closed last, each
        // through its own back arrow.
        back(first);
        back(second);
        back(diet);
    }
}
