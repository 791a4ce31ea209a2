package com.mitetra.comlib.util;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public class Utils {

    /**
     * True on Android 3.0 (API 11) or later.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True on Android 4.4 (API 19) or later.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
