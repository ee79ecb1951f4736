// Stand-in for the Google Mobile Ads ad size: a banner height in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize(50);
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
