/*
 * Lists four meals of the second plan and opens the shared recipe screen for the chosen one. After
 * styling the back image and wiring it to finish, onCreate binds four buttons. Each handler sends
 * DietActivityDetail a "type" extra of 5 + N for buttonDayN, covering types 6 to 9, then applies
 * the left slide and calls the inherited showInterstitial.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.brarira.training.sixpack.R;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.LinearLayout;
import com.rey.material.drawable.RippleDrawable;

public class DietActivitySecond extends AdsActivity {
    /**
     * Unlike DietActivityFirst there is no plain buttonDay here, so the numbering starts at
     * buttonDay1.
     */
    private LinearLayout day1Button, day2Button, day3Button, day4Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_second);

        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // The action bar height in pixels, read before recycle because the array may not be used
        // afterwards.
        int minHeight = (int) a.getDimension(0, 0);
        a.recycle();
        RippleDrawable.Builder drawable = new RippleDrawable.Builder();
        // Half the height, truncated: 56 for both 112 px and 113 px.
        drawable.cornerRadius(minHeight / 2);
        drawable.backgroundAnimDuration(300);
        drawable.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        drawable.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        imageView.setBackgroundDrawable(drawable.build());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Lookup and listener order does not matter, because each button's type comes only from
        // the constant in its own handler.
        day4Button = (LinearLayout) findViewById(R.id.buttonDay4);
        day1Button = (LinearLayout) findViewById(R.id.buttonDay1);
        day2Button = (LinearLayout) findViewById(R.id.buttonDay2);
        day3Button = (LinearLayout) findViewById(R.id.buttonDay3);

        day4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivitySecond.this, DietActivityDetail.class);
                // buttonDay4 sends 9, the last value DietActivityDetail handles. A higher number
                // would leave its views unfilled.
                newIntent.putExtra("type", 9);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivitySecond.this, DietActivityDetail.class);
                // buttonDay1 sends 6, continuing where DietActivityFirst's range ends at 5.
                newIntent.putExtra("type", 6);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivitySecond.this, DietActivityDetail.class);
                newIntent.putExtra("type", 7);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivitySecond.this, DietActivityDetail.class);
                newIntent.putExtra("type", 8);
                startActivity(newIntent);
				// Called straight after startActivity so the slide animates this transition and
				// not a later one.
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

    }

}
