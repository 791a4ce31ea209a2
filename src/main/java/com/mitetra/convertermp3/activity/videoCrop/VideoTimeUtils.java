/*
 * Formats a millisecond duration as mm:ss or hh:mm:ss, and a byte count as text in MB or KB.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import java.math.BigDecimal;

/**
 * 视频时间与文件大小的格式转换
 *
 */
public class VideoTimeUtils {

    /**
     * 转换视频播放时间的格式
     *
     * @param time 时长(毫秒)
     * @return mm:ss 或 hh:mm:ss
     */
    public static String duration(long time) {
        // Exactly 0 ms gives "00:00". Values from 1 to 999 ms give "00:01" below, so any nonzero
        // clip shows at least one second.
        if (time == 0) {
            return "00:00";
        } else {
            // Whole seconds, truncated. For example, 3,725,400 ms gives 3725 s, so hour is 1,
            // minute is 2 and second is 5, producing "01:02:05".
            long length = time / 1000;
            long hour = (length / 3600);
            long minute = (length - hour * 3600) / 60;
            long second = (length - (hour * 3600) - (minute * 60));
            if (length == 0) {
                return "00:01";
            } else {
                if (hour == 0) {
                    return asTwoDigit(minute) + ":" + asTwoDigit(second);
                } else {
                    return asTwoDigit(hour) + ":" + asTwoDigit(minute) + ":"
                            + asTwoDigit(second);
                }
            }
        }
    }

    /**
     * Pads only values below 10, so 7 becomes "07" while 123 stays "123".
     */
    public static String asTwoDigit(long digit) {
        String result = "";
        if (digit < 10) {
            result = "0";
        }
        return result + String.valueOf(digit);
    }

    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // Rounds up to two decimals. For example, 1,572,864 bytes gives "1.5MB". Exactly 1 MB is
        // 1.0, which is not greater than 1, so it falls through to "1024.0KB".
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        String builder;
        if (returnValue > 1) {
            builder = returnValue + "MB";
        } else {
            BigDecimal kilobyte = new BigDecimal(1024);
            returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                    .floatValue();
            builder = returnValue + "KB";
        }
        return builder;
    }
}
