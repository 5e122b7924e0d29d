/*
 * Lists five meals of the first plan and opens the shared recipe screen for the chosen one.
 * onCreate styles the back image, wires it to finish, and then binds five buttons. Each button
 * builds an intent for DietActivityDetail with a "type" extra, starts it, applies the left slide
 * and calls the inherited showInterstitial. buttonDay sends 1 and buttonDayN sends N + 1, so this
 * screen covers types 1 to 5.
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

public class DietActivityFirst extends AdsActivity {
    /**
     * Assigned once in onCreate and used there only to attach listeners.
     */
    private LinearLayout dayButton, day1Button, day2Button, day3Button, day4Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_first);

        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // The theme's action bar height in pixels, or 0 when it is not defined.
        int minHeight = (int) a.getDimension(0, 0);
        // The array must be recycled after reading, which is why the value is copied into
        // minHeight first.
        a.recycle();
        RippleDrawable.Builder drawable = new RippleDrawable.Builder();
        // The radius is half the height, so 112 px gives 56 and a round-ended ripple.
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

        // The layout must define buttonDay and buttonDay1 through buttonDay4 as material
        // LinearLayouts. Otherwise these casts or the setOnClickListener calls fail at runtime.
        dayButton = (LinearLayout) findViewById(R.id.buttonDay);
        day1Button = (LinearLayout) findViewById(R.id.buttonDay1);
        day2Button = (LinearLayout) findViewById(R.id.buttonDay2);
        day3Button = (LinearLayout) findViewById(R.id.buttonDay3);
        day4Button = (LinearLayout) findViewById(R.id.buttonDay4);

        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivityFirst.this, DietActivityDetail.class);
                // The key "type" must match what DietActivityDetail reads, and the value 1 selects
                // the morning drink card.
                newIntent.putExtra("type", 1);
                startActivity(newIntent);
				// Called straight after startActivity so the slide animates this transition.
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivityFirst.this, DietActivityDetail.class);
                // buttonDay1 sends 2, one above its index, which opens the breakfast card.
                newIntent.putExtra("type", 2);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivityFirst.this, DietActivityDetail.class);
                newIntent.putExtra("type", 3);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivityFirst.this, DietActivityDetail.class);
                newIntent.putExtra("type", 4);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        day4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(DietActivityFirst.this, DietActivityDetail.class);
                // 5 is the top of this screen's range, and DietActivitySecond continues from 6.
                newIntent.putExtra("type", 5);
                startActivity(newIntent);
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

    }

}
