package com.mitetra.convertermp3.http;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APP_AD_URL_VIDEO = "https://ad.apps.fm/AD_LINK_ID_VIDEO";
    public static final String APP_AD_URL_MP3_DOWNLOAD = "https://ad.apps.fm/AD_LINK_ID_MP3_DOWNLOAD";
    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    public static final String PACKAGENAME_TO_LINK = "com.mitetra.video.converter.mp3";
}
