// Stand-in for lzyzsd's CircleProgress ArcProgress: a view that draws a 270-degree arc filled to progress/max, the progress number with a suffix in the middle and a bottom text.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private String bottomText = "";
    private String suffixText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText == null ? "" : bottomText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText == null ? "" : suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 20f;
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);

        arcPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        float fraction = Math.max(0f, Math.min(1f, progress / (float) max));
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, arcPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        textPaint.setTextSize(size / 4f);
        canvas.drawText(String.valueOf(progress), cx, cy, textPaint);
        textPaint.setTextSize(size / 12f);
        canvas.drawText(suffixText, cx, cy + size / 8f, textPaint);
        canvas.drawText(bottomText, cx, top + oval.height() * 0.95f, textPaint);
    }
}
