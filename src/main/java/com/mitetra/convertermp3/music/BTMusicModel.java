/*
 * Carries one song's metadata and file locations as public fields, along with int flags for ring,
 * notification, alarm and music use. Every instance starts with empty strings and zeros, whether
 * it comes from the no-argument constructor or from initWithDict. initWithDict copies known keys
 * of a JSON object and returns null for a null object. The dialogs and the list adapter in this
 * package read and edit these fields directly.
 */
package com.mitetra.convertermp3.music;

import android.graphics.Bitmap;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BTMusicModel implements Serializable {
	/**
	 * Java serialization accepts a stored instance only when this value matches the one in the
	 * class.
	 */
	private static final long serialVersionUID = -1696895802769969134L;

	public String musicId = "";
	public String albumGenre = "";
	public String songName = "";
	public String singerName = "";
	public String albumName = "";
	public String albumId = "";

	public String iconUrl = "";
	public String musicUrl = "";
	public String zipUrl = "";
	public String dataSource = "";
	public String supplier = "";
	public String year = "";
	public int length = 0;
	public long size = 0;
	public String mimeType = "";
	// A picture in memory only: Gson (the stored list) and Java serialization leave it out.
	public transient Bitmap bitmap;
	public boolean isPlay = false;
	public int themeType;
	public int isRing = 0;
	public int isNotification = 0;
	public int isAlarm = 0;
	public int isMusic = 0;

	public BTMusicModel(){
		
	}

	/**
	 * Each key absent from the object leaves the field's default, "" or 0. Some keys differ from
	 * the field names: "id" fills musicId and "uploader" fills supplier. albumName and albumId are
	 * never read from the JSON, so they stay empty here.
	 */
	private BTMusicModel(JSONObject dict) {
		if (dict != null) {
			this.musicId = JSONUtils.getString(dict, "id", "");
			this.iconUrl = JSONUtils.getString(dict, "icon", "");
			this.musicUrl = JSONUtils.getString(dict, "url", "");
			this.songName = JSONUtils.getString(dict, "title", "");
			this.singerName = JSONUtils.getString(dict, "singer", "");
			this.albumGenre = JSONUtils.getString(dict, "genre", "");
			this.zipUrl = JSONUtils.getString(dict, "zipUrl", "");
			this.dataSource = JSONUtils.getString(dict, "dataSource", "");
			this.supplier = JSONUtils.getString(dict, "uploader", "");
			this.year = JSONUtils.getString(dict, "year", "");
			this.themeType = JSONUtils.getInt(dict, "themeType", 0);
			this.length =  JSONUtils.getInt(dict, "length", 0);
			this.size = JSONUtils.getLong(dict, "size", 0);
			this.mimeType = JSONUtils.getString(dict, "mimeType", "");
			this.isRing = JSONUtils.getInt(dict, "isRing", 0);
			this.isNotification = JSONUtils.getInt(dict, "isNotification", 0);
			this.isAlarm = JSONUtils.getInt(dict, "isAlarm", 0);
			this.isMusic = JSONUtils.getInt(dict, "isMusic", 0);
		}
	}

	public static BTMusicModel initWithDict(JSONObject dict) {
		if (dict != null) {
			return new BTMusicModel(dict);
		} else {
			return null;
		}
	}
}
