/*
 * Shows the diet menu screen. onCreate inflates the layout, gives the back image a rounded ripple
 * background and wires three buttons that each open another screen. Every button handler does
 * three things in order: it starts its target activity, applies a left slide transition, and then
 * calls the inherited showInterstitial. The back image just finishes this activity.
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

public class DietActivity extends AdsActivity {
    /**
     * Assigned and read only inside onCreate. The button bound to buttonDiet1 opens the guide,
     * buttonDiet2 opens the first plan and buttonDiet3 opens the second plan, so the field names
     * do not follow the id numbers.
     */
    private LinearLayout guideButton, secondButton, firstButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet);

        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Reads the theme's action bar height in pixels. getDimension returns 0 when the attribute
        // is absent, which gives a corner radius of 0 and square ripple corners.
        int minHeight = (int) a.getDimension(0, 0);
        // The pooled TypedArray must be recycled and may not be read afterwards, which is why the
        // height is copied into minHeight first.
        a.recycle();
        RippleDrawable.Builder drawable = new RippleDrawable.Builder();
        // Half the height gives fully rounded ends on a control of that height. Integer division
        // drops odd remainders, so 113 px becomes 56.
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

        guideButton = (LinearLayout) findViewById(R.id.buttonDiet1);
        firstButton = (LinearLayout) findViewById(R.id.buttonDiet2);
        secondButton = (LinearLayout) findViewById(R.id.buttonDiet3);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DietActivity.this, DietActivityGuide.class));
				// Must come right after startActivity so the slide applies to this transition
				// instead of the default one.
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DietActivity.this, DietActivityFirst.class));
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DietActivity.this, DietActivitySecond.class));
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
                showInterstitial();
            }
        });

    }

}
