/*
 * Shows the user's saved workout history: onCreate opens EventOfDayDao, loads every EventOfDay
 * with getAll, and fills the summary labels and a list from that one load. The layout is inflated
 * in onCreate and kept in rootView, so onCreateView only hands back that same view and the figures
 * are not reloaded when the view is recreated. onResume tells the hosting MainActivity which
 * screen is showing, so this fragment must be hosted by MainActivity for the cast to hold.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.HistoryAdapter;
import com.brarira.training.sixpack.b.EventOfDayDao;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.EventOfDay;

import java.util.ArrayList;

public class DailyHistoryFragment extends Fragment {
    private TextView tvTotalExercises;
    private TextView tvCompleteExercises;
    private TextView tvNotCompleteExercises;
    private TextView tvLastExercises;
    private TextView tvNoHistory;
    private ListView listHistory;
    private EventOfDayDao historyDb;
    private ArrayList<EventOfDay> events = new ArrayList<EventOfDay>();
    private View rootView;
    /**
     * Running count of events whose getCheckSucces() is 1. setView adds to it without resetting
     * it, so the totals are right only because setView runs once per instance, behind the rootView
     * check in onCreate.
     */
    private int complete = 0;

    private void setView() {
        tvTotalExercises = (TextView) rootView.findViewById(R.id.tvTotalExercises);
        tvCompleteExercises = (TextView) rootView.findViewById(R.id.tvCompleteExercises);
        tvNotCompleteExercises = (TextView) rootView.findViewById(R.id.tvNotCompleteExercises);
        tvLastExercises = (TextView) rootView.findViewById(R.id.tvLastExercises);
        tvNoHistory = (TextView) rootView.findViewById(R.id.tvNoHistory);
        // With no events, the last-exercise label shows the no_history text and the empty-state
        // message is made visible. Otherwise the day/month/year of the last element getAll
        // returned is shown.
        if (events.size() == 0) {
            tvCompleteExercises.setText(getResources().getString(R.string.complete_exercises) + " " + events.size());
            tvLastExercises.setText(getResources().getString(R.string.no_history));
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            tvLastExercises.setText(getResources().getString(R.string.last_exercises) + " " + events.get(events.size() - 1).getDay() + "/" + events.get(events.size() - 1).getMonth() + "/" + events.get(events.size() - 1).getYear());
        }
        tvTotalExercises.setText(getResources().getString(R.string.total_exercises) + " " + events.size());
        // Example: five events, three of them with getCheckSucces() equal to 1, give complete 3
        // and not complete 5 - 3 = 2. Any other flag value counts as not complete.
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getCheckSucces() == 1) {
                complete = complete + 1;
            }
        }
        tvCompleteExercises.setText(getResources().getString(R.string.complete_exercises) + " " + complete);
        tvNotCompleteExercises.setText(getResources().getString(R.string.not_complete_exercises) + " " + (events.size() - complete));

        listHistory = (ListView) rootView.findViewById(R.id.listHistory);
        // The adapter gets the same list the counts were taken from, so the rows and the summary
        // figures agree.
        HistoryAdapter adapter = new HistoryAdapter(getContext(), events);
        listHistory.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.daily_history, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The DAO is made writable before getAll. The loaded list replaces the empty one the
            // field started with, so setView must run after this.
            historyDb = new EventOfDayDao(getActivity());
            historyDb.setWritable(true);
            events = historyDb.getAll();
            setView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(DailyHistoryFragment.class.toString());
    }
}
