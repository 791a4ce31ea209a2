/*
 * Stores one boolean flag, whether a five-star rating was given, in a private preferences store,
 * with static methods to set, clear and read it.
 */
package com.calmedex.activity;

import android.content.SharedPreferences;

import com.mitetra.convertermp3.application.convertermp3Application;

public class SysConfig {
	public static final String CONFIG_PREFS_FIVESTARRATE = "five_star_rate";
	
	public static final String CONFIG_PREFS_NAME = "config";
	/**
	 * Built when the class first loads, so the application context must already be set by then.
	 */
	public static SharedPreferences preferences = convertermp3Application.context
			.getSharedPreferences(CONFIG_PREFS_NAME, android.content.Context.MODE_PRIVATE);

	public static void resetfivestarrate() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(CONFIG_PREFS_FIVESTARRATE, false);
		editor.apply();
	}

	public static void givefivestarrate() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(CONFIG_PREFS_FIVESTARRATE, true);
		editor.apply();
	}

	public static boolean isfivestarrated() {
		// Returns false until either setter has run.
		return preferences.getBoolean(CONFIG_PREFS_FIVESTARRATE, false);
	}

	
}
