/*
 * Base activity that shows ads: an interstitial is created and loaded in onCreate and loaded again
 * after each close, and a banner is added by setContentView when the layout has a container_ads
 * view. showInterstitial shows the interstitial only when no cooldown is active. A PeriodicTask
 * timer ends the cooldown: it is built in onStart, started in onResume, cancelled in onPause, and
 * reset and dropped in onStop. The cooldown counter and flag are static, so every AdsActivity
 * instance in the process shares one cooldown.
 */
package com.brarira.training.sixpack.mainscreen;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.util.PeriodicTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsActivity extends AppCompatActivity {

    private AdView bannerAd;
    private AdRequest bannerAdRequest;

    private InterstitialAd interstitialAd;

    private PeriodicTask timer;

    /**
     * Timer ticks since the last show. It is reset to 0 by a show and when the cooldown ends.
     */
    public static int adShowCount = 0;
    /**
     * While true, showInterstitial returns without showing anything. A successful show sets it,
     * and onTick clears it once the cooldown has passed.
     */
    public static boolean adShownRecently = false;

    private RelativeLayout adContainer;

    /**
     * Each call builds a fresh request. It needs interstitialAd to be non-null, so it can only be
     * called after the InterstitialAd is created in onCreate.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitial() {
        if (adShownRecently) {
            return;
        }
        // The ad is shown only when it exists and isLoaded() returns true. Resetting the count to 0
        // starts the cooldown from this show.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            adShownRecently = true;
            adShowCount = 0;
        } else {
            adShownRecently = false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adContainer = findViewById(R.id.container_ads);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        loadAdRequest();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                // Each call of onAdClosed() starts a new load, so a later showInterstitial has something to
                // show.
                loadAdRequest();
            }
        });
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (IllegalStateException e) {
            //Do nothing
        }

        // timer is null before the first onStart and after onStop, hence the check.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            //Do nothing
        }

        // onStart always runs before onResume, so after a stop the new timer already exists when
        // this starts it.
        if (timer != null)
            timer.start();
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (IllegalStateException e) {
            //Do nothing
        }

        // The timer is built only when none exists, so a fresh one is made after each onStop.
        if (timer == null) {
            timer = new PeriodicTask() {
                @Override
                protected void onTick() {
                    adShowCount++;
                    // Example: a show sets the count to 0, and each tick adds 1. On the 91st tick
                    // the count is 91, which is greater than 90, so the flag clears and the count
                    // returns to 0.
                    if (adShownRecently && adShowCount > 90) {
                        adShownRecently = false;
                        adShowCount = 0;
                    }
                }

                @Override
                protected void onFinish() {
                }
            };
        }

    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (IllegalStateException e) {
            //Do nothing
        }

        if (timer != null) {
            // The timer is reset and nulled so that the next onStart builds a new timer.
            timer.reset();
            timer = null;
        }
    }

    /**
     * Subclasses get a banner by calling setContentView with a layout that contains container_ads.
     * Layouts without that view get no banner.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        adContainer = findViewById(R.id.container_ads);

        // A null container means the layout has no ad slot, so no AdView is created.
        if (adContainer != null) {
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
            bannerAd.setAdSize(AdSize.SMART_BANNER);

            adContainer.addView(bannerAd);

            bannerAdRequest = new AdRequest.Builder().build();

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is shown and animated in only from onAdLoaded(), not when the
                    // view is added.
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.startAnimation(AnimationUtils.makeInChildBottomAnimation(bannerAd.getContext()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            bannerAd.loadAd(bannerAdRequest);
        }
    }
}
