/*
 * Hands out one lazily created AsyncHttpClient shared across calls. On every getClient call it
 * stamps the client with headers describing the OS, app and device, taken from the application
 * context.
 */
package com.mitetra.convertermp3.utils;

import android.content.Context;

import com.mitetra.appInfo.FDeviceInfos;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.loopj.android.http.AsyncHttpClient;

public class ReadNetClient {
	private final static String TAG = "ReadNetClient";
	private static AsyncHttpClient client = null;

	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		// This runs on every call, not only at creation, so the headers follow current device
		// values.
		addCommonHeader(client);
		return client;
	}

	/**
	 * 普通协议号, 增加Header
	 */
	public static void addNoramlHeader(AsyncHttpClient client) {
		if (client != null) {
			client.addHeader("client", "android");
		}
	}

	/**
	 * 加密协议号, 增加Header
	 */
	public static void addSecretHeader(AsyncHttpClient client) {
		if (client != null) {
			// Sets only "os", the same value that addCommonHeader already applies.
			client.addHeader("os", "android");
		}
	}

	public static void addCommonHeader(AsyncHttpClient client) {
		if (client != null) {
			// Reads convertermp3Application.context, so the application must have set it before
			// the first request.
			Context context = convertermp3Application.context;
			client.addHeader("os", "android");
			client.addHeader("osver", TCommUtil.getSystemVersion());
			client.addHeader("appid", FDeviceInfos.getAppID(context));
			client.addHeader("ver", FDeviceInfos.getAppVer(context));
		  	client.addHeader("countrycode", FDeviceInfos.getCountryCode());
		  	client.addHeader("langcode", FDeviceInfos.getLangCode());
		  	client.addHeader("prelang", FDeviceInfos.getPrelang());
		  	client.addHeader("aduuid", FDeviceInfos.getAduuid(context));
		  	client.addHeader("deviceName", FDeviceInfos.getDeviceName());

		}
	}
}
