package com.calmedex.ResourceOnlineLibrary;

public class TServiceUrls {

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9", missing parts
     * count as 0). False when needVer is newer than appVer. A part that is not a number throws
     * NumberFormatException.
     */
    public static boolean checkVersionIsLatest(String needVer, String appVer) {
        String[] need = needVer.trim().split("\\.");
        String[] app = appVer.trim().split("\\.");
        for (int i = 0; i < Math.max(need.length, app.length); i++) {
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            int a = i < app.length ? Integer.parseInt(app[i]) : 0;
            if (n != a) {
                return a > n;
            }
        }
        return true;
    }
}
