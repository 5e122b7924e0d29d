/*
 * Shows a summary after a workout: total time, pause time, start time and a computed end time, all
 * taken from intent extras. onCreate reads the extras before initViews, because initViews formats
 * them straight into the text views. It also creates the MediaPlayer before playCompletionSound
 * uses it. The close button and Back return result code 1001 and the timeline button returns 1000.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarira.training.sixpack.R;
import com.rey.material.widget.ImageView;
import com.rey.material.drawable.RippleDrawable;

import java.io.IOException;

public class SuccesWorkoutActivity extends AppCompatActivity {

    private Button timelineButton;
    private TextView timeText;
    private TextView pauseText;
    private TextView startText;
    private TextView endText;
    private ImageView closeButton;

    private int workoutTime;
    private int pauseTime;
    private int startHours;
    private int startMinutes;
    private int startSeconds;

    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;


    /**
     * Splits a second count into hours, minutes and seconds and pads each to two digits. Example:
     * 3725 gives 1 h with 125 s left, then 2 min and 5 s, so "01:02:05". Hours above 99 print with
     * more digits.
     */
    private String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int remainder = seconds - hours * 3600;
        int minutes = remainder / 60;
        int secondsFinal = remainder - minutes * 60;
        String formatted;
        if (hours > 9) {
            formatted = "" + hours;
        } else {
            formatted = "0" + hours;
        }
        formatted += (":");
        if (minutes > 9) {
            formatted += (minutes);
        } else {
            formatted += ("0" + minutes);
        }
        formatted += (":");
        if (secondsFinal > 9) {
            formatted += (secondsFinal);
        } else {
            formatted += ("0" + secondsFinal);
        }
        return formatted;
    }

    /**
     * Adds the duration to the start clock time with at most one carry per field, then wraps past
     * midnight by subtracting 24 once, so inputs are expected in normal clock ranges. Example:
     * start 23:58:50 plus 125 s gives seconds 55; minutes reach 60, which carries to 0 and adds an
     * hour; hours reach 24 and wrap to 0, giving "00:00:55".
     */
    private String formatEndTime(int sHours, int sMinutes, int sSeconds, int duration) {
        int hours = duration / 3600, remainder = duration - hours * 3600, minutes = remainder / 60;
        int seconds = remainder - minutes * 60;
        seconds += sSeconds;
        if (seconds > 59) {
            seconds -= 60;
            minutes += 1;
        }
        minutes += sMinutes;
        if (minutes > 59) {
            minutes -= 60;
            hours += 1;
        }
        int endHours = hours + sHours;
        if (endHours > 23) {
            endHours -= 24;
        }
        String formatted;
        if (endHours > 9) {
            formatted = "" + endHours;
        } else {
            formatted = "0" + endHours;
        }
        formatted += (":");
        if (minutes > 9) {
            formatted += (minutes);
        } else {
            formatted += ("0" + minutes);
        }
        formatted += (":");
        if (seconds > 9) {
            formatted += (seconds);
        } else {
            formatted += ("0" + seconds);
        }
        return formatted;
    }

    private void playCompletionSound() {
        try {
            // The clip is read from the app's assets rather than from raw resources.
            AssetFileDescriptor afd = getAssets().openFd("workout_complete.mp3");
            // reset returns the player to idle, so setDataSource is allowed even after an earlier
            // play. The descriptor may be closed once setDataSource returns, and prepare completes
            // synchronously before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Result code 1001 matches onBackPressed, so closing by button or by Back looks
                // the same to the caller.
                setResult(1001, returnIntent);
                finish();
            }
        });

        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // 1000 is the only other result code, used for the timeline choice.
                setResult(1000, returnIntent);
                finish();
            }
        });
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float size = a.getDimension(0, 0);
        a.recycle();
        RippleDrawable backgroundDrawableSmall = new RippleDrawable.Builder()
                .cornerRadius((int) size / 2)
                .backgroundAnimDuration(300)
                .rippleColor(getResources().getColor(R.color.rd_rippleColor))
                .backgroundColor(getResources().getColor(R.color.rd_backgroundColor))
                .build();
        closeButton.setBackgroundDrawable(backgroundDrawableSmall);
        timelineButton = (Button) findViewById(R.id.btnGotoTimeLine);
        timeText = (TextView) findViewById(R.id.textTime);
        pauseText = (TextView) findViewById(R.id.textPause);
        startText = (TextView) findViewById(R.id.textStart);
        endText = (TextView) findViewById(R.id.textEnd);

        timeText.setText(getResources().getString(R.string.time) + ": " + formatDuration(workoutTime));
        pauseText.setText(getResources().getString(R.string.pause) + ": " + formatDuration(pauseTime));
        // The start time is printed without padding, for example 9:5:3, unlike the padded end
        // time.
        startText.setText(getResources().getString(R.string.start) + ": " + startHours + ":" + startMinutes + ":" + startSeconds);
        // The end time is the start fields plus workoutTime; pause time is not added.
        endText.setText(getResources().getString(R.string.finsh) + ": " + formatEndTime(startHours, startMinutes, startSeconds, workoutTime));
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(1001, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succes_workout);

        // Extras default to 0 when absent, giving 00:00:00 durations and a 0:0:0 start.
        workoutTime = getIntent().getIntExtra("time", 0);
        pauseTime = getIntent().getIntExtra("pause", 0);
        startHours = getIntent().getIntExtra("startHours", 0);
        startMinutes = getIntent().getIntExtra("startMinutes", 0);
        startSeconds = getIntent().getIntExtra("startSeconds", 0);

        initViews();
        setClickListeners();

        prefs = getSharedPreferences("six_pack", MODE_PRIVATE);

        prefs.getBoolean("sex", false);
        // Created just before playCompletionSound, which needs the field to be non-null.
        mediaPlayer = new MediaPlayer();

        playCompletionSound();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio when the screen leaves view, ignoring any stop error. The player is kept
        // until onDestroy releases it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player, and nulling the field makes the onStop guard skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
