/*
 * Integer message codes for updating the video view, choosing a bitmap and stopping playback.
 */
package com.mitetra.convertermp3.utils;

public class VideoConstants {

    /**
     * update viewflow
     */
    public static final int UPDATE_VIDEO_VIEW = 0x02;
    /**
     * specify bitmap
     */
    public static final int SPECIFY_BITMAP = 0x01;

    /**
     * stop play
     */
    public static final int STOP_PLAY = 0x03;

}
