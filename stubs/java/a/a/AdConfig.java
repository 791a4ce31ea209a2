/*
 * Stand-in for the ad network's configuration entry point (ad services are not rebuilt here).
 * It loads and shows no ad.
 */
package a.a;

import android.app.Activity;

public class AdConfig {
    public static void loadAndShowAds(String placement, Activity activity) {
    }
}
