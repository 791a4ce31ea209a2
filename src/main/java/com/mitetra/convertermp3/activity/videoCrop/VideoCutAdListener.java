/*
 * Receives ad load results for VideoCutActivity. A loaded ad clears the reload flag, stamps the
 * request time and is passed to applyAdView. A failure or a delayed load marks the ad for
 * reloading.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import android.util.Log;

import com.mitetra.ads.wallmode.FotoMode3Wall;

class VideoCutAdListener {

	final VideoCutActivity activity;

	VideoCutAdListener(VideoCutActivity activity) {
		this.activity = activity;
	}

	public void adLoaded(FotoMode3Wall v) {
		if (v != null) {
			try {
				Log.e(VideoCutActivity.TAG, "load success");
				activity.isReloadAd = false;
				activity.preRequestTime = System.currentTimeMillis();
				activity.applyAdView(v);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void adFailed() {
		Log.e(VideoCutActivity.TAG, "ad load failed");
		activity.isReloadAd = true;
	}

	public void adDelayLoad() {
		Log.e(VideoCutActivity.TAG, "ad load delay");
		activity.isReloadAd = true;
	}
}
