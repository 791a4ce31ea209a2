/*
 * Stand-in for a loaded native ad of the ad library (ad services are not rebuilt here).
 * No ad is ever loaded, so no instance carries one.
 */
package com.mitetra.ads;

public class FotoNativeInfo {
    public void unregisterView() {
    }

    public void destoryAd() {
    }
}
