/*
 * Runs a seven-minute guided workout of seven exercises, each one minute long with 45 s of work
 * and 15 s of rest. Tapping the central image starts a session by creating a WorkoutTimer that
 * ticks every 500 ms for 420000 ms. A later tap asks to pause, which cancels the timer, and a
 * further tap restarts it. Each tick works out the current exercise and second from the timer's
 * elapsed time, then updates the arc, texts, image and voice cues on the UI thread. The click
 * handlers, timer callbacks and lifecycle methods share tickCount, isWorkingOut and workoutTimer,
 * and a null timer means no session.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.brarira.training.sixpack.util.SoundManager;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.drawable.RippleDrawable;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class StartABSActivity extends AdsActivity {

    /**
     * Tick period in milliseconds. It is also the divisor that turns elapsed milliseconds into the
     * half-second phase used to pick animation frames.
     */
    private static final int COUNT_PER_PERIOD = 500;

    /**
     * Counts ticks since the current WorkoutTimer was created. Its parity lets once-per-second
     * sounds play on one of the two ticks that fall in each second.
     */
    private int tickCount = 0;

    private ImageView imgWorkoutCircle, imgDoWorkout;
    private TextView titleWorkout, txtDesWorkout;
    private TextView txtTime;
    private RelativeLayout rltImageWorkout;
    private ArcProgress arcProgress;
    /**
     * True while the timer should be running. onResume restarts the timer only when this is set,
     * and the image click uses it to choose between start and pause.
     */
    private boolean isWorkingOut = false;
    private WorkoutTimer workoutTimer;
    /**
     * Display names indexed by exercise number 0 to 6. During the rest phase the next entry is
     * shown.
     */
    private String[] workoutName = {"JUMPING SQUATS EXERCISE",
            "BURPEES EXERCISE",
            "BRIDGES EXERCISE",
            "MOUNTAIN CLIMBERS EXERCISE",
            "BIRD DOG EXERCISE",
            "JACKKNIFE SIT-UP EXERCISE",
            "PLANK EXERCISE"};

    public void initViews() {

        imgDoWorkout = (ImageView) findViewById(R.id.imgDoWorkout);
        titleWorkout = (TextView) findViewById(R.id.titleEx);
        txtDesWorkout = (TextView) findViewById(R.id.txtDesEx);

        com.rey.material.widget.ImageView backButton = (com.rey.material.widget.ImageView) findViewById(R.id.imgBack);
        // Reads the theme's action bar height, so the back button's ripple gets a corner radius of
        // half that height.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float size = a.getDimension(0, 0);
        a.recycle();

        RippleDrawable backgroundDrawableSmall = new RippleDrawable.Builder()
                .cornerRadius((int) size / 2)
                .backgroundAnimDuration(300)
                .rippleColor(getResources().getColor(R.color.rd_rippleColor))
                .backgroundColor(getResources().getColor(R.color.rd_backgroundColor))
                .build();
        backButton.setBackgroundDrawable(backgroundDrawableSmall);

        imgWorkoutCircle = (ImageView) findViewById(R.id.imgWorkout);

        arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        // The arc starts scaled for a 45 s work phase; ticks later switch the max between 45 and
        // 15.
        arcProgress.setMax(45);
        rltImageWorkout = (RelativeLayout) findViewById(R.id.rltImageWorkout);
        txtTime = (TextView) findViewById(R.id.tvTime);
        txtTime.setText(getString(R.string.start_1));

        ImageLoader.getInstance().displayImage(("assets://abs/abs0.png"), imgWorkoutCircle);
        titleWorkout.setText(getString(R.string.start_workout).toUpperCase());
        arcProgress.setBottomText("1 / 7" + " " + getString(R.string.workout));
        arcProgress.setSuffixText(getString(R.string.time_left));
        txtDesWorkout.setText(workoutName[0]);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Posting defers this until after layout, when getMeasuredHeight returns the real height.
        // Read directly in onCreate, the height would still be 0.
        rltImageWorkout.post(new Runnable() {
            @Override
            public void run() {
                int height = rltImageWorkout.getMeasuredHeight();

                RippleDrawable backgroundDrawableSmall = new RippleDrawable.Builder()
                        .cornerRadius(height / 2)
                        .backgroundAnimDuration(300)
                        .rippleColor(getResources().getColor(R.color.rd_rippleColor))
                        .backgroundColor(getResources().getColor(R.color.rd_backgroundColor))
                        .build();
                rltImageWorkout.setBackgroundDrawable(backgroundDrawableSmall);
            }
        });

        rltImageWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no timer, the first tap creates and schedules one, and the constructor also
                // resets tickCount. After a pause, the existing timer is resumed through start
                // instead of being rebuilt.
                if (!isWorkingOut) {

                    if (workoutTimer == null) {
                        // 500 ms ticks over 420000 ms, which is 7 exercises of 60 s each.
                        workoutTimer = new WorkoutTimer(COUNT_PER_PERIOD, 420000L);
                        workoutTimer.schedule();
                    } else {
                        workoutTimer.start();
                    }

                    imgDoWorkout.setImageResource(R.drawable.ic_pause_circle_outline);
                    isWorkingOut = true;
                    showInterstitial();
                } else {
                    // While a session runs, a tap only opens a confirmation dialog. The timer
                    // keeps ticking until OK is pressed.
                    final MaterialDialog.Builder alertDialog = new MaterialDialog.Builder(StartABSActivity.this);
                    alertDialog.title(getString(R.string.abs_on_fire_title));
                    alertDialog.content(getString(R.string.pause_quest));
                    alertDialog.positiveText(getString(R.string.ok));
                    alertDialog.negativeText(getString(R.string.cancel));
                    alertDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The session may have ended while the dialog was open.
                            if (workoutTimer == null) return;
                            titleWorkout.setText(getString(R.string.pause).toUpperCase());
                            workoutTimer.cancel();
                            isWorkingOut = false;
                            imgDoWorkout.setImageResource(R.drawable.ic_play_circle_outline);
                            showInterstitial();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. OK finishes the activity, after
        // which onPause cancels the timer and onDestroy resets it.
        final MaterialDialog.Builder alertDialog = new MaterialDialog.Builder(StartABSActivity.this);
        alertDialog.title(getString(R.string.abs_on_fire_title));
        alertDialog.content(getString(R.string.quit_quest));
        alertDialog.positiveText(getString(R.string.ok));
        alertDialog.negativeText(getString(R.string.cancel));
        alertDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
        alertDialog.show();
    }

    private class WorkoutTimer extends PeriodicTask {
        /**
         * Resetting tickCount here lines up the sound parity with the new session's first tick.
         */
        public WorkoutTimer(long periodMillis, long totalMillis) {
            super(periodMillis, totalMillis);
            tickCount = 0;
        }

        @Override
        protected void onTick() {
            // The updates are posted with runOnUiThread, so they run on the UI thread whatever
            // thread calls onTick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tickCount++;
                    // Whole seconds since the session started. Example: 130500 ms gives elapsed
                    // 130, phase 261, exerciseIndex 2 and progress 10.
                    int elapsed = (int) (workoutTimer.getElapsed() / 1000L);
                    int phase = (int) (workoutTimer.getElapsed() / COUNT_PER_PERIOD);
                    // each exercise takes one minute: 45 s of work followed by 15 s of rest
                    int exerciseIndex = elapsed / 60;
                    // Second within the current exercise minute, from 0 to 59.
                    int progress = elapsed % 60;
                    arcProgress.setSuffixText(getString(R.string.time_left_1));
                    // With two ticks per second, this plays the clock tick once a second.
                    if (tickCount % 2 == 0) {
                        SoundManager.getInstance().playSound(R.raw.clocktick_en);
                    }
                    arcProgress.setBottomText((exerciseIndex + 1) + " / 7" + " " + getString(R.string.workout).toUpperCase());
                    // Seconds 0 to 45 are the work phase; seconds 46 to 59 are the rest phase.
                    if (progress <= 45) {

                        // At second 1 the start cue plays, and at second 3 the current exercise
                        // name is announced. The even-tick check stops each cue from playing on
                        // both ticks of its second.
                        if (tickCount % 2 == 0 && progress == 1) {
                            SoundManager.getInstance().playSound(R.raw.ex_start_workout);
                        }

                        if (tickCount % 2 == 0 && progress == 3) {
                            if (exerciseIndex == 0) {
                                SoundManager.getInstance().playSound(R.raw.ex0);
                            } else if (exerciseIndex == 1) {
                                SoundManager.getInstance().playSound(R.raw.ex1);
                            } else if (exerciseIndex == 2) {
                                SoundManager.getInstance().playSound(R.raw.ex2);
                            } else if (exerciseIndex == 3) {
                                SoundManager.getInstance().playSound(R.raw.ex3);
                            } else if (exerciseIndex == 4) {
                                SoundManager.getInstance().playSound(R.raw.ex4);
                            } else if (exerciseIndex == 5) {
                                SoundManager.getInstance().playSound(R.raw.ex5);
                            } else if (exerciseIndex == 6) {
                                SoundManager.getInstance().playSound(R.raw.ex6);
                            }

                        }
                        // The arc shows seconds done out of 45 while txtTime counts down; for
                        // example, progress 10 shows 35.
                        arcProgress.setProgress(progress);
                        arcProgress.setMax(45);
                        txtTime.setText(String.valueOf(45 - progress));
                        titleWorkout.setText(getString(R.string.doing_workout));
                        // Exercise 1 has five frames and the others have two. Phase advances every
                        // 500 ms, so the frame changes on each tick. Example: phase 261 gives
                        // frame 261 % 5 = 1 for index 1 and 261 % 2 = 1 otherwise.
                        if (exerciseIndex == 1) {
                            ImageLoader.getInstance().displayImage(("assets://abs/abs" + exerciseIndex + "_" + phase % 5 + ".png"), imgWorkoutCircle);
                        } else {
                            ImageLoader.getInstance().displayImage(("assets://abs/abs" + exerciseIndex + "_" + phase % 2 + ".png"), imgWorkoutCircle);
                        }
                    } else {

                        // 15 - (60 - progress) equals progress - 45, the rest second from 1 to 14.
                        // For example, progress 50 gives 5 on an arc whose max is 15.
                        arcProgress.setProgress(15 - (60 - progress));
                        arcProgress.setMax(15);
                        // Index 6 is the last exercise. Only earlier ones have a next entry, which
                        // keeps workoutName[exerciseIndex + 1] within the seven names.
                        if (exerciseIndex < 6) {
                            txtTime.setText(getString(R.string.rest));

                            // Rest cues: second 1 announces rest, second 8 the next exercise, and
                            // second 10 that exercise's name (index + 1).
                            if ((15 - (60 - progress)) == 1 && tickCount % 2 == 0) {
                                SoundManager.getInstance().playSound(R.raw.rest);
                            }
                            if ((15 - (60 - progress)) == 8 && tickCount % 2 == 0) {
                                SoundManager.getInstance().playSound(R.raw.ex_next_workout);
                            }
                            if ((15 - (60 - progress)) == 10 && tickCount % 2 == 0) {
                                if (exerciseIndex == 0) {
                                    SoundManager.getInstance().playSound(R.raw.ex1);
                                } else if (exerciseIndex == 1) {
                                    SoundManager.getInstance().playSound(R.raw.ex2);
                                } else if (exerciseIndex == 2) {
                                    SoundManager.getInstance().playSound(R.raw.ex3);
                                } else if (exerciseIndex == 3) {
                                    SoundManager.getInstance().playSound(R.raw.ex4);
                                } else if (exerciseIndex == 4) {
                                    SoundManager.getInstance().playSound(R.raw.ex5);
                                } else if (exerciseIndex == 5) {
                                    SoundManager.getInstance().playSound(R.raw.ex6);
                                }
                            }

                            // During rest, the next exercise's still image and name are shown.
                            ImageLoader.getInstance().displayImage(("assets://abs/abs" + (exerciseIndex + 1) + ".png"), imgWorkoutCircle);
                            titleWorkout.setText(getString(R.string.next_workout));
                            txtDesWorkout.setText(workoutName[exerciseIndex + 1]);
                        } else {
                            if ((15 - (60 - progress)) == 1 && tickCount % 2 == 0) {
                                SoundManager.getInstance().playSound(R.raw.rest);
                            }
                            titleWorkout.setText(getString(R.string.complete_workout));
                            txtDesWorkout.setText(getString(R.string.Congratulations));
                            txtTime.setText(getString(R.string.rest));
                            arcProgress.setSuffixText(getString(R.string.complete));
                        }
                    }
                }
            });
        }

        @Override
        protected void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleWorkout.setText(getString(R.string.complete_workout));
                    txtDesWorkout.setText(getString(R.string.Congratulations));
                    txtTime.setText(getString(R.string.rest));
                    arcProgress.setSuffixText(getString(R.string.complete));
                    arcProgress.setBottomText("7 / 7" + " " + getString(R.string.workout));
                    // Resetting and nulling the timer ends the session. The next tap on the image
                    // then builds a fresh timer, and tickCount starts again from 0.
                    workoutTimer.reset();
                    workoutTimer = null;
                    isWorkingOut = false;
                    imgDoWorkout.setImageResource(R.drawable.ic_play_circle_outline);
                    SoundManager.getInstance().playSound(R.raw.workout_complete);

                    final MaterialDialog.Builder alertDialog = new MaterialDialog.Builder(StartABSActivity.this);
                    alertDialog.title(getString(R.string.abs_on_fire_title));
                    alertDialog.content(getString(R.string.complete_7_minute));
                    alertDialog.positiveText(getString(R.string.ok));
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Registers the twelve raw clips that the tick callbacks play and requests loading. Errors are
     * printed and onCreate carries on.
     */
    public void loadSounds() {
        SoundManager.init();
        List<Integer> soundIds = new ArrayList<>();
        soundIds.add(R.raw.clocktick_en);
        soundIds.add(R.raw.ex0);
        soundIds.add(R.raw.ex1);
        soundIds.add(R.raw.ex2);
        soundIds.add(R.raw.ex3);
        soundIds.add(R.raw.ex4);
        soundIds.add(R.raw.ex5);
        soundIds.add(R.raw.ex6);
        soundIds.add(R.raw.rest);
        soundIds.add(R.raw.ex_next_workout);
        soundIds.add(R.raw.ex_start_workout);
        soundIds.add(R.raw.workout_complete);
        SoundManager.getInstance().setSoundIds(soundIds);
        SoundManager.getInstance().setEnabled(true);
        try {
            SoundManager.getInstance().loadSounds(this, new SoundManager.SoundLoadListener() {
                @Override
                public void onLoaded() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_on_fire);
        initViews();
        // Both run in onCreate, before any tap can create the timer, so the tick callbacks find
        // the views and sounds set up.
        loadSounds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running or paused session so no further ticks touch the destroyed views.
        // SoundManager is then released, and any failure there is ignored.
        if (workoutTimer != null) {
            workoutTimer.reset();
            workoutTimer = null;
        }
        try {
            SoundManager.getInstance().release();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled while the screen is hidden and restarted in onResume unless the
        // session is paused. A null timer means no session is active.
        if (workoutTimer != null) {
            workoutTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only an active, unpaused session. A paused one stays cancelled until the user
        // taps play.
        if (workoutTimer != null && isWorkingOut) {
            workoutTimer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
