/*
 * Caches the current display width and height in px as statics, refreshed by every init call.
 */
package com.renmelor.petphotoeditor2.h;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in px, read once per activity start.
 */
public class DisplayUtil {
    /** The store link that the package name is appended to. */
    public static final String shareUrlPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * 0 until init has run; after that it reflects the orientation at the last init.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
