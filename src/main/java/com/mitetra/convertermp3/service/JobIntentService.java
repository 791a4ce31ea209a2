/*
 * Starts an FFmpeg crop job for each convert request and reports its progress through broadcasts
 * and a status-bar notification. startActionConvert packs a parameter map into an intent.
 * onHandleIntent reads the paths, time range, bitrate string and model from it, and
 * handleActionConvert builds an FFmpegCropJob with this service as its listener. Progress
 * callbacks broadcast "notification_progress" and post the percentage to a handler that redraws
 * notification 10. ChangeStatusReceiver can mark the job as stopped, and doffmpegJobEnd then
 * either discards the output or records it through MusicListManager.
 */
package com.mitetra.convertermp3.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mitetra.convertermp3.activity.SplashScreenActivity;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.instaFFmpeg.FFmpegCropJob;
import com.mitetra.convertermp3.instaFFmpeg.TransCodingProcessRunnable;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.music.MusicListManager;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class JobIntentService extends IntentService implements TransCodingProcessRunnable.FFmpegProgressListener {
	/**
	 * onHandleIntent ignores intents carrying any other action.
	 */
	private static final String ACTION_CONVERT = "com.video.mp3.converterjobservice";

	private static int jobID = 0;

	/**
	 * Created in onCreate on the main looper. volatile so the thread running the job's callbacks
	 * sees the assigned handler.
	 */
	private volatile Handler mServiceHandler;

	private BTMusicModel model = null;

	private NotificationManager notificationManager = null;

	private NotificationCompat.Builder notificationBuilder;

	private FFmpegCropJob job = null;

	private String videoPath;
	private String savePath;
	private String kbsTypeString;
	private String title;
	private ChangeStatusReceiver stopProgressReceiver = null;

	/**
	 * isBackStop is set only by the receiver and decides whether doffmpegJobEnd discards the
	 * output. isBackgroundCrop holds the last "isBgCrop" value and is echoed in progress
	 * broadcasts.
	 */
	private boolean isBackStop = false;
	private boolean isBackgroundCrop = false;

	public JobIntentService() {
		super("JobIntentService");
	}

	/**
	 * Every key must be a String and every value Serializable, or the casts throw
	 * ClassCastException. onHandleIntent reads src_time, dst_time, video_path, save_path,
	 * kbs_string and save_data.
	 */
	public static void startActionConvert(Context context, HashMap paramMap) {
		Intent intent = new Intent(context, JobIntentService.class);
		intent.setAction(ACTION_CONVERT);
		for (Object key : paramMap.keySet()) {
			intent.putExtra((String) key, (Serializable) paramMap.get(key));
		}
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Registered once per service instance and unregistered in onDestroy.
		if (stopProgressReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("videocutActivity_jobservice");
			stopProgressReceiver = new ChangeStatusReceiver();
			registerReceiver(stopProgressReceiver, intentFilter);

		}

		// "100" shows the completion notification. Any other text is parsed as an integer, which
		// holds because updateProgress only posts String.valueOf(int).
		mServiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String msgString = (String) msg.obj;
				if (msgString.equals("100")) {
					sendNotification(
							JobIntentService.this.getString(R.string.conver_msg), title);
				} else {
					sendProgressNotification(Integer.valueOf(msgString), title);
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CONVERT.equals(action)) {
				// Both times default to 0 when the extra is absent.
				long srcTime = intent.getLongExtra("src_time", 0);
				long dstTime = intent.getLongExtra("dst_time", 0);
				videoPath = intent.getStringExtra("video_path");
				savePath = intent.getStringExtra("save_path");
				kbsTypeString = intent.getStringExtra("kbs_string");
				model = (BTMusicModel) intent.getSerializableExtra("save_data");

				File saveFile = new File(savePath);
				// A save path ending in "song.mp3" gives the title "song.mp3", used on every
				// notification for this job.
				title = saveFile.getName();
				// Fields persist between queued intents, so the flags are reset for each new job.
				isBackStop = false;
				isBackgroundCrop = false;
				initNotification();
				handleActionConvert(srcTime, dstTime, videoPath, savePath,
						kbsTypeString);
			}
		}
	}

	private void handleActionConvert(long srcTime, long dstTime,
			String videoPath, String savePath, String kbsTypeString) {
		File file = new File(savePath);
		// Deleting old output first means saveDataFile's size check measures only what this job
		// writes.
		if (file.exists()) {
			file.delete();
		}
		// kbs_string must have at least 4 characters, or substring throws. A 7-character string
		// keeps its first 4.
		String kbsString = kbsTypeString.substring(0, 4);
		// Passing this as the listener routes the job's progress and end callbacks to
		// doUpdateProgress and doffmpegJobEnd.
		job = new FFmpegCropJob(convertermp3Application.installFfmpeg(),
				videoPath, savePath, srcTime, dstTime, 0, 0, kbsString, "",
				this);
		job.doCropJob();
	}

	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Uses id 10, like the progress notification, so it replaces the progress bar. Tapping opens
	 * MusicListActivity, and the notification then cancels itself.
	 */
	private void sendNotification(String message, String title) {
		Intent i = new Intent(this, MusicListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				i, PendingIntent.FLAG_ONE_SHOT);

		notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notify_icon_small)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.iconapp)).setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setContentIntent(resultPendingIntent);
		notificationManager.notify(10, notificationBuilder.build());
	}

	/**
	 * Determinate bar with a maximum of 100. Tapping it launches SplashScreenActivity as a
	 * launcher entry.
	 */
	private void sendProgressNotification(int progress, String title) {

		Intent i = new Intent(this, SplashScreenActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				i, PendingIntent.FLAG_ONE_SHOT);

		notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notify_icon_small)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.iconapp))
				.setContentTitle(title)
				.setProgress(100, progress, false)
				.setContentIntent(resultPendingIntent);
		notificationManager.notify(10, notificationBuilder.build());
	}

	/**
	 * Listeners are told through the broadcast first. The notification is then updated on the
	 * handler's thread, or directly if no handler exists.
	 */
	private void updateProgress(int progress) {
		Intent intent = new Intent();
		intent.putExtra("progress", progress);
		intent.putExtra("isBgCrop", isBackgroundCrop);
		intent.setAction("notification_progress");
		sendBroadcast(intent);
		Message message = new Message();
		message.obj = String.valueOf(progress);
		if (mServiceHandler != null) {
			mServiceHandler.sendMessage(message);
		} else {
			sendProgressNotification(progress, title);
		}
	}

	@Override
	public void doUpdateProgress(double progress) {
		// Expects a fraction, which the cast truncates: 0.456 becomes 45. A value of 1.0 becomes
		// 100, and the handler then shows the completion text instead of a bar.
		int progressInt = (int) (progress * 100);
		updateProgress(progressInt);
	}

	@Override
	public void doffmpegJobEnd() {
		isBackgroundCrop = false;
		// Stopped job: the notification is removed, the partial output deleted, and a stop
		// broadcast sent.
		if (isBackStop) {
			if (notificationManager != null) {
				notificationManager.cancel(10);
			}
			File f = new File(savePath);
			if (f.exists()) {
				f.delete();
			}
			convertermp3Application.getInstance().isFfmpegJobEnd = false;
			sendStopMessage();
		} else {
			// Finished job: the broadcast carries isFinishedJob plus isFailed from saveDataFile.
			// The completion notification appears only on success.
			convertermp3Application.getInstance().isFfmpegJobEnd = true;
			Intent intent = new Intent();
			boolean isSaved = saveDataFile();
			if (isSaved) {
				sendNotification(getString(R.string.conver_msg), title);
				intent.putExtra("isFailed", false);
			} else {
				intent.putExtra("isFailed", true);
			}
			intent.putExtra("isFinishedJob", true);
			intent.setAction("notification_progress");
			sendBroadcast(intent);
		}

		Log.d("JobIntenService", "FFmpeg: crop video end");
	}

	private void sendStopMessage() {
		Intent intent = new Intent();
		intent.putExtra("isBgCrop", false);
		intent.putExtra("isStopJob", true);
		intent.setAction("notification_progress");
		sendBroadcast(intent);
	}

	/**
	 * Succeeds only when the output exists with a positive length and a model arrived with the
	 * intent. An empty output file is deleted. The size is stored on the model before
	 * MusicListManager records it and writes its data file.
	 */
	private boolean saveDataFile() {
		boolean isSuccess = false;
		long fileSize = 0;
		File df = new File(savePath);
		if (df.exists()) {
			fileSize = df.length();
		}

		if (fileSize <= 0) {
			df.delete();
		} else {
			if (model != null) {
				model.size = fileSize;
				MusicListManager.instance().didTemplateInfoDownloadFinished(model);
				MusicListManager.instance().saveTemplateStylesToDataFile();
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	private void stopJob() {
		if (job != null) {
			job.stopRunnable();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (stopProgressReceiver != null) {
			unregisterReceiver(stopProgressReceiver);
		}
	}

	/**
	 * A broadcast with "isBgCrop" true lets the job continue in the background. A false or missing
	 * value marks the job stopped and stops it.
	 */
	public class ChangeStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isBackgroundCrop = intent.getBooleanExtra("isBgCrop", false);
			if (!isBackgroundCrop) {
				isBackStop = true;
				stopJob();
			}
		}

	}
}
