/*
 * Shows the 30-day plan: onCreate parses the exercise list from the "excericise.json" asset,
 * builds the RecyclerView and hands the list and number_day_success to ListExcericiseAdapter.
 * onCreateView then attaches the item click handler, so onCreate must have created the adapter
 * first. A click either opens an exercise through MainActivity.showExerciseFragment, shows a "not
 * taken" notice, or shows the rest-day dialog, depending on the saved progress and on the entry's
 * isReset flag.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.ListExcericiseAdapter;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.Excericise;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PlanFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<Excericise> excericises;
    private ListExcericiseAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank entry is inserted at index 0, so list position p refers to day p - 1; the
        // showExerciseFragment calls below depend on this offset.
        excericises = AppUtils.parseExercises(AppUtils.readAssetFile(getContext(), "excericise.json"));
        excericises.add(0, new Excericise());
        // The list is parsed on every onCreate, but the view and adapter are built only while
        // rootView is null.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_plan, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView = (RecyclerView) rootView.findViewById(R.id.listExcericise);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            int currentDay = PreferenceHelper.getInt("number_day_success", 0);
            // The adapter receives the completed-day count as read at creation; it is not
            // refreshed later in this class.
            adapter = new ListExcericiseAdapter(getContext(), excericises, currentDay);

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        adapter.setOnItemClickListener(new ListExcericiseAdapter.OnItemClickListener() {
            @Override
            public void setItemClickListener(int position) {
                MaterialDialog.Builder dialogBuilder;
                // Positions past number_day_success open only when the position is exactly
                // number_day_success + 1 and today's day index is past "current_day_success". For
                // number_day_success 3, position 4 opens on a new day, while position 5, or
                // position 4 on the same day, gets the notice.
                if (position > PreferenceHelper.getInt("number_day_success", 0)) {
                    Calendar calendar = Calendar.getInstance();
                    // Same day index as on the home screen: day of year plus 365 for each year
                    // since "initial_year".
                    int dayNumber = calendar.get(Calendar.DAY_OF_YEAR) + (calendar.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;
                    if (dayNumber <= PreferenceHelper.getInt("current_day_success", 0) || position != PreferenceHelper.getInt("number_day_success", 0) + 1) {
                        MaterialDialog.Builder dialogNotificationBuilder = new MaterialDialog.Builder(getContext());
                        dialogNotificationBuilder.title(R.string.notification);
                        dialogNotificationBuilder.content(R.string.you_have_not_taken_this_exercise);
                        dialogNotificationBuilder.positiveText(R.string.ok);
                        dialogNotificationBuilder.positiveColor(getResources().getColor(R.color.colorPrimaryDark));
                        dialogNotificationBuilder.show();
                        return;
                    } else {
                        if (!excericises.get(position).isReset()) {
                            ((MainActivity) getActivity()).showExerciseFragment(PreferenceHelper.getInt("number_day_success", 0));
                            return;
                        } else {
                            dialogBuilder = new MaterialDialog.Builder(getContext());
                        }
                    }
                } else {
                    if (!excericises.get(position).isReset()) {
                        ((MainActivity) getActivity()).showExerciseFragment(position - 1);
                        return;
                    } else {
                        dialogBuilder = new MaterialDialog.Builder(getContext());
                    }
                }

                // Both branches that hit a rest entry fall through to this shared rest dialog.
                dialogBuilder.title(R.string.notification);
                dialogBuilder.content(R.string.notification_by_day_rest);
                dialogBuilder.positiveText(R.string.ok);
                dialogBuilder.cancelable(true);
                dialogBuilder.positiveColor(getResources().getColor(R.color.colorPrimaryDark));
                dialogBuilder.show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(PlanFragment.class.toString());
    }
}
