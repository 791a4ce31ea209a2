/*
 * Stand-in for the ad library's interstitial ad (ad services are not rebuilt here).
 * It never loads or shows an ad.
 */
package com.mitetra.ads.wallview;

import android.app.Activity;

public class FotoAbroadInterstitialAd {
    public void laodInterstitialAd(Activity activity, String adId, boolean showWhenLoaded) {
    }

    public void destoryInterstitialAd() {
    }
}
