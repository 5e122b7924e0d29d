/*
 * Shows a summary of one finished workout, taken from the launching Intent. It displays total and
 * paused time as HH:MM:SS, the start time, a finish time derived from start plus total, and an
 * exercise title picked from a string array by index. onCreate copies the extras into fields, then
 * initViews binds the views and fills them through formatDuration and addDuration. The back button
 * plays a click sound and closes the screen, and the other button opens a plain-text share
 * chooser.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.SoundManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.ImageView;
import com.rey.material.drawable.RippleDrawable;

public class InformationHistoryActivity extends AdsActivity {
    private ImageView backImage;
    private int exerciseCount;
    private int pauseTime;
    private String startTime;
    private int totalTime;
    private TextView endView;
    private TextView pauseView;
    private TextView startView;
    private TextView timeView;
    private TextView titleView;
    private Button timeLineButton;

    /**
     * Splits a count of seconds into hours, minutes and seconds and pads each to two digits; for
     * example 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, so "01:02:05". Hours
     * above 99 print with more than two digits, since only values of 9 or less get a leading zero.
     */
    private String formatDuration(int duration) {
        String hourStr;
        String minuteStr;
        String secondStr;
        int hour = (duration / 60) / 60;
        int minute = (duration - ((hour * 60) * 60)) / 60;
        int second = (duration - ((hour * 60) * 60)) - (minute * 60);
        if (hour > 9) {
            hourStr = "" + hour;
        } else {
            hourStr = "0" + hour;
        }
        if (minute > 9) {
            minuteStr = "" + minute;
        } else {
            minuteStr = "0" + minute;
        }
        if (second > 9) {
            secondStr = "" + second;
        } else {
            secondStr = "0" + second;
        }
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    // Adds a duration in seconds to an HH:mm:ss time, wrapping past midnight.
    private String addDuration(String startTimeText, int duration) {
        // The start text must have three colon-separated integer fields, or parsing throws.
        int startHour = Integer.parseInt(startTimeText.split(":")[0]);
        int startMinute = Integer.parseInt(startTimeText.split(":")[1]);
        int startSecond = Integer.parseInt(startTimeText.split(":")[2]);
        // Example: "23:59:30" plus 45 gives 0 h, 0 min and 45 + 30 = 75 s, which carries to 15 s
        // and 1 min; 1 + 59 = 60 min carries to 0 min and 1 h; 1 + 23 = 24 h wraps to 0, giving
        // "00:00:15".
        int durationHour = (duration / 60) / 60;
        int durationMinute = (duration - ((durationHour * 60) * 60)) / 60;
        int durationSecond = ((duration - ((durationHour * 60) * 60)) - (durationMinute * 60)) + startSecond;
        // One subtraction per carry is enough for seconds and minutes because, with start fields
        // from 0 to 59, each sum stays below 120.
        if (durationSecond > 59) {
            durationSecond -= 60;
            durationMinute++;
        }
        int totalMinute = durationMinute + startMinute;
        if (totalMinute > 59) {
            totalMinute -= 60;
            durationHour++;
        }
        int totalHour = durationHour + startHour;
        // The hour wraps by a single 24, so the result stays in 0 to 23 when the start hour plus
        // the duration hours is below 48.
        if (totalHour > 23) {
            totalHour -= 24;
        }
        String hourStr = (totalHour > 9 ? "" : "0") + totalHour;
        String minuteStr = (totalMinute > 9 ? "" : "0") + totalMinute;
        return hourStr + ":" + minuteStr + ":" + (durationSecond > 9 ? "" : "0") + durationSecond;
    }

    private void initViews() {
        this.backImage = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // This value is the action bar height in pixels, truncated to an int.
        int actionBarSize = (int) a.getDimension(0, 0.0f);
        a.recycle();
        RippleDrawable.Builder rippleBuilder = new RippleDrawable.Builder();
        // Half the action bar height as the corner radius rounds the back button's ripple.
        rippleBuilder.cornerRadius(actionBarSize / 2);
        rippleBuilder.backgroundAnimDuration(300);
        rippleBuilder.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        rippleBuilder.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        this.backImage.setBackgroundDrawable(rippleBuilder.build());
        this.titleView = (TextView) findViewById(R.id.titleEx);
        this.pauseView = (TextView) findViewById(R.id.textPause);
        this.timeView = (TextView) findViewById(R.id.textTime);
        this.startView = (TextView) findViewById(R.id.textStart);
        this.endView = (TextView) findViewById(R.id.textEnd);
        this.timeLineButton = (Button) findViewById(R.id.btnGotoTimeLine);
        // Each label comes from a string resource and is joined to its formatted value with ": ".
        this.timeView.setText(getResources().getString(R.string.time) + ": " + formatDuration(this.totalTime));
        this.pauseView.setText(getResources().getString(R.string.pause) + ": " + formatDuration(this.pauseTime));
        this.startView.setText(getResources().getString(R.string.start) + ": " + this.startTime);
        // The finish time is startTime plus totalTime; pauseTime is shown but not added.
        this.endView.setText(getResources().getString(R.string.finsh) + ": " + addDuration(this.startTime, this.totalTime));
        // exerciseCount is used as an index into the title_ex array, so it must be within that
        // array's bounds or this throws.
        this.titleView.setText(getResources().getStringArray(R.array.title_ex)[this.exerciseCount]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Missing int extras default to 0. These fields must be filled before initViews
        // formats them.
        this.totalTime = getIntent().getIntExtra("time", 0);
        this.pauseTime = getIntent().getIntExtra("pause", 0);
        this.exerciseCount = getIntent().getIntExtra("countExercises", 0);
        // The key is "starTime". If it is absent this is null, and addDuration then fails inside
        // initViews.
        this.startTime = getIntent().getStringExtra("starTime");
        // initViews runs after setContentView, since it looks up views in that layout, and after
        // the extras are read, since it formats them.
        initViews();
        this.backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click sound is started before finish closes the activity.
                SoundManager.getInstance().playSound(R.raw.audioclick);
                InformationHistoryActivity.this.finish();
            }
        });
        this.timeLineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingintent = new Intent(Intent.ACTION_SEND);
                sharingintent.setType("text/plain");
                sharingintent.putExtra(Intent.EXTRA_SUBJECT, "Share to Friends");
                // The shared text is the app_introduce string followed directly by the package
                // name, with no separator added here.
                String shareText = InformationHistoryActivity.this.getResources().getString(R.string.app_introduce) + InformationHistoryActivity.this.getPackageName();
                sharingintent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Wrapping the intent in a chooser titled with app_name lets the user pick the
                // target app each time.
                InformationHistoryActivity.this.startActivity(Intent.createChooser(sharingintent, InformationHistoryActivity.this.getResources().getString(R.string.app_name)));
            }
        });
    }
}
