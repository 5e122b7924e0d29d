/*
 * Draws a progress gauge entirely in onDraw from fields that the setters change before calling
 * invalidate, so each change shows at the next frame. The drawing order is fixed: pale disc,
 * opaque border, the water path clipped to the circle, then the three titles. The disc, border and
 * water all share wavePaint, whose style and alpha are reset before each use. Nothing animates:
 * the wave shape depends only on the view size and the progress.
 */
package com.brarira.training.sixpack.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A circle filled from the bottom to the progress value (0 to 100) with the wave colour, under a
 * wavy water line. The centre title sits in the middle, the top and bottom titles above and below
 * it.
 */
public class WaveLoadingView extends View {

    private String centerTitle = "";
    private String topTitle = "";
    private String bottomTitle = "";
    private int waveColor = Color.rgb(33, 150, 243);
    /**
     * Not clamped. A value above 100 puts the water line above the circle and a value below 0 puts
     * it below; the clip keeps any fill inside the circle.
     */
    private int progressValue = 50;

    private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path circlePath = new Path();
    private Path wavePath = new Path();

    public WaveLoadingView(Context context) {
        super(context);
        init();
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        centerPaint.setColor(Color.DKGRAY);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setFakeBoldText(true);
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(sp(14));
        // Uses the public setter, so the 20 sp default is converted the same way as a caller's
        // value.
        setCenterTitleSize(20);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    /** The size is in sp. */
    public void setCenterTitleSize(float size) {
        centerPaint.setTextSize(sp(size));
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The border is 2 dp. Taking it off the half-size keeps the stroke, which straddles the
        // circle's edge, inside the view.
        float borderWidth = getResources().getDisplayMetrics().density * 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderWidth;
        // Before layout the view has zero size and therefore no radius, so nothing is drawn.
        if (radius <= 0) {
            return;
        }

        // Pale disc and a border in the wave colour.
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(waveColor);
        // Alpha is set after the colour because setColor replaces the alpha with the colour's own.
        wavePaint.setAlpha(40);
        canvas.drawCircle(centerX, centerY, radius, wavePaint);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(borderWidth);
        wavePaint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, radius, wavePaint);

        // Water from the bottom of the circle up to the progress, its top edge a sine wave.
        float level = centerY + radius - 2 * radius * progressValue / 100f;
        // Example: centre 100, radius 80, progress 25 gives level = 100 + 80 - 40 = 140, a quarter
        // of the 160 px diameter above the bottom, and an amplitude of 4 px.
        float amplitude = radius / 20;
        wavePath.reset();
        wavePath.moveTo(centerX - radius, level);
        // Samples the wave every 4 px across the diameter. The sine has a period of one radius, so
        // two waves span the circle, crossing the level at the centre.
        for (float x = centerX - radius; x <= centerX + radius; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x - centerX) / radius));
        }
        // Goes down the right side and back along the bottom; closing the path fills everything
        // under the wave line.
        wavePath.lineTo(centerX + radius, centerY + radius);
        wavePath.lineTo(centerX - radius, centerY + radius);
        wavePath.close();

        circlePath.reset();
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // The save and restore limit the circle clip to the water, so the text drawn afterwards is
        // not clipped.
        canvas.save();
        canvas.clipPath(circlePath);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAlpha(160);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        // Text baselines are moved down by half the text height to centre each line.
        float centerOffset = (centerPaint.descent() + centerPaint.ascent()) / 2;
        // Ascent is negative, so the average of descent and ascent is the baseline's offset from
        // the text's vertical middle.
        canvas.drawText(centerTitle, centerX, centerY - centerOffset, centerPaint);
        float titleOffset = (titlePaint.descent() + titlePaint.ascent()) / 2;
        // The top and bottom titles are centred half a radius above and below the centre.
        canvas.drawText(topTitle, centerX, centerY - radius / 2 - titleOffset, titlePaint);
        canvas.drawText(bottomTitle, centerX, centerY + radius / 2 - titleOffset, titlePaint);
    }
}
