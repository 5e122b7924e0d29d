/*
 * Draws bars from three parallel lists and animates their growth through BarAnimator, whose phase
 * scales every height in onDraw. Each setter calls refresh, which rewinds the scroll and marks an
 * animation pending. The next onDraw starts the animation, and BarAnimator's update callback
 * invalidates, so drawing repeats while the phase changes. onTouchEvent turns horizontal drags
 * into scrollTo calls bounded by maxScroll, which uses the same slot width as the drawing.
 */
package com.brarira.training.sixpack.barchar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of the history: one pair of bars per session, work time then pause time, with the
 * session's label under the pair. Heights are scaled to the largest value and grow in with
 * BarAnimator. When the pairs are wider than the view, a horizontal drag scrolls them.
 */
public class ScrollBar extends View {

    private static final int ANIMATION_MILLIS = 800;
    private static final int WORK_COLOR = Color.rgb(76, 175, 80);
    private static final int PAUSE_COLOR = Color.rgb(255, 152, 0);

    /**
     * The lists are parallel by index and kept by reference. Only the first sessionCount entries
     * are drawn, so lists of different lengths are never read past the shortest.
     */
    private List<String> labels = new ArrayList<>();
    private List<Float> doTimes = new ArrayList<>();
    private List<Float> pauseTimes = new ArrayList<>();

    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarAnimator animator;
    private boolean animationPending;
    private float lastTouchX;

    /**
     * Both widths are pixels converted from dp by the screen density. Example: at density 2 a bar
     * is 28 px and a slot 112 px, leaving 28 px on each side of the 56 px pair.
     */
    private float barWidth;
    private float slotWidth;

    public ScrollBar(Context context) {
        super(context);
        init();
    }

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barWidth = 14 * density;
        slotWidth = 56 * density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // Each animation frame triggers a redraw, and onDraw reads the animator's current phase.
        animator = new BarAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void setHorizontalList(List<String> labels) {
        this.labels = labels;
        refresh();
    }

    public void setVerticalList(List<Float> doTimes) {
        this.doTimes = doTimes;
        refresh();
    }

    public void setVerticalListPause(List<Float> pauseTimes) {
        this.pauseTimes = pauseTimes;
        refresh();
    }

    /**
     * New data goes back to the first session and grows in again. The animation starts at the
     * next draw, so the three setters called together give one animation.
     */
    private void refresh() {
        // Rewinding is needed because a shorter data set can lower maxScroll below the current
        // scroll position.
        scrollTo(0, 0);
        animationPending = true;
        invalidate();
    }

    private int sessionCount() {
        return Math.min(labels.size(), Math.min(doTimes.size(), pauseTimes.size()));
    }

    private int maxScroll() {
        // Example: with no padding, 10 sessions of 112 px make 1120 px of content, so a 720 px
        // view can scroll 400 px. With 5 sessions (560 px) the range is 0.
        int contentWidth = (int) (getPaddingLeft() + sessionCount() * slotWidth + getPaddingRight());
        return Math.max(0, contentWidth - getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is cleared before starting so that the animation's own redraws do not restart
        // it.
        if (animationPending) {
            animationPending = false;
            animator.startAnimation(ANIMATION_MILLIS);
        }

        int count = sessionCount();
        float maxValue = 0;
        for (int i = 0; i < count; i++) {
            maxValue = Math.max(maxValue, Math.max(doTimes.get(i), pauseTimes.get(i)));
        }
        // Empty or all-zero data would divide by zero. A maximum of 1 keeps the scale finite and
        // draws every bar at zero height.
        if (maxValue <= 0) {
            maxValue = 1;
        }

        float textHeight = textPaint.getTextSize();
        // Two text heights at the bottom hold the labels, and one text height is kept clear at the
        // top. Example: height 400, no padding, text 24 px gives a baseline of 352 and a chart
        // height of 328, so a maximum of 40 gives 8.2 px per unit at full phase.
        float baseLine = getHeight() - getPaddingBottom() - 2 * textHeight;
        float chartHeight = baseLine - getPaddingTop() - textHeight;
        float scale = chartHeight / maxValue * animator.getPhaseY();

        for (int i = 0; i < count; i++) {
            float slotLeft = getPaddingLeft() + i * slotWidth;
            // The pair is 2 * barWidth wide and centred in its slot, with the work bar on the left
            // and the pause bar on the right.
            float workLeft = slotLeft + (slotWidth - 2 * barWidth) / 2;

            barPaint.setColor(WORK_COLOR);
            canvas.drawRect(workLeft, baseLine - doTimes.get(i) * scale, workLeft + barWidth, baseLine, barPaint);
            barPaint.setColor(PAUSE_COLOR);
            canvas.drawRect(workLeft + barWidth, baseLine - pauseTimes.get(i) * scale, workLeft + 2 * barWidth, baseLine, barPaint);

            // The label's baseline is 1.5 text heights below the axis, inside the reserved band.
            canvas.drawText(labels.get(i), slotLeft + slotWidth / 2, baseLine + 1.5f * textHeight, textPaint);
        }
        // The axis is drawn with the text paint, so it takes the label colour.
        canvas.drawLine(getPaddingLeft(), baseLine, getPaddingLeft() + count * slotWidth, baseLine, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Keeps the history tabs' pager from taking the drag while there is more to scroll.
                getParent().requestDisallowInterceptTouchEvent(maxScroll() > 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the finger left scrolls right. The target is clamped to 0..maxScroll,
                // so content narrower than the view always stays at 0.
                int x = (int) (getScrollX() + lastTouchX - event.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
                lastTouchX = event.getX();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
