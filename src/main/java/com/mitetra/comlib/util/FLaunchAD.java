/*
 * Keeps one launch advertisement in the "userInfo" SharedPreferences as three entries: an expiry
 * time in seconds, a Base64 JPEG image and the image URL. isLaunchADvalid is the check callers
 * run, and it also maintains the store: it clears the entries once the expiry passes, and if the
 * image is absent it either clears them or restarts the download from the stored URL. The download
 * writes the image later from its own thread, so a fresh ad becomes valid only on a later check.
 * Every setter uses commit, so each write is finished before it returns.
 */
package com.mitetra.comlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FLaunchAD {
	
	static String TAG = "FLanchAD";
	
	//===============================
	public static Boolean isLaunchADvalid(Context context)
	{
		Boolean ret = false;
		
		long valueTime = getLaunchADExpiredTime(context);
		// An expiry of 0 means no ad is set, and it is also the value clearLaunchAD writes.
		if (valueTime == 0)
			return ret;
		
		// 1 过期
		long timeNow = System.currentTimeMillis()/1000;
		long timeold = getLaunchADExpiredTime(context);
		long interval = timeNow - timeold;

		// Times are compared in seconds: with an expiry of 1000 and now at 1005 the interval is 5
		// and the ad is wiped, while an expiry equal to now still counts as live.
		if (interval > 0)
		{
			clearLaunchAD(context);
			return ret;
		}
		
		// 2 有图片
		Bitmap img = getLaunchADImage(context);
		// A missing or undecodable image is not treated as expiry when a URL exists; the download
		// is retried instead, and this call still reports false.
		if (img == null)
		{
			String imgUrl = getLaunchADImageUrl(context);
			if (imgUrl == null)
			{
				clearLaunchAD(context);
			}
			else
			{
				setLaunchADImageWithUrl(context, imgUrl);
			}
			
			return ret;
		}
		
		ret = true;
		return ret;
	}
	
	public static  void clearLaunchAD(Context context) {
		setLaunchADExpiredTime(context, 0);
		setLaunchADImage(context, null);
		setLaunchADImageUrl(context, null);
	}

	public static void setLaunchADExpiredTime(Context context, long expiredTime) {
		SharedPreferences userInfo = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userInfo.edit().putLong("LaunchADExpiredTime", expiredTime).commit();
	}

	public static long getLaunchADExpiredTime(Context context) {
		SharedPreferences share = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		long expiredTime = share.getLong("LaunchADExpiredTime", 0);
		return expiredTime;
	}

	public static void setLaunchADImage(Context context, String imgData) {
		SharedPreferences userInfo = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userInfo.edit().putString("LaunchADImage", imgData).commit();
	}

	public static Bitmap getLaunchADImage(Context context) {
		SharedPreferences share = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String imgData = share.getString("LaunchADImage", "");
		Bitmap bitmap = null;

		// An empty entry gives null, as do bytes BitmapFactory cannot decode; a Base64 decode
		// failure is caught and also ends as null.
		if (imgData == null || imgData.equals(""))
			return bitmap;
		else
		{
			try
			{
				byte[] imgbyte = Base64.decode(imgData.getBytes(), Base64.DEFAULT);
				InputStream inputStream = new ByteArrayInputStream(imgbyte);
				bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap != null)
					return bitmap;
				else
				{
					return bitmap;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Null or empty URLs are ignored. The URL is stored before the network check, so without Wi-Fi
	 * nothing is fetched now but a later isLaunchADvalid call can retry.
	 */
	public static void setLaunchADImageWithUrl(final Context context, final String imgUrl)
	{
		if (imgUrl == null || imgUrl.equals(""))
			return;
			
		setLaunchADImageUrl(context, imgUrl);
		
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Boolean isWifi = wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState();
		if (isWifi)
		{
			// Only a 200 response is decoded; the bitmap is re-encoded as JPEG at quality 100 and
			// Base64, the format getLaunchADImage reads back, and any failure is printed and
			// leaves the stored image unchanged.
			new Thread(new Runnable() {
				public void run() {
					InputStream inputStream = null;
					try
					{
						URL url = new URL(imgUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(8 * 1000);
						conn.setRequestMethod("GET");
						int responseCode = conn.getResponseCode();

						if (responseCode == 200) {
							inputStream = conn.getInputStream();
						}
						if (inputStream == null)
							return;
						else
						{
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							if (bitmap != null)
							{
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
								String img = new String(Base64.encode(os.toByteArray(), Base64.DEFAULT));
								setLaunchADImage(context, img);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}}).start();
			}
	}
	
	public static void setLaunchADImageUrl(Context context, String imgUrl)
	{
		SharedPreferences userInfo = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userInfo.edit().putString("imageUrl", imgUrl).commit();
	}
	
	public static String getLaunchADImageUrl(Context context)
	{
		SharedPreferences share = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String imgUrl = share.getString("imageUrl", "");
		return imgUrl;
	}

	

}
