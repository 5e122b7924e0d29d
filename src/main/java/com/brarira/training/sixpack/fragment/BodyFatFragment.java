/*
 * Shows an estimated body-fat percentage built from sex, age, waist, neck, height and hip. It also
 * colours a wave gauge and a band list by where that estimate falls in age- and sex-specific
 * ranges. onCreate reads every saved value from PreferenceHelper and inflates the layout once into
 * rootView. onViewCreated binds the widgets, fills them, draws a first result and, on the first
 * view only, calls setupListeners. Text edits convert a measurement into centimetres, feet and
 * inches, save all three and call updateFatPercent, which reads only the centimetre values. The
 * shared ignoreChanges flag lets a unit spinner rewrite its text box without that rewrite being
 * parsed as a user edit.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.InforBMRAdapter;
import com.brarira.training.sixpack.custom.WaveLoadingView;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.util.PreferenceHelper;

import java.text.DecimalFormat;

/**
 * The view hierarchy is inflated once and kept, so the widget fields below point at the same views
 * on every re-creation, while the measurement fields live as long as the fragment.
 */
public class BodyFatFragment extends Fragment{

    private WaveLoadingView waveView;

    /**
     * Lists one row per band, built from barColors, infoLabels and infoRanges by a new adapter on
     * each recompute.
     */
    private RecyclerView infoList;
    private Spinner waistSpinner;
    private Spinner heightSpinner;
    private Spinner neckSpinner;
    private Spinner hipSpinner;

    private EditText ageInput;
    private EditText waistInput;
    private EditText heightInput;
    private EditText neckInput;
    private EditText hipInput;

    private ImageView maleImage;
    private ImageView femaleImage;
    private TextView infoText;
    private TextView valueText;

    private InforBMRAdapter infoAdapter;

    private LinearLayout hipLayout;

    /**
     * Band colours, indexed in step with infoLabels and infoRanges, and reloaded from resources on
     * every updateFatPercent call.
     */
    private int[] barColors;

    private String[] infoLabels;

    /**
     * Band bounds for the current sex and age, each either one number or a 'low-high' pair split
     * on '-'. It is an empty array under age 7, so nothing is matched.
     */
    private String[] infoRanges;

    /**
     * Each measurement is held in all three units at once. An edit in one unit recomputes the
     * other two, so a spinner can show the stored value in a new unit without converting anything.
     */
    private float waistCm;
    private float waistFt;
    private float waistInch;

    private float heightCm;
    private float heightFt;
    private float heightInch;

    private float neckCm;
    private float neckFt;
    private float neckInch;

    private float hipCm;
    private float hipFt;
    private float hipInch;

    private boolean isMale;

    /**
     * Names the unit the matching text box is read in, using the PreferenceHelper key of that unit
     * as the value, so waist in feet is "WEIGHT_FT".
     */
    private String waistType;
    private String heightType;
    private String neckType;
    private String hipType;

    private int age;

    /**
     * One decimal place, used for the displayed result and for the text a spinner change writes
     * into its box.
     */
    private DecimalFormat decimalFormat;

    /**
     * Inflated in onCreate and returned by every onCreateView, so it must exist before the
     * fragment's view is requested.
     */
    private View rootView;

    /**
     * Shared by the four measurement watchers, where true means an edit is parsed. A spinner sets
     * it false just before rewriting its box, and the watcher that then sees false flips it back
     * to true instead of parsing.
     */
    private boolean ignoreChanges = true;

    /**
     * Reads every measurement, the age, the sex and the unit choices, with defaults that agree
     * across units: 65 cm gives 65 x 0.0328084 = 2.132546 ft and 65 x 0.39370078 = 25.590551 in.
     * It must run before onViewCreated, which fills the widgets from these fields.
     */
    private void loadSavedValues(){

        waistCm = PreferenceHelper.getFloat("WAIST_CM", 65.0f);
        waistFt = PreferenceHelper.getFloat("WEIGHT_FT", 2.132546f);
        waistInch = PreferenceHelper.getFloat("WAIST_INCH", 25.590551f);

        heightCm = PreferenceHelper.getFloat("HEIGHT_CM", 170.0f);
        heightFt = PreferenceHelper.getFloat("HEIGHT_FT", 5.5774283f);
        heightInch = PreferenceHelper.getFloat("HEIGHT_INCH", 66.92913f);

        neckCm = PreferenceHelper.getFloat("NECK_CM", 35.0f);
        neckFt = PreferenceHelper.getFloat("NECK_FT", 1.148294f);
        neckInch = PreferenceHelper.getFloat("NECK_INCH", 13.779528f);

        hipCm = PreferenceHelper.getFloat("HIP_CM", 80.0f);
        hipFt = PreferenceHelper.getFloat("HIP_FT", 2.624672f);
        hipInch = PreferenceHelper.getFloat("HIP_INCH", 31.496063f);

        age = PreferenceHelper.getInt("AGE", 18);
        isMale = PreferenceHelper.getBoolean("SEX", true);

        waistType = PreferenceHelper.getString("TYPE_WAIST","WAIST_CM");
        heightType = PreferenceHelper.getString("TYPE_HEIGHT","HEIGHT_CM");
        neckType = PreferenceHelper.getString("TYPE_NECK","NECK_CM");
        hipType = PreferenceHelper.getString("TYPE_HIP","HIP_CM");

        decimalFormat = new DecimalFormat("0.0");
    }

    /**
     * Picks the band table for the sex and age, rebuilds the list adapter, computes the estimate
     * from the centimetre arguments, then paints the gauge and labels from the band the estimate
     * falls in. It touches the bound widgets, so it can run only after onViewCreated has found
     * them.
     */
    private void updateFatPercent(boolean isMale, float currentWaistCm, float currentHeightCm, float currentNeckCm, float currentHipCm, int age){
        double fatPercent = 0;
        barColors = getResources().getIntArray(R.array.list_color_bmr);
        infoLabels = getResources().getStringArray(R.array.list_infor_bmr);
        // fat percent men;
        if(isMale){
            // No table exists below age 7, so the empty array gives the band loop further down
            // nothing to match. Ages fall into single years or spans, and the male and female
            // spans differ.
            if(age < 7){
                infoRanges = new String[0];
            }
            else if (age == 7){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_7);
            }
            else if (age == 8){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_8);
            }
            else if (age == 9){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_9);
            }
            else if (age == 10){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_10);
            }
            else if (age >= 11 && age <= 13){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_11_13);
            }
            else if (age >= 14 && age <= 16){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_14_16);
            }
            else if (age == 17){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_17);
            }
            else if (age == 18){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_18);
            }
            else if (age == 19){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_19);
            }
            else if (age >= 20 && age <= 39){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_20_39);
            }
            else if (age >= 40 && age <= 59){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_40_59);
            }
            else if (age >= 60){
                infoRanges = getResources().getStringArray(R.array.value_bmr_men_60);
            }
        }
        // fat percent women;
        else if(!isMale){
            // The same age split for women, with its own groupings, for example 10 to 12 and 16 to
            // 18 share a table.
            if(age < 7){
                infoRanges = new String[0];
            }
            else if (age == 7){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_7);
            }
            else if (age == 8){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_8);
            }
            else if (age == 9){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_9);
            }
            else if (age >= 10 && age <=12){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_10_12);
            }
            else if (age == 13){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_13);
            }
            else if (age == 14){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_14);
            }
            else if (age == 15){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_15);
            }
            else if (age >= 16 && age <= 18){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_16_18);
            }
            else if (age == 19){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_19);
            }
            else if (age >= 20 && age <= 39){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_20_39);
            }
            else if (age >= 40 && age <= 59){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_40_59);
            }
            else if (age >= 60){
                infoRanges = getResources().getStringArray(R.array.value_bmr_women_60);
            }
        }

        // A new adapter is made on every call, so the list always shows the table for the current
        // sex and age.
        infoAdapter = new InforBMRAdapter(getContext(), barColors, infoLabels, infoRanges);
        infoList.setAdapter(infoAdapter);

        // With the defaults of waist 65, neck 35 and height 170, the male formula gives 86.01 x
        // log10(30) = 127.05 minus 70.041 x log10(170) = 156.22 plus 30.3, about 1.1 percent. The
        // female formula with hip 80 gives 163.205 x log10(110) = 333.17 minus 217.88 minus
        // 104.912, about 10.4 percent. When the log10 argument is zero or negative, the result is
        // negative infinity or NaN.
        if(isMale){
            // 86,010 x Log10 (waistCm - neckCm) - 70,041 x Log10 (heightCm) + 30,30
            fatPercent = 86.01 * Math.log10(currentWaistCm - currentNeckCm) - 70.041 * Math.log10(currentHeightCm) + 30.3;
        }
        else if(!isMale){
            // 163,205 x Log10 ((waistCm + hipCm) - neckCm) - 97,684 x Log10 (heightCm) - 104,912;
            fatPercent = (163.205 * Math.log10(currentWaistCm + currentHipCm - currentNeckCm) - 97.684 * Math.log10(currentHeightCm) - 104.912);
        }

        // Ages 0 to 6 get the no-support text instead of a number. This includes text that failed
        // to parse and became 0. The gauge titles are blanked and the band loop then has no
        // ranges.
        if(age > 6){
            waveView.setCenterTitle(decimalFormat.format(fatPercent) + "%");
            waveView.setCenterTitleSize(30f);
        }
        else {
            waveView.setCenterTitle(getResources().getString(R.string.no_support));
            infoText.setText(getResources().getString(R.string.no_support));
            valueText.setText("");
            waveView.setCenterTitleSize(15f);
            waveView.setTopTitle("");
            waveView.setTopTitle("");
            waveView.setBottomTitle("");
        }

        // Walks every band without stopping, so if bands overlap the last match wins. A value
        // exactly on a bound matches no branch and leaves the previous gauge and labels in place.
        // barColors and infoLabels must be at least as long as infoRanges.
        if(barColors.length > 0){
            for(int i = 0;i < infoRanges.length; i++){
                String[] bounds = infoRanges[i].split("-");
                // A single number marks an open-ended band. For the first entry it is a ceiling
                // the estimate must be below, and for any later entry a floor it must exceed. Such
                // a band puts the gauge at half full with the bound shown above or below.
                if(bounds.length == 1){
                    if(fatPercent > Double.valueOf(bounds[0]) && i != 0){
                        waveView.setTopTitle("");
                        waveView.setBottomTitle(bounds[0] + " %");
                        waveView.setWaveColor(barColors[i]);
                        waveView.setProgressValue(50);
                        infoText.setText(infoLabels[i]);
                        infoText.setTextColor(barColors[i]);
                        valueText.setTextColor(barColors[i]);
                    }
                    else if(fatPercent < Double.valueOf(bounds[0]) && i == 0){
                        waveView.setTopTitle(bounds[0] + " %");
                        waveView.setBottomTitle("");
                        waveView.setWaveColor(barColors[i]);
                        waveView.setProgressValue(50);
                        infoText.setText(infoLabels[i]);
                        infoText.setTextColor(barColors[i]);
                        valueText.setTextColor(barColors[i]);
                    }
                }
                else {
                    // A 'low-high' entry matches only strictly between its two bounds, and the
                    // bounds become the gauge's top and bottom titles.
                    if(fatPercent > Double.valueOf(bounds[0]) && fatPercent < Double.valueOf(bounds[1])){
                        infoText.setText(infoLabels[i]);
                        infoText.setTextColor(barColors[i]);
                        valueText.setTextColor(barColors[i]);
                        waveView.setTopTitle(bounds[1] + " %");
                        waveView.setBottomTitle(bounds[0] + " %");
                        waveView.setWaveColor(barColors[i]);
                        // Progress is the whole percent of the way through the band. For an entry
                        // "10-20" and an estimate of 15.0, (int)500 / (int)10 gives 50. Both parts
                        // are truncated to int before the integer division.
                        waveView.setProgressValue((int)(100 * (fatPercent - Double.valueOf(bounds[0]))) / (int)(Double.valueOf(bounds[1]) - Float.valueOf(bounds[0])));
                    }
                }
            }
        }
    }

    /**
     * Attaches the sex, text and unit listeners. onViewCreated calls it once, after the widgets
     * are filled, because every listener reads or writes the widget and measurement fields set up
     * there.
     */
    private void setupListeners(){
        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a real change of sex, so a repeated tap does nothing. The choice is
                // saved and the result recomputed, and the hip row is hidden because only the
                // women's formula uses hip.
                if(!isMale){
                    isMale = true;
                    PreferenceHelper.putBoolean("SEX", isMale);
                    maleImage.setColorFilter(Color.GREEN);
                    femaleImage.setColorFilter(Color.WHITE);
                    updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm,age);
                    hipLayout.setVisibility(View.GONE);
                }
            }
        });

        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the male tap, and shows the hip row because the women's formula adds hip
                // to waist.
                if(isMale){
                    isMale = false;
                    PreferenceHelper.putBoolean("SEX", isMale);
                    maleImage.setColorFilter(Color.WHITE);
                    femaleImage.setColorFilter(Color.GREEN);
                    updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm,age);
                    hipLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text changes nothing, so clearing the box keeps the last age. Text that is
                // not a whole number, such as "1.5", becomes 0, which updateFatPercent shows as
                // unsupported. This watcher does not check ignoreChanges, since no spinner
                // rewrites the age box.
                if(s != null && !s.toString().equals("")){
                    try {
                        age = Integer.valueOf(s.toString());
                    } catch (Exception e) {
                        age = 0;
                    }
                    PreferenceHelper.putInt("AGE", age);
                    updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
                }
            }
        });

        waistInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A false flag here means the waist spinner has just rewritten this box, so the
                // text is not parsed. Control goes to the else branch, which restores the flag.
                if(ignoreChanges){
                    // Waits while the text is empty or ends in ',' or '.', so a half-typed decimal
                    // such as "65." is neither saved nor used. A ',' separator, as a decimal-comma
                    // locale types it and the spinners format it, is read as '.'.
                    if(s != null && !s.toString().equals("")
                            && !s.toString().substring(s.toString().length() - 1).equals(",")
                            && !s.toString().substring(s.toString().length() - 1).equals(".")){
                        // The typed number is taken in the chosen unit, and the other two units
                        // are derived from it. For example, 80 cm gives 2.624672 ft and 31.496063
                        // in. A number that fails to parse becomes 0.
                        if(waistType.equals("WAIST_CM")){
                            try {
                                waistCm = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                               waistCm = 0;
                            }
                            waistFt = waistCm * 0.0328084f;
                            waistInch = waistCm * 0.39370078f;
                            // All three units are saved, so whichever unit is chosen later reads a
                            // consistent stored value. Feet go under WEIGHT_FT, the same key that
                            // loadSavedValues and the waist spinner use.
                            PreferenceHelper.putFloat("WAIST_CM", waistCm);
                            PreferenceHelper.putFloat("WEIGHT_FT", waistFt);
                            PreferenceHelper.putFloat("WAIST_INCH", waistInch);
                        }
                        else if(waistType.equals("WEIGHT_FT")){
                            try {
                                waistFt =Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                waistFt = 0;
                            }
                            waistCm = waistFt / 0.0328084f;
                            waistInch = waistCm * 0.39370078f;
                            PreferenceHelper.putFloat("WAIST_CM", waistCm);
                            PreferenceHelper.putFloat("WEIGHT_FT", waistFt);
                            PreferenceHelper.putFloat("WAIST_INCH", waistInch);
                        }
                        else if(waistType.equals("WAIST_INCH")){
                            try {
                                waistInch = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                waistInch = 0;
                            }
                            // Inches go back to centimetres first and then to feet: 30 in /
                            // 0.39370078 = 76.2 cm, and 76.2 x 0.0328084 = 2.5 ft.
                            waistCm = waistInch / 0.39370078f;
                            waistFt = waistCm * 0.0328084f;
                            PreferenceHelper.putFloat("WAIST_CM", waistCm);
                            PreferenceHelper.putFloat("WEIGHT_FT", waistFt);
                            PreferenceHelper.putFloat("WAIST_INCH", waistInch);
                        }

                        // The recompute uses only the centimetre values, so feet and inches matter
                        // only for display and storage.
                        updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
                    }
                }
                else {
                    // Absorbs exactly one change. The spinner set the flag false just before its
                    // setText, so this rewrite is skipped and the next edit is parsed again.
                    ignoreChanges = !ignoreChanges;
                }
            }
        });

        neckInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same gate and conversion as the waist watcher. Here the three values are saved
                // after the unit branch, so a neckType matching no branch saves the unchanged
                // values.
                if(ignoreChanges){
                    if(s != null && !s.toString().equals("")
                            && !s.toString().substring(s.toString().length() - 1).equals(",")
                            && !s.toString().substring(s.toString().length() - 1).equals(".")){
                        if(neckType.equals("NECK_CM")){
                            try {
                                neckCm = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                               neckCm = 0;
                            }
                            neckFt = neckCm * 0.0328084f;
                            neckInch = neckCm * 0.39370078f;
                        }
                        else if(neckType.equals("NECK_FT")){
                            try {
                                neckFt =Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                neckFt = 0;
                            }
                            neckCm = neckFt / 0.0328084f;
                            neckInch = neckCm * 0.39370078f;
                        }
                        else if(neckType.equals("NECK_INCH")){
                            try {
                                neckInch = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                neckInch = 0;
                            }
                            neckCm = neckInch / 0.39370078f;
                            neckFt = neckCm * 0.0328084f;
                        }

                        // Saved in all three units so the neck spinner can later show any of them
                        // directly.
                        PreferenceHelper.putFloat("NECK_CM", neckCm);
                        PreferenceHelper.putFloat("NECK_FT", neckFt);
                        PreferenceHelper.putFloat("NECK_INCH", neckInch);
                        updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
                    }
                }
                else {
                    ignoreChanges = !ignoreChanges;
                }
            }
        });

        hipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the neck watcher. Hip enters only the women's formula, yet the
                // result is recomputed for either sex.
                if(ignoreChanges){
                    if(s != null && !s.toString().equals("")
                            && !s.toString().substring(s.toString().length() - 1).equals(",")
                            && !s.toString().substring(s.toString().length() - 1).equals(".")){
                        if(hipType.equals("HIP_CM")){
                            try {
                                hipCm = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                hipCm = 0;
                            }
                            hipFt = hipCm * 0.0328084f;
                            hipInch = hipCm * 0.39370078f;
                        }
                        else if(hipType.equals("HIP_FT")){
                            try {
                                hipFt =Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                hipFt = 0;
                            }
                            hipCm = hipFt / 0.0328084f;
                            hipInch = hipCm * 0.39370078f;
                        }
                        else if(hipType.equals("HIP_INCH")){
                            try {
                                hipInch = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                hipInch = 0;
                            }
                            hipCm = hipInch / 0.39370078f;
                            hipFt = hipCm * 0.0328084f;
                        }

                        PreferenceHelper.putFloat("HIP_CM", hipCm);
                        PreferenceHelper.putFloat("HIP_FT", hipFt);
                        PreferenceHelper.putFloat("HIP_INCH", hipInch);
                        updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
                    }
                }
                else {
                    ignoreChanges = !ignoreChanges;
                }
            }
        });

        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the waist watcher, with the save inside each unit branch. In
                // feet, 5.5 ft / 0.0328084 = 167.64 cm, and 167.64 x 0.39370078 = 66.0 in.
                if(ignoreChanges){
                    if(s != null && !s.toString().equals("")
                            && !s.toString().substring(s.toString().length() - 1).equals(",")
                            && !s.toString().substring(s.toString().length() - 1).equals(".")){
                        if(heightType.equals("HEIGHT_CM")){
                            try {
                                heightCm = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                heightCm = 0;
                            }
                            heightFt = heightCm * 0.0328084f;
                            heightInch = heightCm * 0.39370078f;
                            PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                            PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                            PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                        }
                        else if(heightType.equals("HEIGHT_FT")){
                            try {
                                heightFt =Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                heightFt = 0;
                            }
                            heightCm = heightFt / 0.0328084f;
                            heightInch = heightCm * 0.39370078f;
                            PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                            PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                            PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                        }
                        else if(heightType.equals("HEIGHT_INCH")){
                            try {
                                heightInch = Float.valueOf(s.toString().replace(',', '.'));
                            } catch (Exception e) {
                                heightInch = 0;
                            }
                            heightCm = heightInch / 0.39370078f;
                            heightFt = heightCm * 0.0328084f;
                            PreferenceHelper.putFloat("HEIGHT_CM", heightCm);
                            PreferenceHelper.putFloat("HEIGHT_FT", heightFt);
                            PreferenceHelper.putFloat("HEIGHT_INCH", heightInch);
                        }
                        updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
                    }
                }
                else {
                    ignoreChanges = !ignoreChanges;
                }
            }
        });

        // The switch treats positions 0, 1 and 2 as centimetres, feet and inches. A position
        // outside these keeps the previous waistType.
        waistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set false before setText so the waist watcher absorbs this rewrite instead of
                // parsing the rounded text. Otherwise 2.132546 ft shown as "2.1" would be read
                // back as about 64.0 cm and saved. This relies on the setText below reaching the
                // watcher, which restores the flag.
                ignoreChanges = false;
                switch (position){
                    case 0:
                        // Shows the stored value in the new unit with one decimal. No conversion
                        // is needed here, since all three units are kept current.
                        waistInput.setText(decimalFormat.format(waistCm) + "");
                        waistType = "WAIST_CM";
                        break;
                    case 1:
                        waistInput.setText(decimalFormat.format(waistFt) + "");
                        waistType = "WEIGHT_FT";
                        break;
                    case 2:
                        waistInput.setText(decimalFormat.format(waistInch) + "");
                        waistType = "WAIST_INCH";
                        break;
                }
                // Saves the unit choice and redraws. The centimetre values are unchanged, so the
                // estimate stays the same.
                PreferenceHelper.putString("TYPE_WAIST", waistType);
                updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        neckSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same absorb-one-change step as the waist spinner, here for the neck box.
                ignoreChanges = false;
                switch (position){
                    case 0:
                        neckInput.setText(decimalFormat.format(neckCm) + "");
                        neckType = "NECK_CM";
                        break;
                    case 1:
                        neckInput.setText(decimalFormat.format(neckFt) + "");
                        neckType = "NECK_FT";
                        break;
                    case 2:
                        neckInput.setText(decimalFormat.format(neckInch) + "");
                        neckType = "NECK_INCH";
                        break;
                }
                PreferenceHelper.putString("TYPE_NECK", neckType);
                updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        hipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same absorb-one-change step as the waist spinner, here for the hip box.
                ignoreChanges = false;
                switch (position){
                    case 0:
                        hipInput.setText(decimalFormat.format(hipCm) + "");
                        hipType = "HIP_CM";
                        break;
                    case 1:
                        hipInput.setText(decimalFormat.format(hipFt) + "");
                        hipType = "HIP_FT";
                        break;
                    case 2:
                        hipInput.setText(decimalFormat.format(hipInch) + "");
                        hipType = "HIP_INCH";
                        break;
                }
                PreferenceHelper.putString("TYPE_HIP", hipType);
                updateFatPercent(isMale,waistCm,heightCm,neckCm,hipCm, age);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same as the other spinners but with no recompute, since switching the height
                // unit changes no centimetre value.
                ignoreChanges = false;
                switch (position){
                    case 0:
                        heightInput.setText(decimalFormat.format(heightCm) + "");
                        heightType = "HEIGHT_CM";
                        break;
                    case 1:
                        heightInput.setText(decimalFormat.format(heightFt) + "");
                        heightType = "HEIGHT_FT";
                        break;
                    case 2:
                        heightInput.setText(decimalFormat.format(heightInch) + "");
                        heightType = "HEIGHT_INCH";
                        break;
                }
                PreferenceHelper.putString("TYPE_HEIGHT", heightType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads saved values and inflates the layout once. Later view re-creations reuse rootView, so
     * the filled widgets and attached listeners carry over.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSavedValues();

        // Inflated without a parent, so no layout params come from a container and filling the
        // parent is set by hand.
        if(rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fat_percent, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Returns the cached view instead of inflating, which relies on onCreate having run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * Requires the host activity to be MainActivity. It passes this class's toString, the name
     * prefixed with "class ", as the key updateActionBar receives.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateActionBar(BodyFatFragment.class.toString());
    }

    /**
     * Binds the widgets, shows the saved sex, age, units and values, draws the first result, and
     * wires listeners on the first pass only.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cached rootView comes back here each time the view is created again; its listeners
        // are added only the first time, so they do not pile up.
        boolean firstView = waveView == null;
        waveView = (WaveLoadingView) view.findViewById(R.id.waveLoadingView);
        infoList = (RecyclerView) view.findViewById(R.id.listInfoBMR);
        waistSpinner = (Spinner) view.findViewById(R.id.listWaistWise);
        heightSpinner = (Spinner) view.findViewById(R.id.listHeightWise);
        neckSpinner = (Spinner) view.findViewById(R.id.listNeckWise);
        hipSpinner = (Spinner) view.findViewById(R.id.listHipWise);
        ageInput = (EditText) view.findViewById(R.id.editTextAge);
        waistInput = (EditText) view.findViewById(R.id.editTextWaist);
        heightInput = (EditText) view.findViewById(R.id.editTextHeight);
        neckInput = (EditText) view.findViewById(R.id.editTextNeck);
        hipInput = (EditText) view.findViewById(R.id.editTextHip);
        maleImage = (ImageView) view.findViewById(R.id.imgSexMan);
        femaleImage = (ImageView) view.findViewById(R.id.imgSexWomen);
        infoText = (TextView) view.findViewById(R.id.textInforCurent);
        valueText = (TextView) view.findViewById(R.id.textValueCurentThan);

        hipLayout = (LinearLayout) view.findViewById(R.id.linearHip);

        // default sex
        if(isMale){
            // Green marks the selected sex, and the hip row is shown only for women.
            maleImage.setColorFilter(Color.GREEN);
            femaleImage.setColorFilter(Color.WHITE);
            hipLayout.setVisibility(View.GONE);
        }
        else if(!isMale){
            maleImage.setColorFilter(Color.WHITE);
            femaleImage.setColorFilter(Color.GREEN);
            hipLayout.setVisibility(View.VISIBLE);
        }

        // The first fill comes before setupListeners runs, so it triggers no watcher and saves
        // nothing.
        ageInput.setText(age + "");

        // default input
        // load default spinner input
        waistSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_waist_wise, R.layout.spinner_item));
        neckSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_neck_wise, R.layout.spinner_item));
        hipSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_hip_wise, R.layout.spinner_item));
        heightSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.list_height_wise, R.layout.spinner_item));

        // Shows the saved value as raw float text, such as 2.132546, unlike the one-decimal text a
        // spinner change writes. It also selects the matching spinner row. A type string matching
        // none of these leaves both untouched.
        if (waistType.equals("WAIST_CM")) {
            waistInput.setText(waistCm + "");
            waistSpinner.setSelection(0);
        }
        else if (waistType.equals("WEIGHT_FT")) {
            waistInput.setText(waistFt + "");
            waistSpinner.setSelection(1);
        }
        else if (waistType.equals("WAIST_INCH")) {
            waistInput.setText(waistInch + "");
            waistSpinner.setSelection(2);
        }

        if (neckType.equals("NECK_CM")) {
            neckInput.setText(neckCm + "");
            neckSpinner.setSelection(0);
        }
        else if (neckType.equals("NECK_FT")) {
            neckInput.setText(neckFt + "");
            neckSpinner.setSelection(1);
        }
        else if (neckType.equals("NECK_INCH")) {
            neckInput.setText(neckInch + "");
            neckSpinner.setSelection(2);
        }

        if (hipType.equals("HIP_CM")) {
            hipInput.setText(hipCm + "");
            hipSpinner.setSelection(0);
        }
        else if (hipType.equals("HIP_FT")) {
            hipInput.setText(hipFt + "");
            hipSpinner.setSelection(1);
        }
        else if (hipType.equals("HIP_INCH")) {
            hipInput.setText(hipInch + "");
            hipSpinner.setSelection(2);
        }

        if (heightType.equals("HEIGHT_CM")) {
            heightInput.setText(heightCm + "");
            heightSpinner.setSelection(0);
        }
        else if (heightType.equals("HEIGHT_FT")) {
            heightInput.setText(heightFt + "");
            heightSpinner.setSelection(1);
        }
        else if (heightType.equals("HEIGHT_INCH")) {
            heightInput.setText(heightInch + "");
            heightSpinner.setSelection(2);
        }

        // load default infor bmr list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The list needs its layout manager before the first updateFatPercent sets an adapter on
        // it.
        infoList.setLayoutManager(linearLayoutManager);

        // Draws the first result from the loaded values, before any listener exists, so nothing
        // here is saved again.
        updateFatPercent(isMale,waistCm,heightCm,neckCm, hipCm,age);
        // Attached last, and once, so nothing above is treated as a user edit the first time.
        if (firstView) setupListeners();
    }
}
