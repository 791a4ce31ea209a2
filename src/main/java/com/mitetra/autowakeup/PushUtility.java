package com.mitetra.autowakeup;

import android.content.Context;
import android.util.Log;

import com.mitetra.perferences.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.trinea.android.common.util.JSONUtils;

/**
 * Reads the push strategy: a JSON array of entries with "title", "text", "type", "when", "time"
 * ("HH:mm") and optional "id", "icon" (an image file) and "sound" (a URI). The type tells what
 * "when" holds: "date" a day "yyyy-MM-dd" (once), "weekday" a week day name (every week), "days" a
 * number of days counted from the day of the last notice (before any notice, of the first reading).
 */
public class PushUtility {
	static String TAG = "PushUtility";
	static final String TIMESTAMP_TABLE = "LocalPush";
	static final String TIMESTAMP_KEY = "LastNotified";
	private static final long NEVER = Long.MIN_VALUE;

	public static boolean jsonExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * True when the file is a JSON array of at least one entry that holds every needed key.
	 */
	public static boolean validateOnlineJson(String path) {
		try {
			return !parse(new FileInputStream(path)).isEmpty();
		} catch (Exception e) {
			Log.e(TAG, "invalid strategy " + path + ": " + e);
			return false;
		}
	}

	public static NotificationObject getNextLocalNotificationObject(Context ctx, String assetPath) {
		return getNextNotificationObject(getAllNotificationObjects(ctx, assetPath, false));
	}

	/**
	 * The entries of the file (online) or of the asset, each with its minutes to go; entries that
	 * will not come again or cannot be read are left out.
	 */
	public static List<NotificationObject> getAllNotificationObjects(Context ctx, String path, boolean online) {
		List<NotificationObject> objects = new ArrayList<NotificationObject>();
		try {
			String stamp = SharedPreferencesUtil.get(ctx, TIMESTAMP_TABLE, TIMESTAMP_KEY);
			if (stamp == null) {
				stamp = now();
				SharedPreferencesUtil.save(ctx, TIMESTAMP_TABLE, TIMESTAMP_KEY, stamp);
			}
			for (NotificationObject obj : parse(online ? new FileInputStream(path) : ctx.getAssets().open(path))) {
				try {
					obj.mMinuteToNotify = minutesToNotify(obj, stamp);
				} catch (Exception e) {
					obj.mMinuteToNotify = NEVER;
				}
				if (obj.mMinuteToNotify != NEVER) {
					objects.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read strategy " + path + ": " + e);
		}
		return objects;
	}

	/**
	 * The entry due first, or null for an empty list.
	 */
	public static NotificationObject getNextNotificationObject(List<NotificationObject> list) {
		NotificationObject next = null;
		for (NotificationObject obj : list) {
			if (next == null || obj.mMinuteToNotify < next.mMinuteToNotify) {
				next = obj;
			}
		}
		return next;
	}

	public static void updateTimestampAfterNotified(Context ctx) {
		SharedPreferencesUtil.save(ctx, TIMESTAMP_TABLE, TIMESTAMP_KEY, now());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static long minutesToNotify(NotificationObject obj, String stamp) {
		if ("date".equals(obj.mType)) {
			// -1 is a day gone by.
			long minutes = TimeStampUtil.getMinutesFromNow(obj.mWhen, obj.mTime);
			return minutes < 0 ? NEVER : minutes;
		} else if ("weekday".equals(obj.mType)) {
			int at = TimeStampUtil.getMinutesFromBeginingOfWeek(TimeStampUtil.getWeekDayFromString(obj.mWhen) - 1, obj.mTime);
			int minutes = at - TimeStampUtil.getMinutesFromBeginingOfWeekUntilNow();
			return at < 0 ? NEVER : (minutes < 0 ? minutes + 7 * 24 * 60 : minutes);
		} else if ("days".equals(obj.mType)) {
			// Below 0 when overdue: it is posted at once.
			TimeStampUtil ts = new TimeStampUtil();
			ts.parseTime(stamp);
			return ts.minutesToTime(Integer.valueOf(obj.mWhen), obj.mTime) - new TimeStampUtil().minutesFromTimeToNow(stamp);
		}
		return NEVER;
	}

	private static List<NotificationObject> parse(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		JSONArray array = new JSONArray(bytes.toString("UTF-8"));
		List<NotificationObject> objects = new ArrayList<NotificationObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			NotificationObject obj = new NotificationObject();
			obj.mId = JSONUtils.getInt(json, "id", i);
			obj.mTitle = json.getString("title");
			obj.mText = json.getString("text");
			obj.mType = json.getString("type");
			obj.mWhen = json.getString("when");
			obj.mTime = json.getString("time");
			obj.mIcon = JSONUtils.getString(json, "icon", null);
			obj.mSound = JSONUtils.getString(json, "sound", null);
			objects.add(obj);
		}
		return objects;
	}
}
