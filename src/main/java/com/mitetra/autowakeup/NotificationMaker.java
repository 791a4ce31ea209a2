/*
 * Builds and posts a status-bar notification that opens HomeActivity with a "LocalPush" extra.
 * generateNotification picks the large icon: the app icon resource when icon is null, otherwise a
 * bitmap decoded from that file path. It turns the optional sound string into a Uri, then on API
 * 16 and above hands construction to getNewVersionNotification. Each notification is posted under
 * id 0 after cancelling the previous one, so a new one replaces the old. Any exception is logged
 * and swallowed.
 */
package com.mitetra.autowakeup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.mitetra.convertermp3.activity.HomeActivity;
import com.mitetra.video.converter.mp3.R;

public class NotificationMaker {
	private Context mContext = null;

	public NotificationMaker(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when the file cannot be decoded or decoding throws, so the large icon may end
	 * up null.
	 */
	public static Bitmap getBitmapByFilePath(String filePath) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
		}
		return bitmap;
	}

	String TAG = "NotificationMaker";
	
	@SuppressWarnings("deprecation")
	public void generateNotification(String icon, String title, String content, String sound) {
		try {
			Bitmap bitmap = null;
			
			if (icon == null) {
				Drawable d  = mContext.getResources().getDrawable(R.drawable.iconapp);
				BitmapDrawable bd=(BitmapDrawable) d;
				bitmap = bd.getBitmap();
			}else {
				bitmap = getBitmapByFilePath(icon);
			}

			NotificationManager myNM = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(mContext, HomeActivity.class);
			notificationIntent.putExtra("LocalPush", true);
			// SINGLE_TOP with CLEAR_TOP reuses an existing HomeActivity instead of stacking a new
			// copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request
			// code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String notificationTitle = title;
			int notificationIcon = R.drawable.notify_icon_small;
			
			Uri soundUri = null;
			if (sound != null) {
				soundUri = Uri.parse(sound);
			}

			Notification notification = null;
			if (Build.VERSION.SDK_INT >= 16) {
				notification = getNewVersionNotification(mContext, contentIntent, notificationTitle, content, notificationIcon, 
						bitmap, soundUri);
			}

			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The default sound is added only when no custom sound Uri was given, so a custom
			// sound is never doubled.
			if (soundUri == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}			
			myNM.cancel(0);
			myNM.notify(0, notification);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	
	@TargetApi(16)
	@SuppressLint("NewApi")
	protected static Notification getNewVersionNotification(Context context, PendingIntent contentIntent, 
			String title, String content, int resId, Bitmap largeIcon, Uri soundUri) {
		Notification notification = null;
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(content).setContentIntent(contentIntent)
					.setSmallIcon(resId).setLargeIcon(largeIcon);
			// setSound is called only when a sound Uri was parsed.
			if (soundUri == null) {
				notification = builder.build();
			} else {
				notification = builder.setSound(soundUri).build();
			}			
		return notification;
	}
}
