package com.mitetra.comlib;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Common helpers: the language of the default locale, dp/px conversion, screen size, the system
 * version and the font scale. com.mitetra.convertermp3.utils.TCommUtil extends it.
 */
public class TCommUtil {

    /**
     * True when the default locale is Chinese for mainland China or Singapore.
     */
    public static boolean WTIsSimpleChinese() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return "zh".equals(locale.getLanguage())
                && ("CN".equals(country) || "SG".equals(country));
    }

    /**
     * True when the default locale is Chinese for Taiwan, Hong Kong or Macau.
     */
    public static boolean WTIsTraditionalChinese() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return "zh".equals(locale.getLanguage())
                && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country));
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds to the nearest dp, e.g. 28 px at density 2.75 gives 10.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The Android release, e.g. "9".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Pixels per scaled pixel (density times the user's font scale): multiplying a font size
     * in sp by it gives the size in pixels.
     */
    public static float fontFactory(Context context) {
        return context.getResources().getDisplayMetrics().density
                * context.getResources().getConfiguration().fontScale;
    }
}
