package com.mitetra.appInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.mitetra.perferences.SharedPreferencesUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts sent with online requests: locale, device model, app version and
 * package, and an install id kept in preferences.
 */
public class FDeviceInfos {
    private static final String TAG = "FDeviceInfos";
    private static final String UUID_TABLE = "FDeviceInfos";
    private static final String ADUUID_KEY = "aduuid";

    /**
     * The region of the default locale, e.g. "US"; empty when the locale has none.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The language of the default locale, e.g. "en".
     */
    public static String getLangCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The preferred language with its region, e.g. "zh-CN", or only the language when the locale
     * has no region.
     */
    public static String getPrelang() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country == null || country.length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The version name of the installed app, or null when the package manager can't tell.
     */
    public static String getAppVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "version name not found", e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app is identified online by its package name.
     */
    public static String getAppID(Context context) {
        return context.getPackageName();
    }

    /**
     * A random UUID made on the first call and kept in preferences, so it stays the same for
     * this install.
     */
    public static String getAduuid(Context context) {
        String aduuid = SharedPreferencesUtil.get(context, UUID_TABLE, ADUUID_KEY);
        if (aduuid == null || aduuid.length() == 0) {
            aduuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.save(context, UUID_TABLE, ADUUID_KEY, aduuid);
        }
        return aduuid;
    }

    /**
     * The first eight hex digits of the install id; only letters and digits.
     */
    public static String getShortFotouuid(Context context) {
        return getAduuid(context).replace("-", "").substring(0, 8);
    }

    /**
     * True only for a debuggable build.
     */
    public static boolean isDeviceTest(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
