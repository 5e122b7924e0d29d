// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, all no-ops. No ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
