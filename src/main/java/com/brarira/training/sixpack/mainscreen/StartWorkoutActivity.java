/*
 * Runs a timed workout of four exercises, with durations for the chosen day read from a JSON
 * asset. A chain of PhaseTimer objects drives it: a start countdown (phase 0), then a work period
 * (phase 2), then a rest period (phase 1). Each timer's onFinish schedules the next one until the
 * fourth work period ends, and view updates are posted with runOnUiThread. WorkTimer and
 * PauseTimer count active and held ticks, and playSound voices cues through one shared
 * MediaPlayer. Leaving the screen stores the counted times as an EventOfDay, and finishing all
 * four opens the success screen and updates the day-progress preferences.
 */
package com.brarira.training.sixpack.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.b.EventOfDayDao;
import com.brarira.training.sixpack.model.EventOfDay;
import com.brarira.training.sixpack.model.Excericise;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.brarira.training.sixpack.util.SoundManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.drawable.RippleDrawable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields that the click listener, the lifecycle callbacks and the three
 * inner timer classes all read and write. Exactly one PhaseTimer is active at a time, held in
 * phaseTimer.
 */
public class StartWorkoutActivity extends AdsActivity {
    private RelativeLayout relativeLayout;
    private LinearLayout restLayout;
    private ImageView exerciseImage, backgroundImage;
    private ImageView nextImage, currentImage;
    private ImageView pauseButton, sexButton;
    private ImageView prevButton, playButton, nextButton;
    private com.rey.material.widget.ImageView backButton;
    private TextView countText, startCountText;
    private TextView nameText, nextNameText, timerText;
    private ProgressBar progressBar;
    /**
     * Index of the current exercise, from 0 to 3. It selects the title, the image prefix, the
     * duration getter (getEx1 to getEx4) and the next-exercise cue.
     */
    private int exerciseIndex = 0;
    /**
     * Despite its name, paused is true while the run is active: the first play flips it from false
     * to true, and holding flips it back. showFirstFrame picks image frame 1 or 2. Each work tick
     * flips it, so updateExercise also shows whichever frame was last selected.
     */
    private boolean paused = false, showFirstFrame = true;
    /**
     * Holds whichever phase timer is active. PhaseTimer.onFinish replaces it with the next phase's
     * timer. It is null before the first play and again after prev or next drops it.
     */
    private PhaseTimer phaseTimer = null;
    /**
     * Created on the first play, together with pauseTimer. A non-null workTimer therefore implies
     * a non-null pauseTimer, which onDestroy relies on.
     */
    private WorkTimer workTimer = null;
    private PauseTimer pauseTimer = null;
    /**
     * exerciseSeconds is the duration of the current work period, and restSeconds the rest length
     * read from preferences. pauseSeconds and workSeconds are tick counts from PauseTimer and
     * WorkTimer, saved as pause and active time.
     */
    private int exerciseSeconds, restSeconds, pauseSeconds, workSeconds;
    private Excericise exercise;
    /**
     * Stays 2 unless the fourth work period completes, which sets it to 1. onStop saves it as the
     * success check value.
     */
    private int successFlag = 2;
    private String exercisePrefix;
    /**
     * Captured once in initState, when the screen opens. Both the stored stats and the success
     * screen extras use it as the workout start time.
     */
    private Date startDate;
    private SharedPreferences prefs;
    private EventOfDayDao statsStore;
    /**
     * Index into the list parsed from excericise.json, selecting that day's four work durations.
     */
    private int dayIndex;

    /**
     * Each descriptor points at a region inside the packaged assets. That is why playSound passes
     * the start offset and length, not just the descriptor, to setDataSource.
     */
    private AssetFileDescriptor threeSound;
    private AssetFileDescriptor twoSound;
    private AssetFileDescriptor oneSound;
    private AssetFileDescriptor beginSound;
    private AssetFileDescriptor whistleSound;
    private AssetFileDescriptor clockSound;
    private AssetFileDescriptor tenSecondsSound;
    private AssetFileDescriptor fifteenSecondsSound;
    private AssetFileDescriptor crunchesSound;
    private AssetFileDescriptor legRaisesSound;
    private AssetFileDescriptor plankSound;
    private AssetFileDescriptor restSound;

    /**
     * One player serves every cue. Starting a new cue resets it and cuts off whatever was playing.
     */
    private MediaPlayer player;

    /**
     * Maps a cue key to a slot number, then the slot number to its asset descriptor, and plays it
     * synchronously prepared. Keys must match exactly as written, including "whidstle" and
     * "clocltick". The player must already exist, so this runs only after initViews.
     */
    private void playSound(String id) {
        try {

            // reset returns the player to its idle state, where setDataSource is allowed again. It
            // also stops a cue still playing from an earlier call.
            player.reset();
            int soundId = -1;
            switch (id) {
                case "whidstle":
                    soundId = 3;
                    break;

                case "one":
                    soundId = 0;
                    break;

                case "two":
                    soundId = 1;
                    break;

                case "three":
                    soundId = 2;
                    break;

                case "clocltick":
                    soundId = 4;
                    break;

                case "letsgo":
                    soundId = 5;
                    break;

                case "secondsleft10":
                    soundId = 6;
                    break;

                case "secondsleft15":
                    soundId = 7;
                    break;

                case "rest":
                    soundId = 8;
                    break;

                case "next_exercise_crunches":
                    soundId = 9;
                    break;

                case "next_exercise_leg_raises":
                    soundId = 10;
                    break;

                case "next_exercise_plank":
                    soundId = 11;
                    break;
            }

            // The second switch turns the slot number into the matching descriptor's file, offset
            // and length.
            switch (soundId) {
                case 0:
                    player.setDataSource(oneSound.getFileDescriptor(), oneSound.getStartOffset(), oneSound.getLength());
                    break;

                case 1:
                    player.setDataSource(twoSound.getFileDescriptor(), twoSound.getStartOffset(), twoSound.getLength());
                    break;

                case 2:
                    player.setDataSource(threeSound.getFileDescriptor(), threeSound.getStartOffset(), threeSound.getLength());
                    break;

                case 3:
                    player.setDataSource(whistleSound.getFileDescriptor(), whistleSound.getStartOffset(), whistleSound.getLength());
                    break;

                case 4:
                    player.setDataSource(clockSound.getFileDescriptor(), clockSound.getStartOffset(), clockSound.getLength());
                    break;

                case 5:
                    player.setDataSource(beginSound.getFileDescriptor(), beginSound.getStartOffset(), beginSound.getLength());
                    break;

                case 6:
                    player.setDataSource(tenSecondsSound.getFileDescriptor(), tenSecondsSound.getStartOffset(), tenSecondsSound.getLength());
                    break;

                case 7:
                    player.setDataSource(fifteenSecondsSound.getFileDescriptor(), fifteenSecondsSound.getStartOffset(), fifteenSecondsSound.getLength());
                    break;

                case 8:
                    player.setDataSource(restSound.getFileDescriptor(), restSound.getStartOffset(), restSound.getLength());
                    break;

                case 9:
                    player.setDataSource(crunchesSound.getFileDescriptor(), crunchesSound.getStartOffset(), crunchesSound.getLength());
                    break;

                case 10:
                    player.setDataSource(legRaisesSound.getFileDescriptor(), legRaisesSound.getStartOffset(), legRaisesSound.getLength());
                    break;

                case 11:
                    player.setDataSource(plankSound.getFileDescriptor(), plankSound.getStartOffset(), plankSound.getLength());
                    break;
            }
            // prepare is synchronous, so start follows right away. An IOException from
            // setDataSource or prepare is only logged, and that cue is skipped.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes all six buttons to the one clickListener, which branches on view id. It also shows
     * the first exercise's duration in the timer text.
     */
    private void setClickListeners() {

        // exerciseSeconds already holds the day's first duration here, because initState overwrote
        // the preference value with exercise.getEx1().
        timerText.setText(exerciseSeconds + "");

        backButton.setOnClickListener(clickListener);
        sexButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
    }

    /**
     * Refreshes the labels and the three images for exerciseIndex. It uses the current
     * showFirstFrame to choose frame 1 or 2, and the timer text from exerciseSeconds. prev, next,
     * the success of a rest and the sex toggle all call it.
     */
    private void updateExercise() {
        timerText.setText(exerciseSeconds + "");
        // For example, exerciseIndex 2 shows "3 of 4".
        countText.setText((exerciseIndex + 1) + " of 4");
        exercisePrefix = "exercises-";
        nameText.setText(getResources().getStringArray(R.array.title_ex)[exerciseIndex]);
        // The last exercise has no follower, so the next-name label is left with its previous
        // text.
        if (exerciseIndex != 3) {
            nextNameText.setText(getResources().getStringArray(R.array.title_ex)[exerciseIndex + 1]);
        }
        String imagePrefix = exercisePrefix + "0" + (exerciseIndex + 1) + "-";
        String nextImagePrefix = exercisePrefix + "0" + (exerciseIndex + 2) + "-";
        // The main and current views show the same exercise frame, while nextImage shows the same
        // frame number of the following exercise.
        if (showFirstFrame) {
            ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "1.png", exerciseImage);
            ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "1.png", currentImage);
            ImageLoader.getInstance().displayImage("assets://abs/" + nextImagePrefix + "1.png", nextImage);
        } else {
            ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "2.png", exerciseImage);
            ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "2.png", currentImage);
            ImageLoader.getInstance().displayImage("assets://abs/" + nextImagePrefix + "2.png", nextImage);
        }
    }

    /**
     * Opens the cue assets, reads durations from preferences, prepares the stats store and records
     * the start time. It then resolves dayIndex and loads that day's exercise. It must run before
     * initViews, which sizes the progress bar from exerciseSeconds.
     */
    private void initState() {
        // A failed open is only logged. It leaves that descriptor and every one opened after it
        // null.
        try {
            threeSound = getAssets().openFd("three.mp3");
            twoSound = getAssets().openFd("two.mp3");
            oneSound = getAssets().openFd("one.mp3");
            beginSound = getAssets().openFd("begin.mp3");
            whistleSound = getAssets().openFd("whistle.mp3");
            clockSound = getAssets().openFd("clocktick_en.mp3");
            tenSecondsSound = getAssets().openFd("10_seconds_left.mp3");
            fifteenSecondsSound = getAssets().openFd("15_seconds_left.mp3");
            crunchesSound = getAssets().openFd("next_exercise_crunches.mp3");
            legRaisesSound = getAssets().openFd("next_exercise_leg_raises.mp3");
            plankSound = getAssets().openFd("next_exercise_plank.mp3");
            restSound = getAssets().openFd("rest.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Defaults are 30 seconds of exercise and 10 of rest. exerciseSeconds is replaced at the
        // end of this method by the day's first duration, so only restSeconds keeps its preference
        // value.
        prefs = getSharedPreferences("six_pack", MODE_PRIVATE);
        exerciseSeconds = prefs.getInt("countExercisesTime", 30);
        restSeconds = prefs.getInt("countRestTime", 10);
        // Made writable here because onStop inserts the workout record into it.
        statsStore = new EventOfDayDao(this);
        statsStore.setWritable(true);
        startDate = new Date();
        // A caller-supplied "currentDay" extra wins. Without any extras, the day comes from the
        // progress preferences that the final PhaseTimer.onFinish maintains.
        if (getIntent().getExtras() != null) {
            dayIndex = getIntent().getExtras().getInt("currentDay");

        } else {
            if (getIntent().getExtras() == null) {
                Calendar c = Calendar.getInstance();
                // Builds a day number as day of year plus 365 per year since "initial_year". For
                // example, day 40 of the year after the initial year gives 40 + 365 = 405.
                int days = c.get(Calendar.DAY_OF_YEAR) + (c.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;
                // A later day than the last success continues with the next day,
                // number_day_success. The same day replays the day just done, number_day_success -
                // 1, unless that would be negative, in which case dayIndex keeps its default of 0.
                if (days > PreferenceHelper.getInt("current_day_success", 0))
                    dayIndex = PreferenceHelper.getInt("number_day_success", 0);
                else {
                    if (PreferenceHelper.getInt("number_day_success", 0) - 1 >= 0)
                        dayIndex = PreferenceHelper.getInt("number_day_success", 0) - 1;
                }


            }

        }

        // The parsed list is indexed by day. Each entry supplies the four work durations through
        // getEx1 to getEx4.
        List<Excericise> exercises = AppUtils.parseExercises(AppUtils.readAssetFile(this, "excericise.json"));
        // Index 30 shows a notification whose positive button sets dayIndex to 0 and loads that
        // day, and whose negative button closes the screen. The dialog does not block, and
        // execution continues to the lines below.
        if (dayIndex == 30) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.notification);
            builder.content(R.string.notification_by_succes_all_exercises);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.positiveColor(getResources().getColor(R.color.colorPrimaryDark));
            final MaterialDialog dialog = builder.build();
            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dayIndex = 0;
                    exercise = exercises.get(dayIndex);
                    exerciseSeconds = exercise.getEx1();
                    progressBar.setMax(exerciseSeconds);
                    updateExercise();
                    dialog.dismiss();

                }
            });
            dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();

                }
            });
            dialog.show();
        }
        // Runs even while the day-30 dialog is still open, using the current dayIndex.
        exercise = exercises.get(dayIndex);
        exerciseSeconds = exercise.getEx1();

    }

    /**
     * Looks up the views, sizes the exercise and rest areas as one square, and styles the back
     * button's ripple. It creates the MediaPlayer, sets the progress maximum and disables prev for
     * the starting exercise.
     */
    private void initViews() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relviewWorkout);
        restLayout = (LinearLayout) findViewById(R.id.lnviewWorkout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The square side is four fifths of the screen width. On a 1080-pixel-wide display that is
        // 864 pixels.
        int width = metrics.widthPixels * 4 / 5;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(width, width);
        // One LayoutParams object is applied to both layouts so that they overlap exactly, below
        // the exercise name and centred. The top margin is in pixels.
        relParams.setMargins(0, 30, 0, 0);
        relParams.addRule(RelativeLayout.BELOW, R.id.nameWorkout);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(relParams);
        restLayout.setLayoutParams(relParams);
        exerciseImage = (ImageView) findViewById(R.id.viewWorkout);
        backgroundImage = (ImageView) findViewById(R.id.backgroundViewWorkOut);
        nextImage = (ImageView) findViewById(R.id.nextViewWorkout);
        currentImage = (ImageView) findViewById(R.id.currentViewWorkout);
        pauseButton = (ImageView) findViewById(R.id.pauseWorkout);
        sexButton = (ImageView) findViewById(R.id.imgChangeSex);
        prevButton = (ImageView) findViewById(R.id.prevWourkout);
        nextButton = (ImageView) findViewById(R.id.nextWourkout);
        playButton = (ImageView) findViewById(R.id.playWourkout);
        backButton = (com.rey.material.widget.ImageView) findViewById(R.id.imgBack);

        // Reads the theme's action bar height. The typed array is recycled right after the single
        // read.
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        RippleDrawable.Builder builder = new RippleDrawable.Builder();
        // A corner radius of half the action bar height makes the ripple round on a button of that
        // size.
        builder.cornerRadius(actionBarSize / 2);
        builder.backgroundAnimDuration(300);
        builder.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        builder.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        RippleDrawable drawable = builder.build();
        backButton.setBackgroundDrawable(drawable);

        countText = (TextView) findViewById(R.id.countWorkout);
        startCountText = (TextView) findViewById(R.id.countStartWorkout);
        nameText = (TextView) findViewById(R.id.nameWorkout);
        nextNameText = (TextView) findViewById(R.id.nextNameWorkout);
        timerText = (TextView) findViewById(R.id.countTimer);
        relativeLayout = (RelativeLayout) findViewById(R.id.relviewWorkout);
        progressBar = (ProgressBar) findViewById(R.id.progresstTime);
        // Relies on initState having set exerciseSeconds to the day's first duration.
        progressBar.setMax(exerciseSeconds);
        // playSound depends on this player, so no cue can play before initViews has run.
        player = new MediaPlayer();
        // prev starts disabled because exerciseIndex starts at 0. next starts enabled.
        prevButton.setAlpha(0.5f);
        prevButton.setClickable(false);
    }

    /**
     * One listener for all six buttons, dispatched on view id. It handles back, the sex toggle,
     * stepping between exercises while not active, play and hold, and resume.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The click sound plays only when a SoundManager instance already exists.
                case R.id.imgBack:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.audioclick);

                    }
                    // An exit confirmation appears only while the run is active (paused true).
                    // Otherwise the screen closes at once.
                    if (paused) {
                        final Dialog dialog = new Dialog(StartWorkoutActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.exit_dialog);
                        TextView btnCancel = (TextView) dialog
                                .findViewById(R.id.btn_quit);
                        TextView btnGoMainScreen = (TextView) dialog
                                .findViewById(R.id.btn_ok);
                        TextView txtTitle = (TextView) dialog
                                .findViewById(R.id.title_dialog);
                        TextView contentDialog = (TextView) dialog
                                .findViewById(R.id.content_dialog);

                        txtTitle.setText(getResources().getString(R.string.exit_workout));
                        btnCancel.setText(getResources().getString(R.string.cancel));
                        contentDialog.setText(getResources().getString(R.string.exit_workout_content));
                        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                        btnGoMainScreen.setTypeface(font);
                        btnCancel.setTypeface(font);
                        txtTitle.setTypeface(font);
                        contentDialog.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
                        btnGoMainScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm button closes the dialog and then the screen. The
                                // cancel button only closes the dialog.
                                dialog.cancel();
                                dialog.dismiss();
                                finish();

                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        finish();
                    }
                    break;
                // Flips the stored "sex" flag, which defaults to true, so the first tap stores
                // false. It commits synchronously and then redraws the exercise.
                case R.id.imgChangeSex:
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sex", !prefs.getBoolean("sex", true));
                    editor.commit();
                    updateExercise();
                    break;
                // Steps back one exercise. prev is clickable only when the run is not active,
                // because play disables it.
                case R.id.prevWourkout:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.press_fx);
                    }
                    // At the first exercise nothing happens, apart from the press sound.
                    if (exerciseIndex != 0) {
                        // Moving from 1 to 0 disables prev, and next is always re-enabled because
                        // the index has moved away from 3.
                        if (exerciseIndex == 1) {
                            prevButton.setAlpha(0.5f);
                            prevButton.setClickable(false);
                        }
                        nextButton.setAlpha(1.0f);
                        nextButton.setClickable(true);
                        exerciseIndex--;
                        // Picks the duration of the exercise just stepped to, for example getEx2
                        // for index 1.
                        switch (exerciseIndex) {
                            case 0:
                                exerciseSeconds = exercise.getEx1();
                                break;
                            case 1:
                                exerciseSeconds = exercise.getEx2();
                                break;
                            case 2:
                                exerciseSeconds = exercise.getEx3();
                                break;
                            case 3:
                                exerciseSeconds = exercise.getEx4();
                                break;
                            default:
                        }

                        updateExercise();
                        timerText.setText(exerciseSeconds + "");
                        // Resets the bar to 0 with the new maximum and shows the exercise image in
                        // place of the rest layout.
                        progressBar.setProgress(0);
                        progressBar.setMax(exerciseSeconds);
                        exerciseImage.setVisibility(View.VISIBLE);
                        restLayout.setVisibility(View.GONE);
                        // If no phase timer exists, the method returns early, leaving the
                        // start-count text as it is.
                        if (phaseTimer == null)
                            return;
                        // Resets and drops the active phase. The next play then creates a fresh
                        // countdown timer (phase 0) for the selected exercise instead of
                        // continuing the old phase.
                        phaseTimer.reset();
                        phaseTimer = null;
                        startCountText.setVisibility(View.GONE);
                    }
                    break;
                // Mirrors prev in the other direction. It advances only below index 3 and disables
                // next when moving from 2 to 3.
                case R.id.nextWourkout:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.press_fx);
                    }
                    if (exerciseIndex != 3) {
                        if (exerciseIndex == 2) {
                            nextButton.setAlpha(0.5f);
                            nextButton.setClickable(false);
                        }
                        prevButton.setAlpha(1.0f);
                        prevButton.setClickable(true);
                        exerciseIndex++;
                        switch (exerciseIndex) {
                            case 0:
                                exerciseSeconds = exercise.getEx1();
                                break;
                            case 1:
                                exerciseSeconds = exercise.getEx2();
                                break;
                            case 2:
                                exerciseSeconds = exercise.getEx3();
                                break;
                            case 3:
                                exerciseSeconds = exercise.getEx4();
                                break;
                            default:
                        }
                        updateExercise();
                        timerText.setText(exerciseSeconds + "");
                        progressBar.setProgress(0);
                        progressBar.setMax(exerciseSeconds);
                        exerciseImage.setVisibility(View.VISIBLE);
                        restLayout.setVisibility(View.GONE);
                        if (phaseTimer == null)
                            return;
                        phaseTimer.reset();
                        phaseTimer = null;
                        startCountText.setVisibility(View.GONE);
                    }
                    break;
                case R.id.playWourkout:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.press_fx);
                    }

                    exerciseImage.setVisibility(View.VISIBLE);
                    restLayout.setVisibility(View.GONE);
                    // Starting or resuming a run creates the phase timer on the first play, or after
                    // a prev or next step, and the work and pause timers on the first play only.
                    // Stepping between exercises is blocked while the run is active.
                    if (!paused) {
                        if (phaseTimer == null) {
                            // A countdown phase: 1000 ms ticks over 6000 ms in phase 0. Its ticks
                            // voice 3, 2, 1, the whistle and "let's go", and its onFinish
                            // schedules the first work period.
                            phaseTimer = new PhaseTimer(1000, 6000, 0);
                        }
                        if (workTimer == null) {
                            workTimer = new WorkTimer();
                            pauseTimer = new PauseTimer();
                        }
                        // Starts or restarts the phase clock and the active-time counter. The
                        // pause counter is stopped so that held time stops accumulating.
                        phaseTimer.start();
                        workTimer.start();
                        pauseTimer.cancel();
                        playButton.setImageResource(R.drawable.icon_pause);
                        pauseButton.setVisibility(View.GONE);
                        backgroundImage.setAlpha(1.0f);
                        paused = !paused;
                        // prev and next are disabled for the whole active run.
                        prevButton.setAlpha(0.5f);
                        prevButton.setClickable(false);
                        nextButton.setAlpha(0.5f);
                        nextButton.setClickable(false);
                    } else {
                        // Pausing stops the phase clock and the work count and starts pauseTimer,
                        // so pause seconds accumulate until play or the resume button is pressed.
                        if (phaseTimer != null)
                            phaseTimer.cancel();
                        if (workTimer != null)
                            workTimer.cancel();

                        if (pauseTimer != null)
                            pauseTimer.start();
                        playButton.setImageResource(R.drawable.icon_start);
                        pauseButton.setVisibility(View.VISIBLE);
                        backgroundImage.setAlpha(0.5f);
                        paused = !paused;
                        // Stepping between exercises is allowed again while on hold.
                        prevButton.setAlpha(1.0f);
                        prevButton.setClickable(true);
                        nextButton.setAlpha(1.0f);
                        nextButton.setClickable(true);
                    }
                    break;
                // The resume button is visible only while on hold, and play hides it again.
                case R.id.pauseWorkout:
                    if (SoundManager.getInstance() != null) {
                        SoundManager.getInstance().playSound(R.raw.press_fx);
                    }
                    // Resuming restarts the phase clock and the work count, stops the pause
                    // count, and flips paused back to true.
                    if (phaseTimer != null) {
                        // workTimer is started only when a phase timer exists. After prev or next
                        // has cleared phaseTimer, nothing is started here, although paused still
                        // flips to true.
                        phaseTimer.start();
                        workTimer.start();

                    }
                    playButton.setImageResource(R.drawable.icon_pause);
                    pauseButton.setVisibility(View.GONE);
                    if (pauseTimer != null)
                        pauseTimer.cancel();
                    paused = !paused;
                    backgroundImage.setAlpha(1.0f);
                    break;
            }
        }

    };

    /**
     * Handles the success screen, which was started with request code 1000. Result 1000 is passed
     * back to this screen's caller before closing, and result 1001 just closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                setResult(1000, new Intent());
                finish();

            } else if (resultCode == 1001) {
                finish();
            }
        }

    }

    /**
     * Mirrors the back button. It asks for confirmation only while the run is active, and
     * otherwise uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (paused) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.exit_dialog);
            TextView btnCancel = (TextView) dialog
                    .findViewById(R.id.btn_quit);
            TextView btnGoMainScreen = (TextView) dialog
                    .findViewById(R.id.btn_ok);
            TextView txtTitle = (TextView) dialog
                    .findViewById(R.id.title_dialog);
            TextView contentDialog = (TextView) dialog
                    .findViewById(R.id.content_dialog);

            txtTitle.setText(getResources().getString(R.string.exit_workout));
            btnCancel.setText(getResources().getString(R.string.cancel));
            contentDialog.setText(getResources().getString(R.string.exit_workout_content));
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
            btnGoMainScreen.setTypeface(font);
            btnCancel.setTypeface(font);
            txtTitle.setTypeface(font);
            contentDialog.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
            btnGoMainScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                    finish();

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_workout);
        // Order matters: initState sets exerciseSeconds before initViews sizes the progress bar,
        // and setClickListeners and updateExercise need the views found by initViews.
        initState();
        initViews();
        setClickListeners();
        updateExercise();

    }

    /**
     * Stops every timer when the screen is destroyed. The phase timer is reset and dropped, and
     * the work and pause counters are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phaseTimer != null) {
            phaseTimer.reset();
            phaseTimer = null;
        }
        if (workTimer != null) {
            workTimer.cancel();
            // pauseTimer is non-null here because it is always created together with workTimer.
            pauseTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume act only on the phase clock, which onResume restarts only while the
        // run is active. The work and pause counters are left as they are.
        if (phaseTimer != null) {
            phaseTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (phaseTimer != null && paused) {
            phaseTimer.start();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (phaseTimer != null) {
            // The timer is reset but the field is kept, so a later onResume of an active run calls
            // start on it again.
            phaseTimer.reset();
        }
        // Stops a cue still playing. Any exception from stop is swallowed so that the stats below
        // are still saved.
        if (player != null) {
            if (player.isPlaying()) {
                try {
                    player.stop();

                } catch (Exception e) {

                }
            }
        }
        // Stats are stored once, when the screen is left (finished or quit), and only when at
        // least one work tick counted. startDate is taken in initState when the screen opens, not
        // when play is pressed.
        if (workSeconds > 0 && isFinishing()) {
            EventOfDay eventOfDay = new EventOfDay();
            // Date's getYear counts from 1900 and getMonth from 0, hence the offsets.
            eventOfDay.setYear(startDate.getYear() + 1900);
            eventOfDay.setMonth(startDate.getMonth() + 1);
            eventOfDay.setDay(startDate.getDate());
            // Fields are not zero-padded, so a start of 9 hours, 5 minutes and 7 seconds is stored
            // as "9:5:7".
            eventOfDay.setTimeStart(startDate.getHours() + ":" + startDate.getMinutes() + ":" + startDate.getSeconds());
            eventOfDay.setTimePause(pauseSeconds);
            eventOfDay.setTimeDo(workSeconds);
            // Stores the index of the exercise reached, from 0 to 3, not a count of finished
            // exercises.
            eventOfDay.setCountworkout(exerciseIndex);
            eventOfDay.setCheckSucces(successFlag);
            // Uses the store made writable in initState.
            statsStore.insert(eventOfDay);
        }

    }

    /**
     * Counts held time. Each tick adds one to pauseSeconds at PeriodicTask's default interval. It
     * runs between a hold and the next play or resume.
     */
    private class PauseTimer extends PeriodicTask {
        @Override
        protected void onFinish() {
        }

        @Override
        protected void onTick() {
            pauseSeconds++;
        }
    }

    /**
     * Counts active time. Each tick adds one to workSeconds, and the value is sent to the success
     * screen and saved in onStop.
     */
    private class WorkTimer extends PeriodicTask {
        @Override
        protected void onFinish() {
        }

        @Override
        protected void onTick() {
            workSeconds++;
        }
    }

    /**
     * One timed phase of the run: 0 is the start countdown, 1 is a rest and 2 is a work period.
     * Each instance handles one phase, and its onFinish schedules the next phase's instance into
     * phaseTimer.
     */
    private class PhaseTimer extends PeriodicTask {
        private int phase;

        /**
         * countdownInterval is the tick spacing and millis the total length, both in milliseconds.
         * startPhase fixes which branch onTick and onFinish take.
         */
        public PhaseTimer(long countdownInterval, long millis, int startPhase) {
            super(countdownInterval, millis);
            phase = startPhase;
        }

        /**
         * Reads timing through the phaseTimer field, which refers to this instance while it is the
         * active phase. View changes and most cues are posted with runOnUiThread so they run on
         * the UI thread, whichever thread calls onTick.
         */
        @Override
        protected void onTick() {
            switch (phase) {
                case 0:
                    // Starting countdown
                    if (phaseTimer.getElapsed() / 1000 == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startCountText.setVisibility(View.VISIBLE);
                                startCountText.setText(getResources().getString(R.string.count_start_workout) + " " + 3);
                                playSound("three");
                            }
                        });
                    } else if ((int) phaseTimer.getElapsed() / 1000 == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startCountText.setText(getResources().getString(R.string.count_start_workout) + " " + 2);
                                playSound("two");
                            }
                        });
                    } else if ((int) phaseTimer.getElapsed() / 1000 == 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startCountText.setText(getResources().getString(R.string.count_start_workout) + " " + 1);
                                playSound("one");
                            }
                        });
                    } else if ((int) phaseTimer.getElapsed() / 1000 == 4) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startCountText.setVisibility(View.GONE);
                                playSound("whidstle");
                            }
                        });
                    } else if ((int) phaseTimer.getElapsed() / 1000 == 5) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playSound("letsgo");
                            }
                        });
                    } else if ((int) phaseTimer.getElapsed() / 1000 == 15) {
                        playSound("secondsleft15");
                    }
                    break;
                case 1:
                    // Rest countdown

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress counts up while the text counts down. With restSeconds 10
                            // and 7000 ms remaining, the bar shows 3. With 3000 ms elapsed, the
                            // text shows 7.
                            progressBar.setProgress((int) (restSeconds - phaseTimer.getRemaining() / 1000));
                            timerText.setText((restSeconds - phaseTimer.getElapsed() / 1000) + "");
                            // Below 4 seconds left, that is at 3, 2 and 1, each 1000 ms tick plays
                            // a clock tick.
                            if (restSeconds - phaseTimer.getElapsed() / 1000 < 4)
                                playSound("clocltick");
                            // With 8 seconds of rest left, a clip is chosen by the index of the
                            // exercise just finished: 0, 1 or 2 each have their own clip, and
                            // index 3 has none.
                            if (restSeconds - phaseTimer.getElapsed() / 1000 == 8) {
                                if (exerciseIndex == 0) {
                                    playSound("next_exercise_crunches");
                                } else if (exerciseIndex == 1) {
                                    playSound("next_exercise_leg_raises");
                                } else if (exerciseIndex == 2) {
                                    playSound("next_exercise_plank");
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    // Working out countdown

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Cycle the exercise images
                            String imagePrefix = exercisePrefix + "0" + (exerciseIndex + 1) + "-";
                            if (showFirstFrame) {
                                showFirstFrame = !showFirstFrame;
                                ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "1.png", exerciseImage);
                            } else {
                                showFirstFrame = !showFirstFrame;
                                ImageLoader.getInstance().displayImage("assets://abs/" + imagePrefix + "2.png", exerciseImage);
                            }
                            // Check if divisible by 1000
                            if ((phaseTimer.getElapsed() % 1000) == 0) {
                                progressBar.setProgress((int) phaseTimer.getElapsed() / 1000);
                                timerText.setText((exerciseSeconds - phaseTimer.getElapsed() / 1000) + "");
                                // With exerciseSeconds 30, elapsed second 15 plays the 15-seconds
                                // cue, 20 plays the 10-seconds cue, and 27, 28 and 29 play three,
                                // two and one. The text shows seconds left, for example 3 at
                                // second 27.
                                if ((int) phaseTimer.getElapsed() / 1000 == exerciseSeconds - 3) {
                                    playSound("three");
                                } else if ((int) phaseTimer.getElapsed() / 1000 == exerciseSeconds - 2) {
                                    playSound("two");
                                } else if ((int) phaseTimer.getElapsed() / 1000 == exerciseSeconds - 1) {
                                    playSound("one");
                                } else if ((int) phaseTimer.getElapsed() / 1000 == exerciseSeconds - 10) {
                                    playSound("secondsleft10");
                                } else if ((int) phaseTimer.getElapsed() / 1000 == exerciseSeconds - 15) {
                                    playSound("secondsleft15");
                                }

                            }

                        }
                    });
                    break;
            }
        }

        /**
         * Ends the phase and chains the next one. A finished countdown or rest schedules a work
         * period, and a finished work period schedules a rest or, after the fourth exercise, ends
         * the run.
         */
        @Override
        protected void onFinish() {
            switch (phase) {
                case 0:

                    // Picks the current exercise's work duration, since prev or next may have
                    // changed the index before the countdown.
                    switch (exerciseIndex) {
                        case 0:
                            exerciseSeconds = exercise.getEx1();
                            break;
                        case 1:
                            exerciseSeconds = exercise.getEx2();
                            break;
                        case 2:
                            exerciseSeconds = exercise.getEx3();
                            break;
                        case 3:
                            exerciseSeconds = exercise.getEx4();
                            break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(exerciseSeconds);
                        }
                    });


                    // A work period uses 500 ms ticks over the exercise duration. For example, 30
                    // seconds gives a 30000 ms timer.
                    phaseTimer = new PhaseTimer(500, exerciseSeconds * 1000, 2);
                    phaseTimer.schedule();
                    break;
                case 1:
                    // Rest is over, move on to the next exercise

                    exerciseIndex++;
                    switch (exerciseIndex) {
                        case 0:
                            exerciseSeconds = exercise.getEx1();
                            break;
                        case 1:
                            exerciseSeconds = exercise.getEx2();
                            break;
                        case 2:
                            exerciseSeconds = exercise.getEx3();
                            break;
                        case 3:
                            exerciseSeconds = exercise.getEx4();
                            break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSound("whidstle");
                            // Reaching the last exercise disables next. Any other index above 0
                            // enables prev, even though the run is still active.
                            if (exerciseIndex == 3) {
                                nextButton.setAlpha(0.5f);
                                nextButton.setClickable(false);
                            } else {
                                if (exerciseIndex != 0) {
                                    prevButton.setAlpha(1.0f);
                                    prevButton.setClickable(true);
                                }
                            }

                            updateExercise();
                            timerText.setText(exerciseSeconds + "");
                            progressBar.setProgress(0);
                            progressBar.setMax(exerciseSeconds);
                            exerciseImage.setVisibility(View.VISIBLE);
                            restLayout.setVisibility(View.GONE);
                        }
                    });

                    // Starts the new exercise's work period with the same 500 ms tick as after the
                    // countdown.
                    phaseTimer = new PhaseTimer(500, exerciseSeconds * 1000, 2);
                    phaseTimer.schedule();
                    break;

                case 2:
                    // The fourth work period ends the run without scheduling another phase.
                    // phaseTimer keeps pointing at this finished timer.
                    if (exerciseIndex == 3) {
                        successFlag = 1;
                        // The extras take the counter values at the time of this call, so the
                        // resets below do not change what the success screen receives.
                        startActivityForResult(new Intent(StartWorkoutActivity.this, SuccesWorkoutActivity.class).
                                        putExtra("time", workSeconds).
                                        putExtra("pause", pauseSeconds).
                                        putExtra("startHours", startDate.getHours()).
                                        putExtra("startMinutes", startDate.getMinutes()).
                                        putExtra("startSeconds", startDate.getSeconds()),
                                1000);
                        workTimer.reset();
                        pauseTimer.reset();
                        // Progress counters change only when the screen was opened without extras,
                        // the same case in which initState derives dayIndex from these
                        // preferences.
                        if (getIntent().getExtras() == null) {
                            // A stored day of 0 or less, including the default of -1, is treated
                            // as the first success ever. It records today's day number and sets
                            // number_day_success to 1.
                            if (PreferenceHelper.getInt("current_day_success", -1) <= 0) {
                                Calendar c = Calendar.getInstance();
                                PreferenceHelper.putInt("current_day_success", c.get(Calendar.DAY_OF_YEAR) + (c.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365);
                                PreferenceHelper.putInt("number_day_success", 1);
                                PreferenceHelper.putInt("number_time_success", PreferenceHelper.getInt("number_time_success", 0) + 1);
                            }
                            Calendar c = Calendar.getInstance();
                            int days = c.get(Calendar.DAY_OF_YEAR) + (c.get(Calendar.YEAR) - PreferenceHelper.getInt("initial_year", -1)) * 365;
                            // Counts a new day only when today's number is greater than the stored
                            // one. For example, a stored 405 and today 406 advance
                            // number_day_success and store 406, while a second finish on day 406
                            // changes nothing.
                            if (days > PreferenceHelper.getInt("current_day_success", 0)) {
                                PreferenceHelper.putInt("number_day_success", PreferenceHelper.getInt("number_day_success", 0) + 1);
                                PreferenceHelper.putInt("current_day_success", days);
                                PreferenceHelper.putInt("number_time_success", PreferenceHelper.getInt("number_time_success", 0) + 1);
                            }
                        }
                    } else {
                        // Start a rest period
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playSound("rest");
                                timerText.setText(restSeconds + "");
                                progressBar.setProgress(0);
                                progressBar.setMax(restSeconds);
                                restLayout.setVisibility(View.VISIBLE);
                                exerciseImage.setVisibility(View.GONE);
                            }
                        });

                        // A rest runs on 1000 ms ticks over restSeconds. For example, 10 seconds
                        // gives a 10000 ms timer, whose onFinish advances to the next exercise.
                        phaseTimer = new PhaseTimer(1000, restSeconds * 1000, 1);
                        phaseTimer.schedule();
                        break;
                    }
            }
        }
    }
}
