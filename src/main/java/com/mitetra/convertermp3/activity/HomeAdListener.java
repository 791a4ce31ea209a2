/*
 * Receives ad-load outcomes for a HomeFragment and writes them into that fragment's
 * package-private fields. A loaded ad clears isReloadAd, stamps preRequestTime and goes to
 * applyAdView, while a failure or delay sets isReloadAd back to true.
 */
package com.mitetra.convertermp3.activity;

import android.util.Log;

import com.mitetra.ads.wallmode.FotoMode3Wall;

class HomeAdListener {
    final HomeFragment homeFragment;
    HomeAdListener(HomeFragment homeFragment){
        this.homeFragment=homeFragment;
    }
    public void adLoaded(FotoMode3Wall ad) {
        if(ad!=null){
            try {
                Log.e(TAG, "load success");
                homeFragment.isReloadAd = false;
                homeFragment.preRequestTime = System.currentTimeMillis();
                homeFragment.applyAdView(ad);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
    public void adFailed() {
        Log.e(TAG, "ad load failed");
        homeFragment.isReloadAd = true;
    }
    public void adDelayLoad(){
        Log.e(TAG, "ad load delay");
        homeFragment.isReloadAd = true;
    }

    final static String TAG="HomeFragment";

}
