/*
 * Shows one exercise: its title and guide text from the title_ex and des_ex string arrays, and an
 * image that swaps between two asset frames on each tick of a PeriodicTask. newInstance puts the
 * 1-based position in the arguments. onCreate inflates and keeps the layout, sizes the image and
 * fills in the text, then creates the inner ExerciseTimer and schedules it when position is not 0.
 * The lifecycle drives the timer: onResume starts it, onPause cancels it and onStop resets it.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WorkoutFragment extends Fragment {

    private int position;
    private ExerciseTimer timer;
    private View rootView;
    private TextView titleText;
    private TextView guideText;

    /**
     * Which frame to show next. It starts false, so the first tick shows frame 2, and each tick
     * flips it.
     */
    private boolean showFirstImage;

    private RelativeLayout imageContainerView;
    private ImageView workoutView;
    private String folderPrefix;

    public static WorkoutFragment newInstance(int position) {
        WorkoutFragment workoutFragment = new WorkoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        workoutFragment.setArguments(bundle);
        return workoutFragment;
    }

    private void setView() {
        workoutView = (ImageView) rootView.findViewById(R.id.viewWorkout);
        imageContainerView = (RelativeLayout) rootView.findViewById(R.id.relviewWorkout);
        guideText = (TextView) rootView.findViewById(R.id.information);
        titleText = (TextView) rootView.findViewById(R.id.titleWorkout);
        guideText.setMovementMethod(new ScrollingMovementMethod());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The container is a square three quarters of the screen width, centred horizontally: a
        // 1080 px wide display gives 810 x 810.
        int workoutImageSize = displaymetrics.widthPixels * 3 / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(workoutImageSize, workoutImageSize);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContainerView.setLayoutParams(params);
        // position is 1-based here, so position 1 reads element 0 of both arrays.
        titleText.setText(getContext().getResources().getStringArray(R.array.title_ex)[position - 1]);
        guideText.setText(getContext().getResources().getStringArray(R.array.des_ex)[position - 1]);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {

            // stored male/female setting, currently unused
            this.getContext().getSharedPreferences("six_pack", Context.MODE_PRIVATE).getBoolean("sex", false);
            folderPrefix = "exercises-";

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_workout, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            position = getArguments().getInt("pos");
            setView();
            // Period 500 and duration -1 are passed straight to PeriodicTask; schedule is only
            // called for a non-zero position.
            timer = new ExerciseTimer(500, -1);
            if (position != 0)
                timer.schedule();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops the frame swaps while the fragment is not in front; onResume
        // starts the timer again.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        timer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        timer.reset();
    }

    private class ExerciseTimer extends PeriodicTask {

        public ExerciseTimer(long period, long duration) {
            super(period, duration);
        }

        @Override
        protected void onTick() {

            // alternate between the two frames of the exercise image
            final String imagePrefix = folderPrefix + "0" + position + "-";
            if (showFirstImage) {
                showFirstImage = !showFirstImage;
                // The flag is flipped before the load is posted, and runOnUiThread makes the
                // ImageView update happen on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage("assets://abs/"+imagePrefix+"1.png",workoutView);
                    }
                });
            } else {
                showFirstImage = !showFirstImage;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage("assets://abs/"+imagePrefix+"2.png",workoutView);
                    }
                });

            }
        }

        @Override
        protected void onFinish() {
        }
    }
}
