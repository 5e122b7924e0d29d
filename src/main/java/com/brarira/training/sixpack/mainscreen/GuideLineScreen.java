/*
 * Runs a one-time guide screen that reveals five lines of text on a timer and then offers a button
 * to continue. onCreate types out the first line at once and hides the other four lines and the
 * button. It then starts a chain in which a delayed Handler post shows a line and starts its
 * fade-in, and that fade-in's end listener posts the next reveal. The last fade-in reveals the
 * button, whose click records that the guide was finished and moves on to StartABSActivity.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.PreferenceHelper;
import com.hanks.htextview.typer.TyperTextView;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.rey.material.drawable.RippleDrawable;

/**
 * Extends AdsActivity, whose showInterstitial is called when the user leaves through the continue
 * button.
 */
public class GuideLineScreen extends AdsActivity {
    /**
     * One fade-in per hidden guide line, numbered to match guideTextView1 to guideTextView4; each
     * one's end listener schedules the next step of the chain.
     */
    private Animation guideAnimation1;
    private com.rey.material.widget.RelativeLayout beginUsingLayout;
    private Animation guideAnimation2;
    private Animation guideAnimation3;
    private Animation guideAnimation4;
    /**
     * guideTextView types out at once, while the four numbered views stay INVISIBLE until the
     * chain reaches them.
     */
    TyperTextView guideTextView;
    TyperTextView guideTextView1;
    TyperTextView guideTextView2;
    TyperTextView guideTextView3;
    TyperTextView guideTextView4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guilde_screen);
        this.guideTextView = (TyperTextView) findViewById(R.id.guide);
        this.guideTextView1 = (TyperTextView) findViewById(R.id.guide1);
        this.guideTextView2 = (TyperTextView) findViewById(R.id.guide2);
        this.guideTextView3 = (TyperTextView) findViewById(R.id.guide3);
        this.guideTextView4 = (TyperTextView) findViewById(R.id.guide4);
        this.beginUsingLayout = (RelativeLayout) findViewById(R.id.beginUsing);
        // INVISIBLE rather than GONE keeps each hidden line's space in the layout, so revealing it
        // later does not shift the lines around it.
        this.guideTextView1.setVisibility(View.INVISIBLE);
        this.guideTextView2.setVisibility(View.INVISIBLE);
        this.guideTextView3.setVisibility(View.INVISIBLE);
        this.guideTextView4.setVisibility(View.INVISIBLE);
        this.beginUsingLayout.setVisibility(View.INVISIBLE);
        // The typer adds 5 characters per step at a speed setting of 50, so the first line is
        // typed out while the others are still hidden.
        this.guideTextView.setCharIncrease(5);
        this.guideTextView.setTyperSpeed(50);
        this.guideTextView.animateText(this.guideTextView.getText());
        ImageView backImage = (ImageView) findViewById(R.id.imgBack);
        // Reads the theme's action bar height so the back button's ripple can be rounded to match
        // it.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) typedArray.getDimension(0, 0.0f);
        typedArray.recycle();
        RippleDrawable.Builder rippleBuilder = new RippleDrawable.Builder();
        // Half the action bar height as the corner radius gives a fully rounded ripple on a button
        // of that height.
        rippleBuilder.cornerRadius(actionBarSize / 2);
        rippleBuilder.backgroundAnimDuration(300);
        rippleBuilder.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        rippleBuilder.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        backImage.setBackgroundDrawable(rippleBuilder.build());
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuideLineScreen.this.onBackPressed();
            }
        });
        // The runnable reads guideAnimation1 when it runs 4000 ms from now, not at this point, so
        // assigning the field further down in onCreate is enough.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GuideLineScreen.this.guideTextView1.setVisibility(View.VISIBLE);
                GuideLineScreen.this.guideTextView1.startAnimation(GuideLineScreen.this.guideAnimation1);
            }
        }, 4000);
        // Overall timing is 4000 ms, then four rounds of a 500 ms fade plus a 2000 ms gap, so the
        // button appears about 4000 + 4 × 2500 = 14000 ms after onCreate.
        this.guideAnimation1 = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        // setDuration replaces whatever duration the welcome_fade_in resource declares; the same
        // applies to the three fades below.
        this.guideAnimation1.setDuration(500);
        this.guideAnimation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // Each link waits 2000 ms after a fade ends before revealing the next line, and each
            // view is made VISIBLE before startAnimation so the fade is actually drawn.
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuideLineScreen.this.guideTextView2.setVisibility(View.VISIBLE);
                        GuideLineScreen.this.guideTextView2.startAnimation(GuideLineScreen.this.guideAnimation2);
                    }
                }, 2000);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.guideAnimation2 = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.guideAnimation2.setDuration(500);
        this.guideAnimation2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuideLineScreen.this.guideTextView3.setVisibility(View.VISIBLE);
                        GuideLineScreen.this.guideTextView3.startAnimation(GuideLineScreen.this.guideAnimation3);
                    }
                }, 2000);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.guideAnimation3 = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.guideAnimation3.setDuration(500);
        this.guideAnimation3.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuideLineScreen.this.guideTextView4.setVisibility(View.VISIBLE);
                        GuideLineScreen.this.guideTextView4.startAnimation(GuideLineScreen.this.guideAnimation4);
                    }
                }, 2000);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.guideAnimation4 = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        this.guideAnimation4.setDuration(500);
        this.guideAnimation4.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // The last link only shows the button, with no animation, which ends the chain.
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GuideLineScreen.this.beginUsingLayout.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.beginUsingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stores true under IS_FINISH_GUIDE through PreferenceHelper before navigating
                // away.
                PreferenceHelper.putBoolean("IS_FINISH_GUIDE", true);
                Intent intent = new Intent(GuideLineScreen.this, StartABSActivity.class);
                GuideLineScreen.this.startActivity(intent);
                // overridePendingTransition follows startActivity so the fade applies to this
                // transition, and finish removes the guide from the back stack so Back on the next
                // screen does not return here.
                GuideLineScreen.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                GuideLineScreen.this.finish();
                GuideLineScreen.this.showInterstitial();
            }
        });
    }
}
