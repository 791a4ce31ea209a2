/*
 * Stand-in for the ad library's native ad loader (ad services are not rebuilt here).
 * Every load reports failure: no ad is ever filled.
 */
package com.mitetra.ads.wallmode;

import android.content.Context;

import com.mitetra.ads.FotoNativeInfo;

public class FotoNativeAd {
    public static final int ERROR_NO_FILL = 1001;

    public enum NativeType {
        FACEBOOK
    }

    public interface FotoNativeAdLisener {
        void onLoaded(FotoNativeInfo ad, NativeType adtype);

        void onFailed(int errcode, NativeType adtype);

        void onClicked(NativeType adtype);
    }

    private FotoNativeAdLisener mListener;

    public FotoNativeAd(Context context) {
    }

    public void setAdLisener(FotoNativeAdLisener listener) {
        mListener = listener;
    }

    public void loadAd(String adId, NativeType type) {
        if (mListener != null) {
            mListener.onFailed(ERROR_NO_FILL, type);
        }
    }
}
