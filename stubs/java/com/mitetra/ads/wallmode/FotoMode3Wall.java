/*
 * Stand-in for the ad library's native ad wall view (ad services are not rebuilt here).
 * An empty view that never shows an ad.
 */
package com.mitetra.ads.wallmode;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FotoMode3Wall extends View {
    public FotoMode3Wall(Context context) {
        super(context);
    }

    public void reloadView(Activity activity, int mode) {
    }

    public void registerImpression(Activity activity, ViewGroup container) {
    }
}
