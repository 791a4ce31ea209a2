/*
 * Holds app-wide state in a lazily created singleton: a bitmap list passed between screens, the
 * currently loaded full-screen native ad and a map of ad ids, alongside static helpers for screen
 * sizes, package checks, reflection lookups and preference storage. loadFullActivityAd reads a
 * minute timestamp from SharedPreferences to decide whether to call loadAdData. The success
 * callback of loadAdData stores the ad back into the singleton and refreshes that timestamp. Ad
 * ids come from addKeyValueToIdsMap entries first, then from BuildConfig fields of the same name.
 */
package com.mitetra.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mitetra.ads.FotoNativeInfo;
import com.mitetra.ads.wallmode.FotoNativeAd;
import com.mitetra.comlib.util.Utils;
import com.mitetra.convertermp3.application.convertermp3Application;
import mp3.video.converter.mitetra.youtube.music.download.BuildConfig;
import com.mitetra.convertermp3.utils.TCommUtil;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.model.res.TResInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TGlobalVar {
    public static final String ACTION_BACK_HOME = "ACTION_BACK_HOME";

	public static String kPIPCameraInADMagBtn_cn_String = "https://ad.apps.fm/PLACEHOLDER_CN_LINK_ID";
	public static String kPIPCameraInADMagBtn_en_String = "https://ad.apps.fm/PLACEHOLDER_EN_LINK_ID";

	private static volatile TGlobalVar instance = null;
	
	public TResInfo resInfo = null;
	
	private List<Bitmap> compose2magBitmaps = null;
	
	/**
	 * Picks 612, 960 or 1280 from screen width, memoryVolume and API level. For example, a
	 * 1080-wide screen with memoryVolume 128 on Honeycomb or later gets 960. A 1440-wide screen
	 * with memoryVolume 256 on KitKat or later gets 1280. The 1280 tier is only reachable once the
	 * 960 tier's conditions already hold.
	 */
	public int getDefaultResolution(){
		DisplayMetrics metric = convertermp3Application.context.getResources().getDisplayMetrics();
		float w = metric.widthPixels;
		int resolution=612;
		if(w>960 && convertermp3Application.memoryVolume>=64 && Utils.hasHoneycomb()){
			resolution=960;
			if(w>1080 && convertermp3Application.memoryVolume>=256 && Utils.hasKitKat()){
				resolution=1280;
			}
		}
		return resolution;
	}
	/**
	 * The list is kept by reference, so later changes the caller makes to it are seen here, and
	 * clearCompose2MagBitmaps empties the caller's list too.
	 */
	public void setCompose2MagBitmaps(List<Bitmap> bitmaps){
		this.compose2magBitmaps = bitmaps;
	}
	
	public List<Bitmap> getCompose2MagBitmaps(){
		return this.compose2magBitmaps;
	}
	
	public void clearCompose2MagBitmaps(){
		if(compose2magBitmaps != null && compose2magBitmaps.size()>0){
			compose2magBitmaps.clear();
		}
	}
	
	public boolean  isMagComposeManagerInit = false;

	public static String LABEL_FONT = "TextFont";
	public static String LABEL_COLOR = "TextColor";
	public static String LABEL_IMAGE = "TextImage";
	public static String LABEL_STYLE = "TextStyle";

	/**
	 * Double-checked locking: the volatile field makes a fully constructed instance visible to
	 * other threads, and the second null check inside the lock stops two racing threads from each
	 * creating one.
	 */
	public static TGlobalVar instance(){
		if(instance == null){
			synchronized (TGlobalVar.class){
				if(instance==null)
					instance = new TGlobalVar();
			}
		}
		return instance;
	}
	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 3dp at density
	 * 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
	 */
	public static int dip2px(float dpValue) {
		float scale = convertermp3Application.context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 判断应用程序是否安装
	 */
	public static boolean isInstalled(Context context, String bundleIdentifier) {
		// A null id returns false without querying. An unknown package throws
		// NameNotFoundException, leaving info null, so the result is false.
		if (bundleIdentifier != null) {
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(bundleIdentifier, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (info == null) {
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * A trailing colon selects a one-String-parameter method, e.g. "setTitle:" looks up
	 * setTitle(String), while "refresh" looks up refresh() with no parameters. Only methods
	 * declared on cls itself are found, not inherited ones. A null methodstring throws
	 * NullPointerException, which this method does not catch.
	 */
	public static boolean isrespondsToFucForJS(Class<?> cls, String methodstring){
		
		boolean responds = true;
		  
        try {  
            if( methodstring.endsWith(":")){
            	 methodstring = methodstring.split(":")[0];
            	Method  m = cls.getDeclaredMethod(methodstring, new Class[]{String.class});
            	if( m==null){
            		responds = false;
            	}
            }else{
            	Method  m = cls.getDeclaredMethod(methodstring, new Class[]{});
            	if( m==null){
            		responds = false;
            	}
            }
              
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
            
            responds = false;
        }
        return responds;
	}
	
    /**
     * 根据资源路径创建Bitmap对象
     * 
     * @param pathString
     *            String
     * @return Bitmap
     */
    public static Bitmap getBitmapWithUrl(String pathString) {
    	// Only the part after the last slash is used, e.g. "masks/icon.png" becomes "icon.png".
    	// With no slash the index is -1, so the whole string is kept.
    	int index = pathString.lastIndexOf("/");
		String iconFileName = pathString.substring(index+1);
		// The file name is always looked up under the MAG_MASK_INFO resource type, whatever folder
		// the path named.
		EOnlineResType resType = EOnlineResType.MAG_MASK_INFO;
		return FileManager.getInstance().getOnlineBitmapRes(resType, iconFileName);
    	
    }
	public static boolean isChinaProvince(String province){
		boolean rtnValue = false;
		if( province!=null && province.length()!=0){
			String provincesString = "北京市,天津市,上海市,重庆市,河北省,河南省,云南省,辽宁省,黑龙江省,湖南省,安徽省,新疆维吾尔自治区,江苏省,浙江省,江西省,湖北省,广西壮族自治区,甘肃省,山西省,内蒙古自治区,陕西省,吉林省,福建省,贵州省,广东省,青海省,西藏自治区,四川省宁夏回族自治区,海南省,台湾省,香港特别行政区,澳门特别行政区";
			// This is a substring test against one joined string, so a shortened name that appears
			// inside an entry also returns true.
			if( provincesString.contains(province)){
				rtnValue = true;
			}
		}else{
			rtnValue = false;
		}
		
		return rtnValue;
	}

	//后期修图保存图片事件统计
	public static void postProEditSavePhotoEvent(String name){
		// The same key choice recurs in the post methods below: "Chinese" when the interface is
		// simplified Chinese, otherwise "English".
		String key = "Chinese";
		if(!TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String,String> maps = new HashMap<>();
		maps.put(key,name);
	}
	//主页功能保善图片统计
	public static void postMainFunSavePhotoEvent(String name){
		Log.e("********",name);
        String key = "Chinese";
        if(!TCommUtil.WTIsSimpleChinese()){
            key = "English";
        }
        Map<String,String> maps = new HashMap<>();
        maps.put(key,name);
    }
	
	//保存图片
	public static void postFontLabelSavePhotoEvent(String colorstr, String imagestr
			, String stylestr, String fontstr){
		String value = "Chinese";
		if(!TCommUtil.WTIsSimpleChinese()){
			value = "English";
		}		
		Map<String,String> maps = new HashMap<>();
		maps.put("langurage", value);
		// Each null argument is left out of the map rather than stored as a null value.
		if( colorstr!=null){
			maps.put("textColor", colorstr);
		}
		
		if( imagestr !=null){
			maps.put("textImage", imagestr);
		}
		
		if( stylestr !=null){
			maps.put("textStyle", stylestr);
		}
		
		if( fontstr != null){
			maps.put("textFont", fontstr);
		}
	}
	//文字标签功能点击
	public static void postFontLabelEvent(String title, String value){
		String key = "Chinese";
		if(!TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}		
		Map<String,String> maps = new HashMap<>();
		maps.put(key, value);
		String eventstr = "FontLabel_" + title;
	}
	
	public static void postTieZhiSaveEvent(int resid){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "tz_" + resid);
	}
	public static void postLightSaveEvent(String lightName){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, lightName);
	}
	
	public static void postLightSaveEvent(int lightId){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "Light_" + lightId);
	}
	
	public static void postFilterSaveEvent(String filterName){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, filterName);
	}
	
	public static void postBorderSaveEvent(int borderId){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "border_" + borderId);
	}
	
	public static void postPosterSaveEvent(int PosterId){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "Poster_" + PosterId);
	}
	public static void postZiMuSaveEvent(int zimuId){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "zimu_" + zimuId);
	}
	
	public static void postWiwSaveEvent(int index){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "wiw_" + index);
	}
	
	public static void postFilterHandleBigFaceEvent(boolean isBigFace){
		try {
			Map<String, String> dic = new HashMap<>();
			dic.put("isBigFace", isBigFace?"Yes":"No");
		} catch (Throwable e) {
		}
		
	}
	public static void postCameraFailedEvent(String reason){
		Map<String, String> dic = new HashMap<>();
		dic.put("reason", reason);
	}
	
	public static void postSlimCountSaveEvent(int count){
		String key = "Chinese";
		if(!com.mitetra.comlib.TCommUtil.WTIsSimpleChinese()){
			key = "English";
		}
		Map<String, String> dic = new HashMap<>();
		dic.put(key, "slimcount_" + count);
	}
	
	public static void postMakeUpEvent(String value){
		try {
			Map<String, String> dic = new HashMap<>();
			dic.put(value, value);
		} catch (Throwable e) {
		}
		
	}

	public static void postMakeUpKeyEvent(String key, String value){
		try {
			Map<String, String> dic = new HashMap<>();
			dic.put(key, value);
		} catch (Throwable e) {
		}
		
	}
	
	public static boolean hasMakeUpFunNew(){
		// Reports true until setMakeUpFunOld has written false under the same key, since true is
		// the default for a missing value.
		return SharedPreferencesUtil.getBoolean(convertermp3Application.context, "makeupInbeauty_new", true);
	}

	public static void setMakeUpFunOld(){
		SharedPreferencesUtil.saveBoolean(convertermp3Application.context, "makeupInbeauty_new", false);
	}
	// 读取保存的分钟数
	public static long getLoadSecTime(String name, String key){
		// Returns 0 when the preference file or key has no stored value; loadFullActivityAd treats
		// 0 as "never loaded".
		long loadSecTime = 0;
		SharedPreferences sp;
		// Mode 0 is Context.MODE_PRIVATE.
		sp=convertermp3Application.getInstance().context.getSharedPreferences(name, 0);
		loadSecTime=sp.getLong(key, 0);
		return loadSecTime;
	}
	
	// 保存当前分钟数
	public static void setLoadSecTime(long sec, String name, String key){
		SharedPreferences sp;
		sp=convertermp3Application.getInstance().context.getSharedPreferences(name, 0);
		// commit writes synchronously, so the stored minute is in place before any later
		// getLoadSecTime call on this thread reads it.
		sp.edit().putLong(key, sec).commit();
	}
	
	private static String HISTORY_LOAD_TIME_NAME = "HISTORY_LOAD_TIME_NAME";
	private static String HISTORY_LOAD_TIME_KEY = "HISTORY_LOAD_TIME_KEY";
	public static void loadAdData(){

		FotoNativeAd mFBNativeAd;
		// A new ad object is created on every call; only the loaded info reaches the singleton
		// through onLoaded.
		mFBNativeAd = new FotoNativeAd(convertermp3Application.getInstance().context);
		mFBNativeAd.setAdLisener(new FotoNativeAd.FotoNativeAdLisener(){

			@Override
			public void onLoaded(FotoNativeInfo ad, FotoNativeAd.NativeType adtype) {
				// Success is the only place the timestamp is refreshed, so a failed load leaves
				// the old minute value in place.
				TGlobalVar.instance().setFullFBAdInfo(ad);
	        	//最近一次加载的分钟数
	        	TGlobalVar.setLoadSecTime(System.currentTimeMillis()/1000/60, TGlobalVar.HISTORY_LOAD_TIME_NAME, TGlobalVar.HISTORY_LOAD_TIME_KEY);
				Log.v("FULL_AD_REQUEST", "SUCESS");
			}

			@Override
			public void onFailed(int errcode, FotoNativeAd.NativeType adtype) {
				Log.v("FULL_AD_REQUEST", "FAILURE" + errcode);
			}

			@Override
			public void onClicked(FotoNativeAd.NativeType adtype) {
				Log.v("FULL_AD_CLICK", "onClicked");
	    		// Clicks are passed on as a broadcast with action "ACTION_FULL_AD_CLICK" for any
	    		// registered receiver to react to.
	    		Intent intent = new Intent("ACTION_FULL_AD_CLICK");
	    		convertermp3Application.getInstance().sendBroadcast(intent);
			}
			
		});
		// The id is resolved by name through getAdIdFromIdsMap, so a value registered with
		// addKeyValueToIdsMap takes priority over the BuildConfig field.
		mFBNativeAd.loadAd(instance().getAdIdFromIdsMap("FBID_FULL_AD_ID"), FotoNativeAd.NativeType.FACEBOOK);
		Log.v("FULL_AD_REQUEST", "START");
	}
	
	public void loadFullActivityAd()
	{
		//如果当前全屏广告与上次保存的当前分钟数相差不大，就不重新加载广告
    	 long mSecond = System.currentTimeMillis()/1000/60;
 		 // Both values are whole minutes since the epoch, since setLoadSecTime is given
 		 // currentTimeMillis divided by 1000 and then by 60.
 		 long mLoadSedTime = TGlobalVar.getLoadSecTime(TGlobalVar.HISTORY_LOAD_TIME_NAME, TGlobalVar.HISTORY_LOAD_TIME_KEY);
    	//全屏广告三小时重新加载
    	if(mLoadSedTime==0 || ((mSecond-mLoadSedTime>180)||fullFBAdInfo==null))
    	{
			// The held ad is unregistered and destroyed before the new load, so a view never stays
			// attached to a discarded ad.
			if(fullFBAdInfo!=null)
			{
				fullFBAdInfo.unregisterView();
				fullFBAdInfo.destoryAd();
				fullFBAdInfo = null;
			}
			loadAdData();
    	}
	}
	private FotoNativeInfo fullFBAdInfo =null;
	public FotoNativeInfo getFullFBAdInfo() {
		return fullFBAdInfo;
	}

	public void setFullFBAdInfo(FotoNativeInfo fullFBAdInfo) {
		this.fullFBAdInfo = fullFBAdInfo;
	}

	private long loadSecTime = 0;
	private Map<String, String> adIds = new HashMap<>();
	/**
	 * Recreates the map if it is null; a repeated key overwrites the earlier id.
	 */
	public void addKeyValueToIdsMap(String values_key, String values_value){
		if( adIds == null){
			adIds = new HashMap<>();
		}
		adIds.put(values_key, values_value);
	}
	
	public String getAdIdFromIdsMap(String values_key){
		String returnValue = null;
		if(adIds != null && adIds.size()>0){
			returnValue =  adIds.get(values_key);
		}
		
		// A missing key or an empty string both fall through to reflection, which reads a public
		// static BuildConfig field with the same name as the key.
		if( returnValue == null ||returnValue.length()==0){
			try {
				Field field = BuildConfig.class.getField(values_key);
				returnValue = field.get(null).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return returnValue;
	}
}
