/*
 * Shows workout history as a bar chart: onCreate reads every EventOfDay from EventOfDayDao into
 * allEvents, then setView fills the chart and setAction attaches the spinner listener. setView
 * must come first, because it looks up groupSpinner. Each spinner choice calls applyFilter, which
 * builds filteredEvents from allEvents and refills the three parallel lists (labels, time done,
 * time paused) that ScrollBar draws.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.b.EventOfDayDao;
import com.brarira.training.sixpack.barchar.ScrollBar;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.EventOfDay;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends Fragment {

	private Spinner groupSpinner;
	private TextView noHistoryText;
	private ScrollBar barChart;

	/**
	 * The three lists are parallel: index i in each one describes the same event. They are
	 * replaced on every redraw.
	 */
	private List<Float> doTimes;
	private List<Float> pauseTimes;
	private List<String> dayLabels;

	private ArrayList<EventOfDay> allEvents = new ArrayList<>();
	private ArrayList<EventOfDay> filteredEvents = new ArrayList<>();
	private EventOfDayDao eventDatabase;

	private View rootView;

	private void setView() {
		groupSpinner = (Spinner) rootView.findViewById(R.id.spinGroup);
		noHistoryText = (TextView) rootView.findViewById(R.id.tvNoHistory);
		barChart = (ScrollBar) rootView.findViewById(R.id.barchart);

		doTimes = new ArrayList<>();
		pauseTimes = new ArrayList<>();
		dayLabels = new ArrayList<>();
		// With no stored events, the "no history" text replaces the chart.
		if (allEvents.size() == 0) {
			noHistoryText.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
		} else {
			//unhide bar chart
			noHistoryText.setVisibility(View.GONE);
			barChart.setVisibility(View.VISIBLE);

			for (int i = 0; i < allEvents.size(); i++) {
				// Labels are day/month, e.g. day 5 of month 3 gives "5/3".
				dayLabels.add(allEvents.get(i).getDay() + "/" + allEvents.get(i).getMonth());
				doTimes.add((float) allEvents.get(i).getTimeDo());
				pauseTimes.add((float) allEvents.get(i).getTimePause());
			}

			barChart.setHorizontalList(dayLabels);
			barChart.setVerticalList(doTimes);
			barChart.setVerticalListPause(pauseTimes);
		}

	}

	private void setAction() {
		// The values match spinner positions 0 to 5, so each position passes straight through as
		// the filter option.
		final int ALL = 0;
		final int LAST_DAY = 1;
		final int LAST_MONTH = 2;
		final int LAST_YEAR = 3;
		final int LAST_TIME_SUCCESS = 4;
		final int LAST_TIME_FAIL = 5;


		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case ALL:
					applyFilter(ALL);
					break;
				case LAST_DAY:
					applyFilter(LAST_DAY);
					break;
				case LAST_MONTH:
					applyFilter(LAST_MONTH);
					break;
				case LAST_YEAR:
					applyFilter(LAST_YEAR);
					break;
				case LAST_TIME_SUCCESS:
					applyFilter(LAST_TIME_SUCCESS);
					break;
				case LAST_TIME_FAIL:
					applyFilter(LAST_TIME_FAIL);
					break;
				// Positions above 5 leave the chart as it is.
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// True when the event falls in the month, of the same year, of the final entry of allEvents.
	private boolean sameMonth(EventOfDay event) {
		EventOfDay last = allEvents.get(allEvents.size() - 1);
		return event.getMonth() == last.getMonth() && event.getYear() == last.getYear();
	}

	private void applyFilter(int option) {
		filteredEvents = new ArrayList<>();
		doTimes = new ArrayList<>();
		pauseTimes = new ArrayList<>();
		dayLabels = new ArrayList<>();

		//show the empty state if there is no history or the option is not valid
		if (allEvents.size() == 0 ||
				!(option == 0 ||
						option == 1 ||
						option == 2 ||
						option == 3 ||
						option == 4 ||
						option == 5)) {
			// No history, or an option outside 0 to 5, shows the empty state and returns before
			// any filtering.
			noHistoryText.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
			return;
		}

		switch (option) {
		case 0:
			// Option 0 uses allEvents itself rather than a copy.
			filteredEvents = allEvents;
			break;
		case 1:
			// Options 1 to 3 take the final entry of allEvents as their reference, so results
			// follow the order getAll returns.
			// Option 1 keeps the reference's date, option 2 its month of its year.
			int lastDay = allEvents.get(allEvents.size() - 1).getDay();
			for (int i = 0; i < allEvents.size(); i++)
				if (allEvents.get(i).getDay() == lastDay && sameMonth(allEvents.get(i)))
					filteredEvents.add(allEvents.get(i));
			break;
		case 2:
			for (int i = 0; i < allEvents.size(); i++)
				if (sameMonth(allEvents.get(i)))
					filteredEvents.add(allEvents.get(i));
			break;
		case 3:
			// Option 3 keeps events whose year equals the year of the final entry.
			int lastYear = allEvents.get(allEvents.size() - 1).getYear();
			for (int i = 0; i < allEvents.size(); i++)
				if (allEvents.get(i).getYear() == lastYear)
					filteredEvents.add(allEvents.get(i));
			break;
		case 4:
			for (int i = 0; i < allEvents.size(); i++) {
				// Option 4 keeps events whose getCheckSucces is 1 and option 5 those with 2;
				// events with other values appear only under options 0 to 3.
				if (allEvents.get(i).getCheckSucces() == 1)
					filteredEvents.add(allEvents.get(i));
			}
			break;
		case 5:
			for (int i = 0; i < allEvents.size(); i++) {
				if (allEvents.get(i).getCheckSucces() == 2)
					filteredEvents.add(allEvents.get(i));
			}
			break;
		default:
			break;
		}

		// A filter that matches nothing shows the empty text instead of an empty chart.
		if (filteredEvents.size() != 0) {
			noHistoryText.setVisibility(View.GONE);
			barChart.setVisibility(View.VISIBLE);
			for (int i = 0; i < filteredEvents.size(); i++) {
				dayLabels.add(filteredEvents.get(i).getDay() + "/" + filteredEvents.get(i).getMonth());
				doTimes.add((float) filteredEvents.get(i).getTimeDo());
				pauseTimes.add((float) filteredEvents.get(i).getTimePause());
			}
			barChart.setHorizontalList(dayLabels);
			barChart.setVerticalList(doTimes);
			barChart.setVerticalListPause(pauseTimes);
		} else {
			noHistoryText.setVisibility(View.VISIBLE);
			barChart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rootView == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rootView = inflater.inflate(R.layout.progress_history, null, false);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// The DAO is opened writable before getAll; the order of the returned list sets the
			// reference entry used by filters 1 to 3.
			eventDatabase = new EventOfDayDao(getActivity());
			eventDatabase.setWritable(true);
			allEvents = eventDatabase.getAll();

			setView();
			setAction();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Returns the view built and filled in onCreate; nothing is rebuilt here.
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateActionBar(ProgressFragment.class.toString());
	}
}
