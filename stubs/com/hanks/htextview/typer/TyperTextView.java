// Stand-in for hanks' HTextView TyperTextView: a TextView that types a text out a few characters at a time on a Handler.
package com.hanks.htextview.typer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class TyperTextView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int charIncrease = 1;
    private int typerSpeed = 100;
    private CharSequence target = "";
    private int shown;

    private final Runnable typeStep = new Runnable() {
        @Override
        public void run() {
            shown = Math.min(target.length(), shown + charIncrease);
            setText(target.subSequence(0, shown));
            if (shown < target.length()) {
                handler.postDelayed(this, typerSpeed);
            }
        }
    };

    public TyperTextView(Context context) {
        super(context);
    }

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TyperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Characters added at each step. */
    public void setCharIncrease(int charIncrease) {
        this.charIncrease = Math.max(1, charIncrease);
    }

    /** Milliseconds between steps. */
    public void setTyperSpeed(int typerSpeed) {
        this.typerSpeed = typerSpeed;
    }

    /** Clears the view and types text out from the start; a running animation is replaced. */
    public void animateText(CharSequence text) {
        handler.removeCallbacks(typeStep);
        target = text == null ? "" : text.toString();
        shown = 0;
        setText("");
        handler.postDelayed(typeStep, typerSpeed);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(typeStep);
        super.onDetachedFromWindow();
    }
}
