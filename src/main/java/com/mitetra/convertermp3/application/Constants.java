/*
 * Holds the app's shared preference keys, server URLs and cache file paths, and builds request
 * URLs from the locale, the preferences and device info. Several static fields read
 * convertermp3Application.context while the class initializes, so the class must first be touched
 * only after the application's onCreate has set that context. All the paths sit under the app
 * cache directory, and the application creates the produceTemp folder at startup. The host helpers
 * choose a region by comparing the locale's country with "cn", and the online material URLs reuse
 * that host except on devices flagged as test devices.
 */
package com.mitetra.convertermp3.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mitetra.appInfo.FDeviceInfos;

/**
 * 系统常量
 * 
 */

@SuppressLint("SdCardPath")
public class Constants
{
	/**
	 * Name of the private SharedPreferences file that getProEditMaxCropSize reads the image
	 * quality setting from.
	 */
	public static final String prefName = "SP";
	public static final String SettingFuncImgQualityKey = "setting_func_img_quality";
	public static final String HasGivenRateKey = "has_given_rate";

	private static final boolean DEBUG_SERVICE = false;
	/**
	 * DEBUG_SERVICE is a compile-time constant, so this method already works when the static field
	 * initializers just below call it during class setup.
	 */
	public static String newCdnUrlWithpath(String path)
	{
		String hostUrl =
				DEBUG_SERVICE ? "http://api1.app-backend.example/" : "http://api1.app-backend.example/";
		return hostUrl + path;
	}

	public static final String VIDEO_LIST_URL = newCdnUrlWithpath("videos/lists");
	public static final String USERS_HANDLE_URL	= newCdnUrlWithpath("users/handle");

	public static String getDownloadHostName()
	{
		String hostName;//下载地址的域名

		// Only the country part of the configuration locale is used, compared ignoring case, so
		// "CN" and "cn" both pick the first host; an empty country code falls through to the
		// second host.
		String isoCountry = convertermp3Application.context.getResources().getConfiguration().locale
				.getCountry();
		if (0 == isoCountry.compareToIgnoreCase("cn"))
		{
			hostName = "http://dl1.app-backend.example";
		} else
		{
			hostName = "http://dl2.app-backend.example";
		}
		return hostName;
	}

	public static String getHostName()
	{
		String hostName;//用于接口请求的域名

		String isoCountry = convertermp3Application.context.getResources().getConfiguration().locale
				.getCountry();
		if (0 == isoCountry.compareToIgnoreCase("cn"))
		{
			hostName = "cdn-api1.app-backend.example";
		} else
		{
			hostName = "cdn-api2.app-backend.example";
		}

		return hostName;
	}

	//根据画质设置和设备内存决定最大裁剪尺寸
	public static int getProEditMaxCropSize()
	{
		SharedPreferences sp = convertermp3Application.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A missing setting reads as 0. For example, quality 0 gives 960 on a device whose memory
		// class is 32 MB or less and 1280 on other devices, and any other quality value gives 640
		// or 960 respectively.
		int nReso = sp.getInt(SettingFuncImgQualityKey, 0);

		return nReso == 0 ? ( (convertermp3Application.isLowMemoryDevice) ? 960 : 1280 )
				: ( (convertermp3Application.isLowMemoryDevice) ? 640 : 960 );
	}

	//tuzhi
	public static String getFontOnlineUrl()
	{
		String hostName = Constants.getHostName();
		// The six %s slots are filled in order with host, app id, app version, country code,
		// language code and preferred language. The test branch appends a literal parameter, so
		// the count of slots stays six.
		String urlParms = "http://%s/home/BackTextMaterial/getlist/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
		// Test devices are sent to a separate host and tagged with their short device id.
		if(FDeviceInfos.isDeviceTest(convertermp3Application.context))
		{
			hostName = "api2.app-backend.example";
			String code = "&fotouuid=" + FDeviceInfos.getShortFotouuid(convertermp3Application.context);
			urlParms = urlParms + code;
		}
		String requestURL = String.format(urlParms, hostName ,
			FDeviceInfos.getAppID(convertermp3Application.context),
			FDeviceInfos.getAppVer(convertermp3Application.getInstance().getApplicationContext()),
			FDeviceInfos.getCountryCode(), FDeviceInfos.getLangCode(), FDeviceInfos.getPrelang());
		return requestURL;
	}


	//tiezhi
	public static String getTieZhiOnlineUrl()
	{
		String hostName = Constants.getHostName();
		// Same construction as getFontOnlineUrl, with a different server path.
		String urlParms = "http://%s/home/PasterMaterial/getMaterialList/?os=android&appid=%s&ver=%s&countrycode=%s&langcode=%s&prelang=%s";
		if(FDeviceInfos.isDeviceTest(convertermp3Application.context))
		{
			hostName = "api2.app-backend.example";
			String code = "&fotouuid=" + FDeviceInfos.getShortFotouuid(convertermp3Application.context);
			urlParms = urlParms + code;

		}
		String requestURL = String.format(urlParms, hostName,
				FDeviceInfos.getAppID(convertermp3Application.context),
				FDeviceInfos.getAppVer(convertermp3Application.getInstance().getApplicationContext()),
				FDeviceInfos.getCountryCode(), FDeviceInfos.getLangCode(), FDeviceInfos.getPrelang());
		return requestURL;
	}

	//音乐与视频的缓存文件夹
	public static final String CACHE_DIR = convertermp3Application.context.getCacheDir().getAbsolutePath();
	/**
	 * The fixed file names below all live in this one folder, so every job that writes the same
	 * kind of file uses the same path.
	 */
	public static final String PRODUCE_TEMP_DIR = CACHE_DIR + "/produceTemp";
	// 录像的视频保存地址
	public static final String VIDEO_NAME =  CACHE_DIR + "/produceTemp/video.mp4";
	//这里保存裁剪后的音频地址
	public static final String CROPED_AUDIO_NAME =  CACHE_DIR + "/produceTemp/cropedAudio.m4a";
	//这里保存连接后的完整音频
	public static final String CONNECT_AUDIO_NAME =  CACHE_DIR + "/produceTemp/connectAudio.mp3";
	//这里保存连接后的裁剪音频
	public static final String CONNECT_CROP_AUDIO_NAME =  CACHE_DIR + "/produceTemp/connectCropAudio.m4a";
	//这里是生成的文本文件位置
	public static final String CONNECT_TEXT_FILE =  CACHE_DIR + "/produceTemp/audioList.txt";
	// 录像保存的文件名称
	public static final String RECORD_VIDEO_NAME =  CACHE_DIR + "/produceTemp/record.mp4";
	//存放音乐的文件夹
	public static final String MUSIC_CACHE_DIR = CACHE_DIR + "/musicCache";
	//用户搜索音乐的文件路径
	public static final String SEARCH_MUSIC_CACHE_DIR = CACHE_DIR + "/musicCache/search";
	//存放视频的缩略图的文件夹
	public static final String VIDEO_THUM_DIR = CACHE_DIR + "/musicIconCache";
	//在线联网获取
	public static final String ONLINE_ADIDS_URL = hostUrlWithpath("ads/fetch_ads_lists");
	//textLibrary onlie json acache tag
	public static final String ACACHE_TEXT_ONLINELIB_JSON_TAG = "json_textLibrary";
	//tizhiLibrary online json acache tag
	public static final String ACACHE_TIEZHI_ONLINELIB_JSON_TAG = "json_tiezhiLibrary";

	/**
	 * Uses the files directory rather than the cache directory, with a trailing separator so
	 * callers can append a file name directly.
	 */
	public static final String TEMP_RES_DIR = convertermp3Application.context.getFilesDir().getAbsolutePath() + "/";

	/*fullscreen ad clicked */
	public static final String ACTION_FULL_AD_CLICK = "ACTION_FULL_AD_CLICK";

	public static final String NOTICE_HOME_EXIT = "NOTICE_HOME_EXIT";

	/* share modle with wexin */
	public static final String ACTION_MAG_MATERIAL_SHARETOWECHAT = "ACTION_MAG_MATERIAL_SHARETOWECHAT";

	//create new url with path
	public static String hostUrlWithpath(String path)
	{
		String hostUrl =
				DEBUG_SERVICE ? "http://api1.app-backend.example/" : "http://api1.app-backend.example/";

		return hostUrl + path;
	}

	/**
	 * Returns the context's package name only when the package manager can look it up. If the
	 * lookup throws NameNotFoundException, the trace is printed and an empty string is returned.
	 */
	public static  String getPackageName(Context mContext)
	{
		PackageInfo pInfo = null;
		String packageName = "";
		try
		{
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if(pInfo!=null)
			packageName = mContext.getPackageName();
		return packageName;
	}


}
