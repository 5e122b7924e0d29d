/*
 * Holds a vertical animation phase for a bar chart and animates it from 0 to 1, passing each frame
 * to the caller's update listener.
 */
package com.brarira.training.sixpack.barchar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class BarAnimator {

    /**
     * Starts at 1, so anything that reads it before an animation runs sees the full value.
     */
    protected float phaseY = 1f;
    private ValueAnimator.AnimatorUpdateListener updateListener;


    public BarAnimator(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public float getPhaseY() {
        return phaseY;
    }

    public void setPhaseY(float phaseY) {
        this.phaseY = phaseY;
    }

    public void startAnimation(int durationMillis) {
        // ObjectAnimator finds setPhaseY through the property name "phaseY", so renaming the
        // setter stops the animation from updating the field.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(updateListener);
        animator.start();
    }
}
