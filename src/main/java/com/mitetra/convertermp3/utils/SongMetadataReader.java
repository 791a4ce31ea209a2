/*
 * Scans MediaStore audio tables on a background AsyncTask and turns each row whose duration is in
 * range into a BTMusicModel. A caller registers a ReadLocalMusic listener through
 * readLocalMusicListener, which starts the scan. readLocalMusic is called on the worker thread for
 * each match, and readLocalMusicEnd is called on the main thread when the scan finishes. The
 * constructors choose which tables are queried and the minimum duration.
 */
package com.mitetra.convertermp3.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.mitetra.convertermp3.music.BTMusicModel;

import java.util.ArrayList;

public class SongMetadataReader {
	public Uri GENRES_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

	public Activity mActivity = null;
	public int minTime = 0;

	public String mFilename = "";
	public String mTitle = "";
	public String mArtist = "";
	public String mAlbum = "";
	public String mDisName = "";
	public int id;
	private Cursor cursor;
	private ReadLocalMusic rlm;
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/musiclist");
	private static Bitmap mCachedBit = null;
	private ArrayList<Uri> sqlArr = null;

	/**
	 * Leaves mActivity and sqlArr null, so a scan started from here fails at once inside the outer
	 * catch and only readLocalMusicEnd is delivered.
	 */
	public SongMetadataReader() {
	}

	public SongMetadataReader(Activity act) {
		mActivity = act;
		minTime = 60*1000;
		sqlArr = new ArrayList<Uri>();
		sqlArr.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Queries internal storage, then external; needVideo drops the one-minute minimum to 0.
	 */
	public SongMetadataReader(Activity act, boolean needVideo) {
		mActivity = act;
		sqlArr = new ArrayList<Uri>();
		sqlArr.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
		sqlArr.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		if(needVideo){
			minTime = 0;
		}else{
			minTime = 60*1000;
		}

	}



	ReadLocalMusicTask task;
	/**
	 * The task is created and started only once per instance; later calls just replace the
	 * listener that the running task reports to.
	 */
	public void readLocalMusicListener(ReadLocalMusic rlm){
		this.rlm = rlm;
		if(task == null){
			task = new ReadLocalMusicTask();
			// THREAD_POOL_EXECUTOR lets the scan run in parallel with other AsyncTasks instead of
			// queuing behind them.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	class ReadLocalMusicTask extends AsyncTask<Void, Void, Void>{
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				for (int i = 0; i < sqlArr.size(); i++) {
					Cursor cursor = mActivity.getContentResolver().query(sqlArr.get(i), null, null, null, "title_key");
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							try {

								int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

								// only tracks between minTime and ten minutes are reported
								if (duration >= minTime && duration <= 600000) {
									// For example, a 45000 ms track is skipped when minTime is
									// 60000 but kept when it is 0, and a track of exactly 600000
									// ms still passes.
									BTMusicModel mInfo = new BTMusicModel();
									mInfo.length = duration;
									mInfo.musicId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
									mInfo.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
									mInfo.singerName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
									mInfo.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
									mInfo.musicUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
									String fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
									// A null SIZE column is stored as 0 rather than parsed.
									if (fileSize != null) {
										mInfo.size = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
									} else {
										mInfo.size = (long) 0;
									}

									mInfo.isRing = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
									mInfo.isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM));
									mInfo.isNotification = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION));
									mInfo.albumId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
									
									
									if(rlm != null){
										rlm.readLocalMusic(mInfo);
									}
								}
								// Advancing in both the normal path and the catch path keeps one
								// bad row from stalling the loop.
								cursor.moveToNext();
							} catch (Exception e) {
								e.printStackTrace();
								cursor.moveToNext();
							}
						}
						cursor.close();
					} else if (cursor != null) {
						cursor.close();
					}
				}
			} catch (Exception e) {
				// An exception outside a row, such as a failed query, ends the scan for all
				// remaining tables.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(rlm != null){
				// After stopTask cancels the task, AsyncTask skips onPostExecute, so
				// readLocalMusicEnd is not called.
				rlm.readLocalMusicEnd();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	public interface ReadLocalMusic{
		
		
		void readLocalMusic(BTMusicModel music);
		void readLocalMusicEnd();
	}
	
	public void stopTask(){
		if(task != null){
			task.cancel(true);
		}
	}


	private Uri makeGenreUri(String g) {
		String CONTENTDIR = "members";
		// For genre g this builds GENRES_URI + "/" + g + "/members".
		return Uri.parse(GENRES_URI.toString() + "/" + g + "/" + CONTENTDIR);
	}

	private String getStringFromColumn(Cursor cursor, String columnName) {
		String string = null;

		int index = cursor.getColumnIndexOrThrow(columnName);
		string = cursor.getString(index);

		// An empty string is returned as null, so callers only need to test for null.
		if ((string != null) && (string.length() <= 0)) {
			string = null;
		}

		return string;
	}

	private int getIntegerFromColumn(Cursor cursor, String columnName) {
		int integer = -1;

		int index = cursor.getColumnIndexOrThrow(columnName);
		// getInt's primitive result is boxed here, so integerObject is never null and the column
		// value is returned as is.
		Integer integerObject = cursor.getInt(index);

		if (integerObject != null) {
			integer = integerObject.intValue();
		}

		return integer;
	}

}
