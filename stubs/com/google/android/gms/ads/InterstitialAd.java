// Stand-in for Google Mobile Ads' InterstitialAd (plain): keeps its settings, never loads, so isLoaded() is always false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so there is nothing to show.
    }
}
