/*
 * Forces a RelativeLayout to be square. Measurement takes the smaller of the offered width and
 * height, or the width when the height is unspecified. That size is then applied exactly to both
 * sides, for the layout and its children.
 */
package com.brarira.training.sixpack.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // An unspecified height, as a vertically scrolling parent passes, leaves the width to set
        // the size.
        int size = (widthSize <= heightSize || heightMode == View.MeasureSpec.UNSPECIFIED) ? widthSize : heightSize;

        // An offer of 300 by 500 measures 300 by 300, and 600 by 400 measures 400 by 400. The
        // width's mode is ignored.
        int newMeasure = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

        super.onMeasure(newMeasure, newMeasure);

    }
}
