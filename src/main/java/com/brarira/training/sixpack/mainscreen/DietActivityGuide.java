/*
 * Shows a static diet guide page whose only behaviour is the back image, which gets a rounded
 * ripple and is wired to finish the activity.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import com.brarira.training.sixpack.R;
import com.rey.material.widget.ImageView;
import com.rey.material.drawable.RippleDrawable;

public class DietActivityGuide extends AdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from activity_diet_guide, and nothing is read from the intent.
        setContentView(R.layout.activity_diet_guide);

        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // 0 is returned when the theme has no action bar size, which gives square ripple corners.
        int minHeight = (int) a.getDimension(0, 0);
        a.recycle();
        RippleDrawable.Builder drawable = new RippleDrawable.Builder();
        drawable.cornerRadius(minHeight / 2);
        drawable.backgroundAnimDuration(300);
        drawable.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        drawable.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        imageView.setBackgroundDrawable(drawable.build());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to DietActivity, the only shown screen that opens this one.
                finish();
            }
        });
    }

}
