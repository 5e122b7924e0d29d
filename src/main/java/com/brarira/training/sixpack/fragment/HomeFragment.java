/*
 * Runs the home screen: onCreate inflates the layout once, onCreateView binds three buttons and
 * two labels and gives every button the one shared clickListener, and onResume shows the current
 * day out of 30 with a guide message. Progress is kept in PreferenceHelper under
 * "number_day_success", "number_time_success", "current_day_success" and "initial_year", and
 * onResume and the day button both read it to choose an exercise index. The field currentDay is
 * written by both paths. onCreate must run before onCreateView, because onCreateView looks up its
 * views on rootView.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.DietActivity;
import com.brarira.training.sixpack.mainscreen.GuideLineScreen;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.mainscreen.StartABSActivity;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.brarira.training.sixpack.util.SoundManager;
import com.rey.material.widget.LinearLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment {

    private View rootView;
    private LinearLayout dayButton;
    private LinearLayout dietButton;
    private LinearLayout absButton;
    private TextView currentDayText;
    private int currentDay;
    private TextView guideText;

    //count times click when press day tab
    private int dayClickCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated only while rootView is null, so this instance keeps one view across
        // calls.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = inflater.inflate(R.layout.fragment_main, null, false);
            // Inflating with a null parent drops the root's layout_ attributes, so full-size
            // params are set here by hand.
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must already exist from onCreate; the same view is returned each time the
        // fragment's view is created.
        dayButton = (LinearLayout) rootView.findViewById(R.id.buttonDay);
        dietButton = (LinearLayout) rootView.findViewById(R.id.buttonCuttingDiet);
        absButton = (LinearLayout) rootView.findViewById(R.id.buttonAbsOnFire);
        currentDayText = (TextView) rootView.findViewById(R.id.textViewCurrentDay);
        guideText = (TextView) rootView.findViewById(R.id.txtGuide);

        dayButton.setOnClickListener(clickListener);
        dietButton.setOnClickListener(clickListener);
        absButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Calendar calendar = Calendar.getInstance();
        // Day index counts each year since "initial_year" as 365 days, e.g. day of year 10, two
        // years after the initial year, gives 10 + 730 = 740.
        int day = calendar.get(Calendar.DAY_OF_YEAR) +  (calendar.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;

        currentDay = PreferenceHelper.getInt("number_day_success", 0);

        // With "number_time_success" at 0 the label shows number_day_success + 1 and checks the
        // exercise at index number_day_success; otherwise it shows number_day_success and checks
        // index number_day_success - 1. For number_day_success 4 that is "5/30" with index 4, or
        // "4/30" with index 3.
        if (PreferenceHelper.getInt("number_time_success", 0) == 0) {
            if (!((MainActivity) getActivity()).getExercises().get(currentDay).isReset()) {
                guideText.setText(getText(R.string.begin_day));
                currentDayText.setText(currentDay + 1 + "/" +  30);
            } else{
                // reset day
                guideText.setText(getText(R.string.rest_day));
                currentDayText.setText(currentDay + 1 + "/" +  30);
                // Today's day index is saved under "rest_day" whenever the entry looked up is a
                // rest entry.
                PreferenceHelper.putInt("rest_day", day);
            }
        } else{

            if (!((MainActivity) getActivity()).getExercises().get(currentDay - 1).isReset()) {
                guideText.setText(getText(R.string.repeat_day));
                currentDayText.setText(currentDay +  "/" +  30);
            } else{
                guideText.setText(getText(R.string.rest_day));
                currentDayText.setText(currentDay +  "/" +  30);
                PreferenceHelper.putInt("rest_day", day);
            }
        }

        ((MainActivity) getActivity()).updateActionBar(HomeFragment.class.toString());
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A sound plays only when a SoundManager instance exists.
            if(SoundManager.getInstance() != null)
                SoundManager.getInstance().playSound(R.raw.press_fx);

            switch (v.getId()) {
                case R.id.buttonDay:
                    Calendar calendar = Calendar.getInstance();
                    int dayNumber = calendar.get(Calendar.DAY_OF_YEAR) + (calendar.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;
                    // On a later day index than "current_day_success", the next day
                    // (number_day_success) opens and "number_time_success" is cleared; on the same
                    // or an earlier index the previous day opens, clamped at 0. For
                    // number_day_success 3 that gives index 3, or index 2, and 0 stays 0.
                    if (dayNumber > PreferenceHelper.getInt("current_day_success", 0)) {
                        currentDay = PreferenceHelper.getInt("number_day_success", 0);

                        if (PreferenceHelper.getInt("number_time_success", 0) > 0)
                            PreferenceHelper.putInt("number_time_success", 0);
                    } else {
                        currentDay = PreferenceHelper.getInt("number_day_success", 0) - 1 >= 0 ?
                                PreferenceHelper.getInt("number_day_success", 0) - 1 : 0;
                    }

                    if(SoundManager.getInstance() != null)
                        SoundManager.getInstance().playSound(R.raw.press_fx);

                    // A rest entry gets a notice dialog instead of the exercise screen.
                    if (((MainActivity) getActivity()).getExercises().get(currentDay).isReset()) {
                        MaterialDialog.Builder dialogRest = new MaterialDialog.Builder(getContext());
                        dialogRest.title(R.string.notification);
                        dialogRest.content(R.string.notification_by_day_rest);
                        dialogRest.positiveText(R.string.ok);
                        dialogRest.cancelable(true);
                        dialogRest.positiveColor(getResources().getColor(R.color.colorPrimaryDark));
                        dialogRest.show();
                    } else {
                        ((MainActivity) getActivity()).showExerciseFragment(currentDay);
                    }

                    // full screen ad only for the first two clicks
                    if(((dayClickCount/2) == 0))
                        ((MainActivity) getActivity()).showInterstitial();

                    // Counting after the check means the interstitial is requested on clicks 1 and
                    // 2 only.
                    dayClickCount ++;

                    // Returning here skips the slide transition at the end of onClick.
                    return;
                case R.id.buttonCuttingDiet:

                    // Reads the system locale: the first entry of the locale list on API 24 and
                    // up, the single locale field before that.
                    Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
                    // For language "vi" a dialog is shown instead of DietActivity, and the return
                    // skips the transition.
                    if (current.getLanguage().equals("vi")) {
                        MaterialDialog.Builder dialogNotification = new MaterialDialog.Builder(getActivity());
                        dialogNotification.title("Tính năng đang phát triển");
                        dialogNotification.content("Tính năng này đang được phát triển và sẽ được cập nhật sớm nhất. Cảm ơn bạn đã sử dụng ứng dụng");
                        dialogNotification.positiveText(getString(R.string.ok));
                        dialogNotification.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        });
                        dialogNotification.show();
                        return;
                    }
                    else {
                        // break, unlike the return paths, lets the slide transition at the end
                        // run.
                        getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), DietActivity.class));
                        break;
                    }

                case R.id.buttonAbsOnFire:
                    // GuideLineScreen opens until "IS_FINISH_GUIDE" is true, then StartABSActivity
                    // opens instead.
                    if (!PreferenceHelper.getBoolean("IS_FINISH_GUIDE")) {
                        getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), GuideLineScreen.class));
                    } else {
                        getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), StartABSActivity.class));
                    }
                    break;
                default:
                    return;
            }

            // Reached only after the diet or abs branch has started an activity.
            getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        }
    };
}
