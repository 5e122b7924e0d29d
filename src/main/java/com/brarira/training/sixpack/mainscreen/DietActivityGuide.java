package com.brarira.training.sixpack.mainscreen;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.brarira.training.sixpack.R;
import com.rey.material.widget.ImageView;

/**
 * Static guide screen. Its only behavior is the back image, which closes it.
 */
public class DietActivityGuide extends AdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_guide);

        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int minHeight = (int) a.getDimension(0, 0);
        a.recycle();
        b.h.a.d.a_2.b_2 drawable = new b.h.a.d.a_2.b_2();
        // Half the action bar height in pixels, e.g. 112 gives 56.
        drawable.f(minHeight / 2);
        drawable.a(300);
        drawable.o(getResources().getColor(R.color.rd_rippleColor));
        drawable.b(getResources().getColor(R.color.rd_backgroundColor));
        imageView.setBackgroundDrawable(drawable.a());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
