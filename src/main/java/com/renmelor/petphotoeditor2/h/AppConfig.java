/*
 * Holds the pick request and result codes that PickImageActivity checks, the banner unit ids, the
 * mutable banner switches and an online check.
 */
package com.renmelor.petphotoeditor2.h;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Request codes and the banner settings. adNetwork is "admob" or "facebook"; any other value
 * shows no banner.
 */
public class AppConfig {
    /**
     * PickImageActivity compares it against the "requestCode" extra of its starting intent.
     */
    public static final int pickImageRequestCode = 1001;
    /**
     * Sent back with the picked path in place of RESULT_OK.
     */
    public static final int pickImageResultCode = 1002;
    public static final String admobBannerId = "admob-banner-unit";
    public static final String facebookBannerId = "facebook-banner-placement";
    /**
     * Mutable statics shared by the whole process.
     */
    public static boolean adsEnabled = true;
    public static String adNetwork = "admob";

    /**
     * Banners are only requested while the device is online.
     */
    public static boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, and so false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
