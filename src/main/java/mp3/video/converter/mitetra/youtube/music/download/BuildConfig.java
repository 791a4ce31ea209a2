package mp3.video.converter.mitetra.youtube.music.download;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitetra.video.converter.mp3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final String AUDIOCUT_INTESTIAL_AD_ID = "YOUR_PLACEMENT_ID_AUDIOCUT";
  public static final String AUDIOCUT_SUCCESS_INTESTIAL_AD_ID = "YOUR_PLACEMENT_ID_SUCCESS";
  public static final String MAIN_INTESTIAL_AD_ID = "YOUR_PLACEMENT_ID_MAIN";
  public static final String RINGCTOP_INTERSTIAL_AD_ID = "YOUR_PLACEMENT_ID_RINGTONE";
  public static final String VIDEOCUT_INTESTIAL_AD_ID = "YOUR_PLACEMENT_ID_VIDEOCUT";
  public static final String VIDEOCUT_SUCCESS_INTESTIAL_AD_ID = "YOUR_PLACEMENT_ID_SUCCESS";
}
