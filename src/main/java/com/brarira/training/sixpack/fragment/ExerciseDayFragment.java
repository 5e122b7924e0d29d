/*
 * Displays one training day's four exercise counts, its day number and the overall progress.
 * newInstance stores the zero-based day index in the arguments and onCreate reads it back.
 * onViewCreated binds the labels, and onResume fills them from MainActivity's exercise list and
 * the "number_day_success" preference.
 */
package com.brarira.training.sixpack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.Excericise;
import com.brarira.training.sixpack.util.PreferenceHelper;

public class ExerciseDayFragment extends Fragment {
    private TextView dayText;
    private Excericise exercise;
    private TextView sitUpsText;
    private TextView crunchesText;
    private TextView legRaisesText;
    private TextView plankText;
    private int dayIndex;
    private ProgressBar progressBar;

    /**
     * The index travels in the arguments Bundle under "currentDay", where onCreate looks for it,
     * so instances must be built here rather than with the plain constructor.
     */
    public static ExerciseDayFragment newInstance(int dayIndex) {
        ExerciseDayFragment exerciseDayFragment = new ExerciseDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentDay", dayIndex);
        exerciseDayFragment.setArguments(bundle);
        return exerciseDayFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayIndex = this.getArguments().getInt("currentDay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_exercise_for_day, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayText = (TextView) view.findViewById(R.id.textProgressDay);
        sitUpsText = (TextView) view.findViewById(R.id.countSitUps);
        crunchesText = (TextView) view.findViewById(R.id.countCrunches);
        legRaisesText = (TextView) view.findViewById(R.id.countLegRaises);
        plankText = (TextView) view.findViewById(R.id.countPlank);
        progressBar = (ProgressBar) view.findViewById(R.id.progressDay);
    }

    /**
     * All values are read again on every resume, so the progress bar reflects the current
     * "number_day_success" preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(ExerciseDayFragment.class.toString());
        // dayIndex must be a valid index into the list MainActivity returns, and the host activity
        // must be MainActivity for the cast to hold.
        exercise = ((MainActivity) getActivity()).getExercises().get(dayIndex);
        progressBar.setProgress(PreferenceHelper.getInt("number_day_success", 0));
        sitUpsText.setText("" + exercise.getEx1());
        crunchesText.setText("" + exercise.getEx2());
        legRaisesText.setText("" + exercise.getEx3());
        plankText.setText("" + exercise.getEx4());
        // dayIndex is zero-based, so index 0 shows as day 1. Building a String makes setText take
        // text rather than an int, which it would read as a resource id.
        dayText.setText("" + (dayIndex + 1));
    }
}
