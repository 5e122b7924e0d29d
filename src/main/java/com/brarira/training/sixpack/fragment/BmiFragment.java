/*
 * Calculates body-mass index from a weight, height, age and sex that the user edits, and shows the
 * result with a healthy-weight range and the BMI category it falls in. All inputs are kept as
 * fields and saved to PreferenceHelper as they change, so they survive restarts. Weight and height
 * are each held in three units, with kilograms and centimetres as the base for every calculation.
 * Each edit, sex tap or weight-unit change ends in updateResults, which picks age- and
 * sex-specific tables from resources and redraws the wave view, list and texts. One flag is shared
 * by both unit spinners and both number watchers, so that a field rewritten by a spinner is not
 * parsed back in as if the user had typed it.
 */
package com.brarira.training.sixpack.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.SixPackApp;
import com.brarira.training.sixpack.adapter.InforBMIAdapter;
import com.brarira.training.sixpack.custom.WaveLoadingView;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;

public class BmiFragment extends Fragment {
    /**
     * Inflated once in onCreate and handed back by every onCreateView, so the view objects and the
     * listeners on them outlive a view teardown.
     */
    private View rootView;
    /**
     * Kilograms and centimetres drive the BMI and range math; the pound, stone, foot and inch
     * fields mirror them for display and storage.
     */
    private float weightKg;
    private float weightPound;
    private float weightStone;
    private float heightCm;
    private float heightFt;
    private float heightInch;
    private int age;
    private boolean male;

    /**
     * Holds the selected unit as a preference key such as "WEIGHT_KG", which is also the key under
     * which that unit's value is stored.
     */
    private String weightUnit;
    private String heightUnit;

    private WaveLoadingView waveView;
    private RecyclerView infoList;
    private Spinner weightSpinner;
    private Spinner heightSpinner;
    private EditText ageInput;
    private EditText weightInput;
    private EditText heightInput;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView weightNormalText;
    private TextView infoText;
    private TextView valueText;
    private InforBMIAdapter adapter;
    /**
     * Parallel per-category tables: colors and infoTexts are read at index i while looping over
     * rangeValues, so they need at least as many entries as rangeValues.
     */
    private int[] colors;
    private String[] infoTexts;
    private String[] rangeValues;

    /**
     * Pattern "0.0" rounds to one decimal, and its separator follows the default locale, so the
     * text it produces can contain a comma.
     */
    private DecimalFormat decimalFormat;
    // Set to false when a spinner rewrites an input; the next text change is then ignored once.
    private boolean skipTextEvents = true;

    /**
     * Every key has a default, so a first run starts from 60 kg, 170 cm, age 18, male, kilograms
     * and centimetres.
     */
    private void loadPreferences() {
        weightKg = PreferenceHelper.getFloat("WEIGHT_KG", 60.0F);
        // The unit defaults are 60 kg and 170 cm converted with the same factors used below: 60 ×
        // 2.2045856 = 132.275 lb and 60 × 0.15747288 = 9.448 st.
        weightPound = PreferenceHelper.getFloat("WEIGHT_POUND", 132.27513F);
        weightStone = PreferenceHelper.getFloat("WEIGHT_STONE", 9.448373F);
        heightCm = PreferenceHelper.getFloat("HEIGHT_CM", 170.0F);
        // 170 × 0.0328084 = 5.577 ft and 170 × 0.39370078 = 66.929 in.
        heightFt = PreferenceHelper.getFloat("HEIGHT_FT", 5.5774283F);
        heightInch = PreferenceHelper.getFloat("HEIGHT_INCH", 66.92913F);
        age = PreferenceHelper.getInt("AGE", 18);
        male = PreferenceHelper.getBoolean("SEX", true);
        weightUnit = PreferenceHelper.getString("TYPE_WEIGHT", "WEIGHT_KG");
        heightUnit = PreferenceHelper.getString("TYPE_HEIGHT", "HEIGHT_CM");
        decimalFormat = new DecimalFormat("0.0");
    }

    /**
     * Rebuilds the whole result display from its arguments plus weightUnit, and must run after
     * onViewCreated has looked up the views. Everything it sets depends only on those inputs, so
     * any caller can run it again at any time.
     */
    private void updateResults(boolean male, float weightKg, float heightCm, int age) {
        // Three age bands: over 18 uses the adult tables, 7 to 18 the child tables, and under 7
        // gets empty arrays. Empty arrays make the range and category block at the end skip
        // entirely.
        if (age > 18) {
            colors = getResources().getIntArray(R.array.list_color_bmi_than_19);
            infoTexts = getResources().getStringArray(R.array.list_infor_bmi_than_19);
        }
        else {
            if (age < 7) {
                colors = new int[0];
                infoTexts = new String[0];
            } else {
                colors = getResources().getIntArray(R.array.list_color_bmi_less_19);
                infoTexts = getResources().getStringArray(R.array.list_infor_bmi_less_19);
            }
        }
        // Ages 7 to 18 each get their own sex-specific range table, and every age over 18 shares
        // one table. Under 7, rangeValues keeps whatever an earlier call set; it is not displayed,
        // because colors is empty.
        if (male) {
            switch (age) {
                case 7:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_7);
                    break;
                case 8:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_8);
                    break;
                case 9:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_9);
                    break;
                case 10:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_10);
                    break;
                case 11:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_11);
                    break;
                case 12:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_12);
                    break;
                case 13:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_13);
                    break;
                case 14:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_14);
                    break;
                case 15:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_15);
                    break;
                case 16:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_16);
                    break;
                case 17:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_17);
                    break;
                case 18:
                    rangeValues = getResources().getStringArray(R.array.value_bmi_man_18);
                    break;
                default:
                    if (age > 18) {
                        rangeValues = getResources().getStringArray(R.array.value_bmi_than_19);
                    } else {
                        if (age < 7) {
                            infoTexts = new String[0];
                        }
                    }
                    break;
            }
        } else {
            if (!male) {
                switch (age) {
                    case 7:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_7);
                        break;
                    case 8:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_8);
                        break;
                    case 9:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_9);
                        break;
                    case 10:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_10);
                        break;
                    case 11:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_11);
                        break;
                    case 12:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_12);
                        break;
                    case 13:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_13);
                        break;
                    case 14:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_14);
                        break;
                    case 15:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_15);
                        break;
                    case 16:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_16);
                        break;
                    case 17:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_17);
                        break;
                    case 18:
                        rangeValues = getResources().getStringArray(R.array.value_bmi_women_18);
                        break;
                    default:
                        if (age > 18) {
                            rangeValues = getResources().getStringArray(R.array.value_bmi_than_19);
                        } else {
                            if (age < 7) {
                                infoTexts = new String[0];
                            }
                        }
                        break;
                }
            }
        }
        // A fresh adapter is made on every call, so the list always shows the tables just chosen.
        adapter = new InforBMIAdapter(getContext(), colors, infoTexts, rangeValues);
        infoList.setAdapter(adapter);

        // BMI = kg / m², with centimetres squared scaled by 10000. For 60 kg and 170 cm: 600000 /
        // 28900 = 20.76. A height of 0 does not throw in float math; it gives Infinity, or NaN
        // when the weight is also 0.
        float bmi = (weightKg * 10000.0F) / (heightCm * heightCm);
        // Under 7 the BMI is not shown, and all three texts read "no support" with a smaller
        // title.
        if (age > 6) {
            waveView.setCenterTitle(decimalFormat.format(bmi));
            waveView.setCenterTitleSize(30f);
        } else {
            waveView.setCenterTitle(getResources().getString(R.string.no_support));
            weightNormalText.setText(getResources().getString(R.string.no_support));
            infoText.setText(getResources().getString(R.string.no_support));
            valueText.setText("");
            waveView.setCenterTitleSize(15f);
            waveView.setTopTitle("");
            waveView.setTopTitle("");
            waveView.setBottomTitle("");
        }
        // The healthy range comes from a fixed index of rangeValues: index 1 when there are four
        // colors, index 3 when there are eight. Any other count leaves weightNormalText as it was.
        if (colors.length > 0) {
            if (colors.length == 4) {
                String range[] = rangeValues[1].split("-");
                // The band's BMI bounds are turned back into weights for this height. For a band
                // such as "18.5-24.9" at 170 cm this gives 18.5 × 2.89 = 53.5 kg and 24.9 × 2.89 =
                // 72.0 kg.
                float minWeight = Float.valueOf(range[0]) * heightCm * heightCm / 10000.0F;
                float maxWeight = Float.valueOf(range[1]) * heightCm * heightCm / 10000.0F;
                // The weights are computed in kilograms and only converted for display, using the
                // same factors as the input watchers. Pound and stone results are not stored.
                if (weightUnit.equals("WEIGHT_KG")) {
                    weightNormalText.setText(decimalFormat.format(minWeight) + " - " + decimalFormat.format(maxWeight) + " kg");
                } else {
                    if (weightUnit.equals("WEIGHT_POUND")) {
                        weightNormalText.setText(decimalFormat.format(minWeight * 2.2045856f) + " - " + decimalFormat.format(maxWeight * 2.2045856f) + " lb");
                    } else {
                        if (weightUnit.equals("WEIGHT_STONE")) {
                            weightNormalText.setText(decimalFormat.format(minWeight * 0.15747288f) + " - " + decimalFormat.format(maxWeight * 0.15747288f) + " st");
                        }
                    }
                }
            } else {
                if (colors.length == 8) {
                    String range[] = rangeValues[3].split("-");
                    float minWeight = Float.valueOf(range[0]) * heightCm * heightCm / 10000.0F;
                    float maxWeight = Float.valueOf(range[1]) * heightCm * heightCm / 10000.0F;
                    if (weightUnit.equals("WEIGHT_KG")) {
                        weightNormalText.setText(decimalFormat.format(minWeight) + " - " + decimalFormat.format(maxWeight) + " kg");
                    } else {
                        if (weightUnit.equals("WEIGHT_POUND")) {
                            weightNormalText.setText(decimalFormat.format(minWeight * 2.2045856f) + " - " + decimalFormat.format(maxWeight * 2.2045856f) + " lb");
                        } else {
                            if (weightUnit.equals("WEIGHT_STONE")) {
                                weightNormalText.setText(decimalFormat.format(minWeight * 0.15747288f) + " - " + decimalFormat.format(maxWeight * 0.15747288f) + " st");
                            }
                        }
                    }
                }
            }

            // Each range string is either one bound or "low-high". There is no break, so when more
            // than one entry matches, the last match sets the display. A BMI exactly on a bound
            // fails both strict comparisons for that entry.
            for (int i = 0; i < rangeValues.length; i++) {
                String range[] = rangeValues[i].split("-");
                // A single bound at index 0 is the top of the lowest category and matches BMIs
                // below it. A single bound at any later index is the bottom of an open-ended top
                // category and matches BMIs above it.
                if (range.length == 1) {
                    if (bmi > Float.valueOf(range[0]) && i != 0) {
                        waveView.setTopTitle("");
                        waveView.setBottomTitle(range[0]);
                        waveView.setWaveColor(colors[i]);
                        waveView.setProgressValue(50);
                        // weightOver is the weight at the bound, so the text shows how far the
                        // current weight is above that bound.
                        float weightOver = Float.valueOf(range[0]) * heightCm * heightCm / 10000.0F;
                        infoText.setText(infoTexts[i]);
                        infoText.setTextColor(colors[i]);
                        if (weightUnit.equals("WEIGHT_KG")) {
                            valueText.setText("+" + decimalFormat.format(weightKg - weightOver) + " kg");
                        } else {
                            if (weightUnit.equals("WEIGHT_POUND")) {
                                valueText.setText("+" + decimalFormat.format((weightKg - weightOver) * 2.2045856f) + " lb");
                            } else {
                                if (weightUnit.equals("WEIGHT_STONE")) {
                                    valueText.setText("+" + decimalFormat.format((weightKg - weightOver) * 0.15747288f) + " st");
                                }
                            }
                        }
                        valueText.setTextColor(colors[i]);
                    } else {
                        // Here the weight is below the bound, so the difference is negative and
                        // carries no "+". For example, 50 kg at 170 cm gives BMI 17.3 under
                        // "18.5", and 50 − 53.465 shows as "-3.5 kg".
                        if (bmi < Float.valueOf(range[0]) && i == 0) {
                            waveView.setTopTitle(range[0]);
                            waveView.setBottomTitle("");
                            waveView.setWaveColor(colors[i]);
                            // Open-ended categories have no width to place the BMI in, so the wave
                            // is simply half full.
                            waveView.setProgressValue(50);
                            float weightOver = Float.valueOf(range[0]) * heightCm * heightCm / 10000.0F;
                            infoText.setText(infoTexts[i]);
                            infoText.setTextColor(colors[i]);
                            if (weightUnit.equals("WEIGHT_KG")) {
                                valueText.setText(decimalFormat.format(weightKg - weightOver) + " kg");
                            } else {
                                if (weightUnit.equals("WEIGHT_POUND")) {
                                    valueText.setText(decimalFormat.format((weightKg - weightOver) * 2.2045856f) + " lb");
                                } else {
                                    if (weightUnit.equals("WEIGHT_STONE")) {
                                        valueText.setText(decimalFormat.format((weightKg - weightOver) * 0.15747288f) + " st");
                                    }
                                }
                            }
                            valueText.setTextColor(colors[i]);
                        }
                    }
                } else {
                    // For a closed band, the text shows the weight above the band's lower edge.
                    // For example, 60 kg in "18.5-24.9" at 170 cm gives 60 − 53.465, shown as
                    // "+6.5 kg". The wave titles show the band's edges.
                    if (bmi > Float.valueOf(range[0]) && bmi < Float.valueOf(range[1])) {
                        infoText.setText(infoTexts[i]);
                        infoText.setTextColor(colors[i]);
                        float weightOver = Float.valueOf(range[0]) * heightCm * heightCm / 10000.0F;
                        if (weightUnit.equals("WEIGHT_KG")) {
                            valueText.setText("+" + decimalFormat.format(weightKg - weightOver) + " kg");
                        } else {
                            if (weightUnit.equals("WEIGHT_POUND")) {
                                valueText.setText("+" + decimalFormat.format((weightKg - weightOver) * 2.2045856f) + " lb");
                            } else {
                                if (weightUnit.equals("WEIGHT_STONE")) {
                                    valueText.setText("+" + decimalFormat.format((weightKg - weightOver) * 0.15747288f) + " st");
                                }
                            }
                        }
                        valueText.setTextColor(colors[i]);
                        waveView.setTopTitle(range[1]);
                        waveView.setBottomTitle(range[0]);
                        waveView.setWaveColor(colors[i]);
                        int currentProgress;
                        try {
                            // The BMI's place in the band, in percent of its full width. For BMI
                            // 20.76 in "18.5-24.9", 226 / 6.4 = 35; a band narrower than 1.0 gives
                            // its share too.
                            currentProgress = (int)((bmi - Float.valueOf(range[0])) * 100 / (Float.valueOf(range[1]) - Float.valueOf(range[0])));
                        } catch (Exception e) {
                            // The (int) cast truncates, so 35.3 percent becomes 35. A failed parse
                            // of either bound leaves the wave empty.
                            currentProgress = 0;
                        }
                        waveView.setProgressValue(currentProgress);
                    }
                }

            }
        }
    }
    /**
     * Attached once, after the first fill of the fields, so that fill neither fires the watchers
     * nor persists anything.
     */
    private void setListeners() {
        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the sex that is already selected do nothing. A change is saved, shown as
                // the green tint on the selected icon, and recomputed right away.
                if (!male) {
                    male = true;
                    PreferenceHelper.putBoolean("SEX", male);
                    maleIcon.setColorFilter(Color.GREEN);
                    femaleIcon.setColorFilter(Color.WHITE);
                    updateResults(male, weightKg, heightCm, age);
                }
            }
        });
        femaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (male) {
                    male = false;
                    PreferenceHelper.putBoolean("SEX", male);
                    maleIcon.setColorFilter(Color.WHITE);
                    femaleIcon.setColorFilter(Color.GREEN);
                    updateResults(male, weightKg, heightCm, age);
                }
            }
        });
        // The age watcher does not check skipTextEvents, because no spinner rewrites this field.
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field is ignored, so age keeps its last value until digits are
                // entered again.
                if (editable != null && !editable.toString().equals("")) {
                    age = Integer.valueOf(editable.toString());
                    PreferenceHelper.putInt("AGE", age);
                    updateResults(male, weightKg, heightCm, age);
                }
            }
        });
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the flag is false, this event comes from a spinner's setText. It is dropped
                // and the flag is set back to true, so only that one event is skipped.
                if (skipTextEvents) {
                    if (editable != null && !editable.toString().equals("")) {
                        // Text ending in a separator, such as "60.", is left alone until more is
                        // typed. The stored values and the display keep the last complete number.
                        if (editable.toString().substring(editable.toString().length() - 1).equals(",") ||
                                editable.toString().substring(editable.toString().length() - 1).equals(".")) {
                            return;
                        }
                        // The entered unit is the source of truth. The other two are derived from
                        // it, and all three are stored together so preferences stay consistent. A
                        // decimal comma, as typed or as the spinner formats it, is read as a point.
                        if (weightUnit.equals("WEIGHT_KG")) {
                            try {
                                weightKg = Float.valueOf(editable.toString().replace(',', '.'));
                            } catch (Exception e) {
                                // Text that does not parse counts as a weight of 0, which gives a
                                // BMI of 0. When the application has an analytics tracker, the raw
                                // text is also sent as an event labelled with what was typed.
                                weightKg = 0;
                                if (((SixPackApp) getActivity().getApplication()).getTracker() != null) {
                                    Tracker tracker = ((SixPackApp) getActivity().getApplication()).getTracker();
                                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                    eventBuilder.setCategory("Action");
                                    eventBuilder.setAction("BMI");
                                    eventBuilder.setLabel(editable.toString());
                                    tracker.send(eventBuilder.build());
                                }
                            }
                            weightPound = weightKg * 2.2045856f;
                            weightStone = weightKg * 0.15747288f;
                            PreferenceHelper.putFloat("WEIGHT_KG", weightKg);
                            PreferenceHelper.putFloat("WEIGHT_POUND", weightPound);
                            PreferenceHelper.putFloat("WEIGHT_STONE", weightStone);

                        } else {
                            if (weightUnit.equals("WEIGHT_POUND")) {
                                try {
                                    weightPound = Float.valueOf(editable.toString().replace(',', '.'));
                                } catch (Exception e) {
                                    weightPound = 0;
                                    if (((SixPackApp) getActivity().getApplication()).getTracker() != null) {
                                        Tracker tracker = ((SixPackApp) getActivity().getApplication()).getTracker();
                                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                        eventBuilder.setCategory("Action");
                                        eventBuilder.setAction("BMI");
                                        eventBuilder.setLabel(editable.toString());
                                        tracker.send(eventBuilder.build());
                                    }
                                }
                                // Pounds are turned back into kilograms by dividing by the same
                                // factor used to make them, so switching units does not drift the
                                // base value beyond float rounding.
                                weightKg = weightPound / 2.2045856f;
                                weightStone = weightKg * 0.15747288f;
                                PreferenceHelper.putFloat("WEIGHT_KG", weightKg);
                                PreferenceHelper.putFloat("WEIGHT_POUND", weightPound);
                                PreferenceHelper.putFloat("WEIGHT_STONE", weightStone);
                            } else {
                                if (weightUnit.equals("WEIGHT_STONE")) {
                                    try {
                                        weightStone = Float.valueOf(editable.toString().replace(',', '.'));
                                    } catch (Exception e) {
                                        weightStone = 0;
                                        if (((SixPackApp) getActivity().getApplication()).getTracker() != null) {
                                            Tracker tracker = ((SixPackApp) getActivity().getApplication()).getTracker();
                                            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                            eventBuilder.setCategory("Action");
                                            eventBuilder.setAction("BMI");
                                            eventBuilder.setLabel(editable.toString());
                                            tracker.send(eventBuilder.build());
                                        }
                                    }
                                    // For example, 10 st / 0.15747288 = 63.50 kg, and 63.50 ×
                                    // 2.2045856 = 140.0 lb.
                                    weightKg = weightStone / 0.15747288f;
                                    weightPound = weightKg * 2.2045856f;
                                    PreferenceHelper.putFloat("WEIGHT_KG", weightKg);
                                    PreferenceHelper.putFloat("WEIGHT_POUND", weightPound);
                                    PreferenceHelper.putFloat("WEIGHT_STONE", weightStone);
                                }
                            }
                        }
                        // Recomputes with the new kilogram value. The text field itself is not
                        // reformatted, so the user's typing is not disturbed.
                        updateResults(male, weightKg, heightCm, age);
                    }
                } else {
                    // Flips the shared flag back after a skipped event. The weight and height
                    // watchers both use it, and each spinner rewrites only its own field, so each
                    // skip is used up by the field that was rewritten.
                    skipTextEvents = !skipTextEvents;
                }
            }
        });
        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (skipTextEvents) {
                    if (editable != null && !editable.toString().equals("")) {
                        if (editable.toString().substring(editable.toString().length() - 1).equals(",") ||
                                editable.toString().substring(editable.toString().length() - 1).equals(".")) {
                            return;
                        }
                        // Heights parse the same way as weights, and a parse failure also counts
                        // as 0, but nothing is reported to analytics.
                        if (heightUnit.equals("HEIGHT_CM")) {
                            try {
                                heightCm = Float.valueOf(editable.toString().replace(',', '.'));
                            } catch (Exception e) {
                                heightCm = 0;
                            }
                            // For example, 170 cm gives 170 × 0.0328084 = 5.58 ft and 170 ×
                            // 0.39370078 = 66.93 in.
                            heightFt = heightCm * 0.0328084f;
                            heightInch = heightCm * 0.39370078f;
                            PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                            PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                            PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                        } else {
                            if (heightUnit.equals("HEIGHT_FT")) {
                                try {
                                    heightFt = Float.valueOf(editable.toString().replace(',', '.'));
                                } catch (Exception e) {
                                    heightFt = 0;
                                }
                                // For example, 6 ft / 0.0328084 = 182.88 cm, and 182.88 ×
                                // 0.39370078 = 72.0 in.
                                heightCm = heightFt / 0.0328084f;
                                heightInch = heightCm * 0.39370078f;
                                PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                                PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                                PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                            } else {
                                if (heightUnit.equals("HEIGHT_INCH")) {
                                    try {
                                        heightInch = Float.valueOf(editable.toString().replace(',', '.'));
                                    } catch (Exception e) {
                                        heightInch = 0;
                                    }
                                    heightCm = heightInch / 0.39370078f;
                                    heightFt = heightCm * 0.0328084f;
                                    PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                                    PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                                    PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                                }
                            }
                        }
                        // Height changes the BMI itself, so the whole display is rebuilt.
                        updateResults(male, weightKg, heightCm, age);
                    }
                } else {
                    skipTextEvents = !skipTextEvents;
                }
            }
        });
        // Positions 0, 1 and 2 are kilograms, pounds and stones, the same order onViewCreated uses
        // when it restores the selection.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared before setText, because setText runs the weight watcher; that event is
                // then skipped instead of being parsed back as a new entry.
                skipTextEvents = false;
                switch (i) {
                    case 0:
                        // The field shows the already-stored value for the new unit, rounded to
                        // one decimal. Nothing is converted here, because all three units are kept
                        // in step as the user types.
                        weightInput.setText(decimalFormat.format(weightKg) + "");
                        weightUnit = "WEIGHT_KG";
                        break;
                    case 1:
                        weightInput.setText(decimalFormat.format(weightPound) + "");
                        weightUnit = "WEIGHT_POUND";
                        break;
                    case 2:
                        weightInput.setText(decimalFormat.format(weightStone) + "");
                        weightUnit = "WEIGHT_STONE";
                        break;
                }
                // Only the unit choice is saved here; the three weight values were saved by the
                // watcher.
                PreferenceHelper.putString("TYPE_WEIGHT", weightUnit);
                // The healthy range and difference texts are written in weightUnit, so they must
                // be redrawn in the new unit.
                updateResults(male, weightKg, heightCm, age);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Mirrors the weight spinner with centimetres, feet and inches.
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                skipTextEvents = false;
                switch (i) {
                    case 0:
                        heightInput.setText(decimalFormat.format(heightCm) + "");
                        heightUnit = "HEIGHT_CM";
                        break;
                    case 1:
                        heightInput.setText(decimalFormat.format(heightFt) + "");
                        heightUnit = "HEIGHT_FT";
                        break;
                    case 2:
                        heightInput.setText(decimalFormat.format(heightInch) + "");
                        heightUnit = "HEIGHT_INCH";
                        break;
                }
                // No recompute here: the BMI uses heightCm, which does not change, and no
                // displayed text depends on the height unit.
                PreferenceHelper.putString("TYPE_HEIGHT", heightUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Preferences are loaded before the view is built, so onViewCreated can fill the fields from
     * them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
        if (rootView == null) {
            // The layout is inflated with no parent and then kept in rootView, so later
            // onCreateView calls reuse the same views and the field values typed into them.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_bmi_calculator, null, false);
            // Without a parent, inflate drops the layout's own size parameters, so full-screen
            // size is set here.
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Hands back the view cached in onCreate instead of inflating a new one. The inflater and
     * container passed in are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * The host must be a MainActivity. The key passed is Class.toString(), which is "class "
     * followed by the full class name, not the plain name.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(BmiFragment.class.toString());
    }

    /**
     * Fills the views from the fields and draws a first result. On a later view creation the
     * listeners are already attached, so the setText calls below run the watchers, which save
     * values parsed back from that text.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached rootView comes back here each time the view is created again; its listeners
        // are added only the first time, so they do not pile up.
        boolean firstView = waveView == null;
        // Lookups are repeated every time, which is harmless because the same cached view comes
        // back each time.
        waveView = (WaveLoadingView) view.findViewById(R.id.waveLoadingView);
        infoList = (RecyclerView) view.findViewById(R.id.listInfoBMI);
        weightSpinner = (Spinner) view.findViewById(R.id.listWeightWise);
        heightSpinner = (Spinner) view.findViewById(R.id.listHeightWise);
        ageInput = (EditText) view.findViewById(R.id.editTextAge);
        weightInput = (EditText) view.findViewById(R.id.editTextWeight);
        heightInput = (EditText) view.findViewById(R.id.editTextHeight);
        maleIcon = (ImageView) view.findViewById(R.id.imgSexMan);
        femaleIcon = (ImageView) view.findViewById(R.id.imgSexWomen);
        weightNormalText = (TextView) view.findViewById(R.id.textWeightNormal);
        infoText = (TextView) view.findViewById(R.id.textInforCurent);
        valueText = (TextView) view.findViewById(R.id.textValueCurentThan);
        // Green marks the selected sex, the same tinting the click listeners apply.
        if (male) {
            maleIcon.setColorFilter(Color.GREEN);
            femaleIcon.setColorFilter(Color.WHITE);
        } else {
            if (!male) {
                maleIcon.setColorFilter(Color.WHITE);
                femaleIcon.setColorFilter(Color.GREEN);
            }
        }
        // Age is shown as a plain integer, which the age watcher parses back the same way.
        ageInput.setText(age + "");
        // New spinner adapters are made on each view creation, and the selection is restored just
        // below.
        weightSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_weight_wise, R.layout.spinner_item));
        heightSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_height_wise, R.layout.spinner_item));
        // Only the value for the saved unit is shown. Its spinner position matches the order the
        // spinner listener maps back to a unit.
        if (weightUnit.equals("WEIGHT_KG")) {
            // Float string concatenation always uses a point and full precision, such as
            // "132.27513", unlike the rounded and locale-dependent text the spinner listener
            // writes.
            weightInput.setText(weightKg + "");
            weightSpinner.setSelection(0);
        } else {
            if (weightUnit.equals("WEIGHT_POUND")) {
                weightInput.setText(weightPound + "");
                weightSpinner.setSelection(1);
            } else {
                if (weightUnit.equals("WEIGHT_STONE")) {
                    weightInput.setText(weightStone + "");
                    weightSpinner.setSelection(2);
                }
            }
        }
        // Height is restored in the same way as weight, with centimetres, feet and inches at
        // positions 0, 1 and 2.
        if (heightUnit.equals("HEIGHT_CM")) {
            heightInput.setText(heightCm + "");
            heightSpinner.setSelection(0);
        } else {
            if (heightUnit.equals("HEIGHT_FT")) {
                heightInput.setText(heightFt + "");
                heightSpinner.setSelection(1);
            } else {
                if (heightUnit.equals("HEIGHT_INCH")) {
                    heightInput.setText(heightInch + "");
                    heightSpinner.setSelection(2);
                }
            }
        }

        // The list needs a layout manager before the adapter set in updateResults can show
        // anything.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        infoList.setLayoutManager(manager);
        // Draws the first result from the loaded values before any listener exists, so this pass
        // saves nothing.
        updateResults(male, weightKg, heightCm, age);
        // Listeners attach only once, after the fields are filled. Typing or taps after this point
        // save preferences and recompute.
        if (firstView) setListeners();
    }
}
