// Stand-in for Google Mobile Ads' AdSize: only the banner size constant the app uses.
package com.google.android.gms.ads;

public class AdSize {
    /** Full screen width, automatic height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
