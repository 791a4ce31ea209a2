/*
 * Formats milliseconds as seconds to one decimal: 1234 gives "1.2s".
 */
package com.mitetra.convertermp3.utils;

public class CustomUtil {

    public static String getTime(float time){
        float temp = Math.round(time / 1000.0f * 10) / 10.0f;
        return temp + "s";
    }

}
