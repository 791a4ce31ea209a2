/*
 * Plays one audio file through a single lazily created MediaPlayer held by a static instance. Each
 * load resets that player, sets the source, prepares it and applies the stored volume. The
 * prepared listener then seeks to mLeftIndex and starts, so playback always opens at the left
 * bound. For range playback, a daemon Timer posts a message every 100 ms to a Handler, and
 * doUpdatePlayPosition stops the player once it passes mRightIndex. destory() releases the player
 * and timer and drops the instance, so the next getInstance() builds a fresh one.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SamplePlayerManager {
	private static final String TAG = "SamplePlayerManager";
	/**
	 * Created on the first getInstance() call and cleared only by destory(); later calls ignore
	 * their Context argument and return this same object.
	 */
	private static SamplePlayerManager mInstance = null;
	private Context mContext = null;
	/**
	 * Built in the constructor, so it is bound to the Looper of the thread that first calls
	 * getInstance(); the timer thread reaches the player only through this handler.
	 */
	private MusicPlayHandler mHandler = null;
	private Timer mPlayTimer = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Kept apart from the player so every new load can reapply them after reset().
	 */
	private float mLeftVolume = 0.5f;
	private float mRightVolume = 0.5f;
	/**
	 * Range bounds in milliseconds; mLeftIndex is the seek target on prepare and rewind, and
	 * mRightIndex is the stop threshold checked on each tick.
	 */
	private int mLeftIndex;
	private int mRightIndex;
 
	private boolean mIsPaused = false;
	private boolean mIsStoped = false;
 
	public static SamplePlayerManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SamplePlayerManager(context);
		}
		return mInstance;
	}
	
	public MediaPlayer getmMediaPlayer(){
		// Reads through the static instance, so it returns null once destory() has run.
		return mInstance != null?mInstance.mMediaPlayer:null;
	}
	
	/**
	 * The singleton is dropped only when a player exists; otherwise the same instance is returned
	 * by the next getInstance(). A stop() that throws (a player that never started, e.g. after a
	 * failed prepare) is only printed, and the player is released all the same.
	 */
	public static void destory(){
		// When no player was ever created, neither the timer nor the singleton is cleared here.
		if(mInstance != null){
			if(mInstance.mMediaPlayer != null){
				try {
					mInstance.mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mInstance.mMediaPlayer.release();
				mInstance.mMediaPlayer = null;
				
				if(mInstance.mPlayTimer != null) {
					mInstance.mPlayTimer.cancel();
					mInstance.mPlayTimer = null;
				}
				
				mInstance = null;
				
			}
		}  
	}
	
	private SamplePlayerManager(Context context) {
		mContext = context;
		mHandler = new MusicPlayHandler();
	}

	private MediaPlayer getPlayerInstance() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayer;
	}
	
	public void playBackgroundMusic(String path) {
		// The range bounds are not reset, so the start seek uses the last mLeftIndex set (0 on a
		// fresh instance).
		mIsStoped = false;
		mIsPaused = false;
		this.createMediaplayerFromFilePath(path);
	}

	public void playBackgroundMusic(String path,double leftIndex, double rightIndex) {
		// Seconds are converted to milliseconds and truncated, e.g. 12.3456 becomes 12345.
		this.mLeftIndex = (int) (leftIndex * 1000);
		this.mRightIndex = (int) (rightIndex * 1000);
 
		mIsStoped = false;
		mIsPaused = false;
		this.createMediaplayerFromFilePath(path);
		// The timer posts MSG_PLAY_POSITION, which stops the range's playback past mRightIndex.
		if (mPlayTimer == null) {
			mPlayTimer = new Timer(true);
			mPlayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MusicPlayHandler.MSG_PLAY_POSITION);
				}
			}, 100, 100);
		}
	}

	public void setRightIndex(double rightIndex) {
		this.mRightIndex = (int) (rightIndex * 1000);
	}

	public void stopBackgroundMusic() {
		// Only a playing player is stopped, so a paused one stays paused and mIsStoped is left
		// unchanged.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mIsStoped = true;
		}
	}

	public void pauseBackgroundMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Resumes only after pauseBackgroundMusic(); a stopped player would need prepare() first,
		// so start() is not tried here.
		if (mMediaPlayer != null && mIsPaused) {
			mMediaPlayer.start();
			mIsStoped = false;
			mIsPaused = false;
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying():false;
	}
	
	public void rewindBackgroundMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// After stop() the player must be prepared again before it can seek or start, which is
			// why prepare() follows.
			mMediaPlayer.stop();

			try {
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(this.mLeftIndex);
				mMediaPlayer.start();

				mIsStoped = false;
				mIsPaused = false;
			} catch (Exception e) {
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}

	public float getBackgroundVolume() {
		// Returns 0 when no player exists, even though the stored volumes remain and will be
		// applied at the next load.
		return mMediaPlayer != null ? (mLeftVolume + mRightVolume) / 2 : 0.0f;
	}

	public void setBackgroundVolume(float volume) {
		this.mRightVolume = volume;
		this.mLeftVolume = volume;

		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	private void createMediaplayerFromAssets(String path) {
		try {
			// Asset files can sit inside the package file, so the descriptor is passed with its
			// start offset and length rather than alone.
			AssetFileDescriptor assetFileDescritor = mContext.getAssets()
					.openFd(path);
			MediaPlayer mediaPlayer = getPlayerInstance();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
					assetFileDescritor.getStartOffset(),
					assetFileDescritor.getLength());
			initPrepareLisener(mediaPlayer);
			initErrorListener(mediaPlayer);
			

			mediaPlayer.prepare();
			mediaPlayer.setVolume(mLeftVolume, mRightVolume);

		} catch (Exception e) {
			Log.e(TAG, "SamplePlayerManagererror: " + e.getMessage(), e);
		}
	}

	private void createMediaplayerFromFilePath(String path) {
		try {
			File audioFile = new File(path);
			// A missing file is skipped silently: the player is not reset and keeps whatever
			// source it had.
			if (audioFile.exists()) {
				
				FileInputStream fis  = new FileInputStream(new File(path));
				
				MediaPlayer mediaPlayer = getPlayerInstance();
				// reset() returns a reused player to the idle state so setDataSource() is allowed;
				// the listeners are attached before prepare() so onPrepared can start playback.
				mediaPlayer.reset();
				initPrepareLisener(mediaPlayer);
				initErrorListener(mediaPlayer);
				
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					// The player keeps its own copy of the descriptor.
					fis.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.setVolume(mLeftVolume, mRightVolume);
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "SamplePlayerManagererror: " + e.getMessage(), e);
		} catch (Exception e) {
			Log.e(TAG, "SamplePlayerManagererror: " + e.getMessage(), e);
		}
	}

	private void createMediaplayerFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		try {
			MediaPlayer mediaPlayer = getPlayerInstance();
			mediaPlayer.reset();
			initPrepareLisener(mediaPlayer);
			initErrorListener(mediaPlayer);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			// Preparation runs in the background here, and playback starts later from the prepared
			// listener.
			mediaPlayer.prepareAsync();

			mediaPlayer.setVolume(mLeftVolume, mRightVolume);

		} catch (IllegalStateException e) {
			
			getPlayerInstance();
			Log.e(TAG, "SamplePlayerManagererror: " + e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}
	public void seekTo(int pos){
		if(mMediaPlayer != null){
			mMediaPlayer.seekTo(pos);
		}
	}

	private void initPrepareLisener(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							if (mMediaPlayer != null) {
								// Starting only here means every load path begins playback at the
								// left bound.
								mMediaPlayer.seekTo(mLeftIndex);
								mMediaPlayer.start();
							}
						}
					});
		}
	}

	private void initErrorListener(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Resets the shared player and returns true, marking the error as handled.
					mMediaPlayer.reset();
					return true;
				}
			});
		}

	}

	@SuppressLint("HandlerLeak")
	private class MusicPlayHandler extends Handler {
		public static final int MSG_PLAY_POSITION = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_POSITION:
				doUpdatePlayPosition();
				break;
			default:
				break;
			}

		}
	}
	
	
	/**
	 * Runs on the handler's thread every 100 ms; e.g. with a right bound of 30.0 s (30000 ms), a
	 * tick that reads 30050 ms stops playback, so the stop can fall up to about one tick past the
	 * bound.
	 */
	private void doUpdatePlayPosition() {
		if (mMediaPlayer != null) {
			int currentPosition = mMediaPlayer.getCurrentPosition();

			if (currentPosition > mRightIndex) {

				stopBackgroundMusic();
			} else {
				if (!mIsPaused && mIsStoped) {
				}
			}
		}
	}

}
