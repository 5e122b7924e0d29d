/*
 * Robolectric tests that drive the BMI and body-fat screens through their real views: typing into
 * fields, picking units in the spinners and tapping the sex icons. They then read the shown
 * labels, the table rows and what the wave view draws. Each test starts the app through AppRun and
 * opens a screen from the drawer, so every check runs after the real listeners and an AppRun.idle.
 * Reopening a screen from another drawer entry checks that values and units are restored. The last
 * test reads the string and colour arrays directly and checks they have the shapes the calculators
 * index into.
 */
package com.brarira.training.sixpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.custom.WaveLoadingView;
import com.brarira.training.sixpack.mainscreen.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** The BMI and body-fat calculators (drawer positions 3 and 4), driven through their real views. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {
    /**
     * Set by each test before any helper is used; all the helpers read views from it.
     */
    private MainActivity main;

    /** Opens the drawer with the menu icon and taps the item at the given position. */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's listeners, and the idle lets any posted work run before the next
     * check.
     */
    private void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
        AppRun.idle(100);
    }

    /**
     * The selection callback is posted, so the looper must run before the screen shows the new
     * unit.
     */
    private void pick(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        AppRun.idle(300);
    }

    private int infoColor() {
        return ((TextView) main.findViewById(R.id.textInforCurent)).getCurrentTextColor();
    }

    /** The table row at a position: its label and its value. */
    private String row(int listId, int position) {
        AppRun.idle(100);
        // The row must be laid out, because a row off screen gives a null holder.
        View row = ((RecyclerView) main.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.inforBMI)).getText() + " " + ((TextView) row.findViewById(R.id.valueBMI)).getText();
    }

    /** Draws the wave view and returns its centre, top and bottom titles, its wave colour and its fill in percent. */
    private String wave() {
        WaveLoadingView view = main.findViewById(R.id.waveLoadingView);
        // Drawing into an offscreen bitmap makes ShadowCanvas record the calls in order. Circle 0
        // is the pale disc, path 0 is the water, and text events 0 to 2 are the centre, top and
        // bottom titles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(0);
        // The first point of the water path is its moveTo, at the water level on the circle's left
        // edge.
        float level = shadowOf(drawn.getDrawnPath(0)).getPoints().get(0).getY();
        // Inverts the view's level formula: (bottom - level) / (2 * radius) * 100. Example: centre
        // 100, radius 80, level 140 gives 40 * 50 / 80 = 25.
        long fill = Math.round((circle.centerY + circle.radius - level) * 50 / circle.radius);
        // The mask drops the alpha, which the view changes between draws, and leaves six hex
        // digits of colour to compare.
        return drawn.getDrawnTextEvent(0).text + "|" + drawn.getDrawnTextEvent(1).text + "|" + drawn.getDrawnTextEvent(2).text
                + "|" + Integer.toHexString(drawn.getDrawnPathPaint(0).getColor() & 0xFFFFFF) + "|" + fill;
    }

    @Test
    public void bmiShowsBandRangeAndTableAndKeepsValues() {
        main = AppRun.start().get();
        AppRun.openFromDrawer(main, 3);
        assertEquals("BMI calculator", text(R.id.title_actionbar));
        // Defaults: 18 years, male, 60 kg, 170 cm: BMI 20.76 in the 17.3-24.9 band of the age-18 table, 45 % up it.
        assertEquals("20.8|24.9|17.3|43a047|45", wave());
        assertEquals("Normal", text(R.id.textInforCurent));
        assertEquals(0xFF43A047, infoColor());
        // This is the weight above the current band's lower bound: 60 kg minus 17.3 × 1.7², about
        // 50.0 kg, gives +10.0.
        assertEquals("+10.0 kg", text(R.id.textValueCurentThan));
        assertEquals("50.0 - 72.0 kg", text(R.id.textWeightNormal));
        assertEquals("Thinness < 17.3", row(R.id.listInfoBMI, 0));
        assertEquals("Obese > 29.2", row(R.id.listInfoBMI, 3));

        // A trailing decimal point leaves the last result standing; the whole number then counts.
        type(R.id.editTextWeight, "90.");
        assertEquals("Normal", text(R.id.textInforCurent));
        type(R.id.editTextWeight, "90");
        assertEquals("Obese", text(R.id.textInforCurent));
        type(R.id.editTextAge, "30");
        // At 30 the adult table applies. 90 / 1.7² = 31.14 falls in the 30-35 band about 22 % of
        // the way up, and 90 kg minus 30 × 1.7² = 86.7 kg gives +3.3.
        assertEquals("31.1|35|30|fb8c00|22", wave());
        assertEquals("Obese class I", text(R.id.textInforCurent));
        assertEquals("+3.3 kg", text(R.id.textValueCurentThan));
        // The adult table has eight rows, against four for the per-age tables.
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.listInfoBMI)).getAdapter().getItemCount());

        // In pounds the field and every weight are rewritten.
        pick(R.id.listWeightWise, 1);
        // 90 kg is 198.4 lb, and the +3.3 kg gain becomes +7.3 lb.
        assertEquals("198.4", text(R.id.editTextWeight));
        assertEquals("+7.3 lb", text(R.id.textValueCurentThan));
        assertEquals("117.9 - 159.3 lb", text(R.id.textWeightNormal));

        // Below 7 no table applies: the labels say so, the gain is blank and the wave's top title
        // is empty.
        type(R.id.editTextAge, "5");
        assertEquals("Not for under 7", text(R.id.textInforCurent));
        assertEquals("Not for under 7", text(R.id.textWeightNormal));
        assertEquals("", text(R.id.textValueCurentThan));
        assertTrue(wave().startsWith("Not for under 7||"));

        // Reopened, the screen comes back with the stored values and unit.
        AppRun.openFromDrawer(main, 1);
        AppRun.openFromDrawer(main, 3);
        assertEquals("198.4", text(R.id.editTextWeight));
        assertEquals("5", text(R.id.editTextAge));
        // Age 30 again gives the earlier result in pounds, so the unit was restored along with the
        // values.
        type(R.id.editTextAge, "30");
        assertEquals("Obese class I", text(R.id.textInforCurent));
        assertEquals("+7.3 lb", text(R.id.textValueCurentThan));
    }

    @Test
    public void bmiConvertsUnitsAndUsesTheTableOfTheSex() {
        main = AppRun.start().get();
        AppRun.openFromDrawer(main, 3);
        // Height unit 2 is inches, so 170 cm shows as 66.9. Weight unit 2 is stones, so 60 kg
        // shows as 9.4.
        pick(R.id.listHeightWise, 2);
        assertEquals("66.9", text(R.id.editTextHeight));
        type(R.id.editTextHeight, "70");
        pick(R.id.listWeightWise, 2);
        assertEquals("9.4", text(R.id.editTextWeight));
        type(R.id.editTextWeight, "11");
        // 11 st = 69.85 kg, 70 in = 177.8 cm: BMI 22.1.
        assertTrue(wave().startsWith("22.1|"));
        // The age-18 band 17.3-24.9 at 1.778 m spans 54.7 to 78.7 kg, which is 8.6 to 12.4 st.
        assertEquals("8.6 - 12.4 st", text(R.id.textWeightNormal));
        pick(R.id.listWeightWise, 0);
        // 11 st is 69.85 kg, shown as 69.9. Height unit 1 is feet, so 177.8 cm shows as 5.8.
        assertEquals("69.9", text(R.id.editTextWeight));
        pick(R.id.listHeightWise, 0);
        assertEquals("177.8", text(R.id.editTextHeight));
        pick(R.id.listHeightWise, 1);
        assertEquals("5.8", text(R.id.editTextHeight));

        main.findViewById(R.id.imgSexWomen).performClick();
        // Women at 18 use their own table, where Normal is 16.4-24.8. At 1.778 m that band spans
        // 51.8 to 78.4 kg.
        assertEquals("Normal 16.4-24.8", row(R.id.listInfoBMI, 1));
        assertEquals("51.8 - 78.4 kg", text(R.id.textWeightNormal));
    }

    @Test
    public void bodyFatFollowsTheFormulaAndTheTableOfAgeAndSex() {
        main = AppRun.start().get();
        AppRun.openFromDrawer(main, 4);
        assertEquals("Body fat", text(R.id.title_actionbar));
        View hipRow = main.findViewById(R.id.linearHip);
        // The hip row applies only to women and stays hidden for men.
        assertEquals(View.GONE, hipRow.getVisibility());
        // Men: 86.01 log10(65 - 35) - 70.041 log10(170) + 30.3 = 1.1 %, under the age-18 table's 10 %.
        assertEquals("1.1%|10 %||42a5f5|50", wave());
        // The first band has no lower bound, so the bottom title is empty and the fill shows as
        // half.
        assertEquals("Underfat", text(R.id.textInforCurent));
        assertEquals("Underfat < 10 %", row(R.id.listInfoBMR, 0));
        type(R.id.editTextWaist, "85");
        // Waist 85 gives 86.01 log10(50) - 70.041 log10(170) + 30.3 = 20.2 %, just above the
        // bottom of the 20-24 Overfat band.
        assertEquals("20.2%|24 %|20 %|fb8c00|5", wave());
        assertEquals("Overfat", text(R.id.textInforCurent));
        assertEquals(0xFFFB8C00, infoColor());

        // Women add the hip: 163.205 log10(85 + 80 - 35) - 97.684 log10(170) - 104.912 = 22.2 %.
        main.findViewById(R.id.imgSexWomen).performClick();
        assertEquals(View.VISIBLE, hipRow.getVisibility());
        assertEquals("Healthy", text(R.id.textInforCurent));
        assertEquals("Healthy 16-30 %", row(R.id.listInfoBMR, 1));
        // As on the BMI screen, a trailing decimal point leaves the previous result standing.
        type(R.id.editTextHip, "110.");
        assertEquals("Healthy", text(R.id.textInforCurent));
        type(R.id.editTextHip, "110");
        // Hip 110 gives 163.205 log10(85 + 110 - 35) - 97.684 log10(170) - 104.912 = 36.9 %.
        assertTrue(wave().startsWith("36.9%|"));
        assertEquals("Obese", text(R.id.textInforCurent));
        type(R.id.editTextAge, "30");
        // At 30 the same 36.9 % falls in the adult table's Overfat band.
        assertEquals("Overfat", text(R.id.textInforCurent));
        type(R.id.editTextAge, "6");
        assertTrue(wave().startsWith("Not for under 7||"));
        assertEquals("Not for under 7", text(R.id.textInforCurent));
        type(R.id.editTextAge, "30");

        // Waist in feet: 3 ft = 91.44 cm.
        pick(R.id.listWaistWise, 1);
        // Waist unit 1 is feet, so 85 cm shows as 2.8.
        assertEquals("2.8", text(R.id.editTextWaist));
        type(R.id.editTextWaist, "3");
        // Snapshot of the drawn result, compared after reopening to show that values and units
        // restore to the same outcome.
        String shown = wave();
        AppRun.openFromDrawer(main, 1);
        AppRun.openFromDrawer(main, 4);
        // The waist is restored in its chosen unit, so the field reads 3.0 and not centimetres.
        assertEquals("3.0", text(R.id.editTextWaist));
        assertEquals("110.0", text(R.id.editTextHip));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearHip).getVisibility());
        assertEquals(shown, wave());
    }

    /** Under a decimal-comma locale the fields take the comma, typed or written by a unit spinner. */
    @Test
    @Config(qualifiers = "de")
    public void calculatorsReadDecimalCommas() {
        main = AppRun.start().get();
        AppRun.openFromDrawer(main, 3);
        // Comma input parses: 90.5 kg at 180.5 cm gives BMI 27.8, shown with a comma.
        type(R.id.editTextWeight, "90,5");
        type(R.id.editTextHeight, "180,5");
        assertEquals("27,8", wave().split("\\|")[0]);
        pick(R.id.listHeightWise, 2);
        // The spinner writes 180.5 cm as 71.06 in, with a comma. 71.15 in is 180.7 cm, which gives
        // 27.7.
        assertEquals("71,1", text(R.id.editTextHeight));
        type(R.id.editTextHeight, "71,15");
        assertEquals("27,7", wave().split("\\|")[0]);
        AppRun.openFromDrawer(main, 4);
        pick(R.id.listWaistWise, 2);
        // Waist unit 2 is inches, so the default 65 cm shows as 25,6. Then 33,5 in (85.1 cm) with
        // the 180.7 cm height typed on the BMI screen gives 18,4 %.
        assertEquals("25,6", text(R.id.editTextWaist));
        type(R.id.editTextWaist, "33,5");
        assertEquals("18,4%", wave().split("\\|")[0]);
    }

    /** Every table holds as many entries as its colours and labels, an open bound at each end and
     *  adjoining "a-b" bands between, with BMI's normal band where the code looks for it (index 1 of
     *  4, 3 of 8) and body-fat bands at least 1 wide (the fill divides by the truncated width). */
    @Test
    public void tablesHaveTheShapesTheCodeReads() {
        Resources res = AppRun.start().get().getResources();
        List<String> tables = new ArrayList<>(Arrays.asList("bmi_than_19", "bmr_men_7", "bmr_men_8", "bmr_men_9",
                "bmr_men_10", "bmr_men_11_13", "bmr_men_14_16", "bmr_men_17", "bmr_men_18", "bmr_men_19",
                "bmr_men_20_39", "bmr_men_40_59", "bmr_men_60", "bmr_women_7", "bmr_women_8", "bmr_women_9",
                "bmr_women_10_12", "bmr_women_13", "bmr_women_14", "bmr_women_15", "bmr_women_16_18",
                "bmr_women_19", "bmr_women_20_39", "bmr_women_40_59", "bmr_women_60"));
        for (int age = 7; age <= 18; age++) {
            tables.add("bmi_man_" + age);
            tables.add("bmi_women_" + age);
        }
        for (String name : tables) {
            // Adult BMI has its own label and colour arrays, the per-age BMI tables share the
            // under-19 ones, and all body-fat tables share the bmr ones.
            String kind = name.startsWith("bmr") ? "bmr" : name.equals("bmi_than_19") ? name : "bmi_less_19";
            String[] values = array(res, "value_" + name);
            String[] infos = array(res, "list_infor_" + kind);
            // The colour array's length sets the row count that the values and labels must match.
            int n = res.getIntArray(res.getIdentifier("list_color_" + kind, "array", RuntimeEnvironment.getApplication().getPackageName())).length;
            assertEquals(name, n, values.length);
            assertEquals(name, n, infos.length);
            // Entry 0 is the open lower bound and must equal the low end of the first band.
            assertEquals(name, values[0], values[1].split("-")[0]);
            for (int i = 1; i < n - 1; i++) {
                String[] band = values[i].split("-");
                // Each band's top must equal the next entry's low end. The last entry has no
                // hyphen, so it is compared whole as the open upper bound.
                assertEquals(name, values[i + 1].split("-")[0], band[1]);
                assertTrue(name, Float.valueOf(band[1]) > Float.valueOf(band[0]));
                assertTrue(name, !kind.equals("bmr") || (int) (Double.valueOf(band[1]) - Float.valueOf(band[0])) >= 1);
            }
            // For BMI, four rows means the per-age layout with Normal at 1; otherwise it is the
            // eight-row adult layout with Normal at 3.
            assertTrue(name, kind.equals("bmr") || infos[n == 4 ? 1 : 3].equals("Normal"));
        }
    }

    private static String[] array(Resources res, String name) {
        return res.getStringArray(res.getIdentifier(name, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }
}
