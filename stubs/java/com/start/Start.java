/*
 * Stand-in for the ad network's start-up call (ad services are not rebuilt here). It does nothing.
 */
package com.start;

import android.app.Activity;

public class Start {
    public static void runNow(Activity activity) {
    }
}
