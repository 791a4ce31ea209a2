/*
 * Runs a background thread that keeps choosing the next scheduled notification and either waits or
 * shows it, for as long as isInService stays true. Each pass first tries the online strategy JSON
 * in the app's external files directory. If that file is missing or fails validation, it falls
 * back to the bundled local JSON. The chosen object's mMinuteToNotify sets the pause before the
 * next pass, and when it reaches zero the notification is shown through NotificationMaker and the
 * stored timestamp is updated.
 */
package com.mitetra.autowakeup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitetra.convertermp3.application.convertermp3Application;

import java.io.File;

public class BGService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
		// The flag must be set before the thread starts, or the loop's first check would end it at
		// once; onDestroy clears it to stop the loop.
		isInService = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isInService) {
					try {
						// Exceptions are swallowed so that one bad pass does not end the loop.
						generateNotificationIfNeeded();
					} catch (Exception e) {
					}
					
				}

			}
		}).start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service and redeliver the last intent if the process is
        // killed.
        return START_REDELIVER_INTENT;
    }
    
	@Override
	public void onDestroy() {
		// Restart the service so the notification loop keeps running
		Intent inten = new Intent(this, BGService.class);
		startService(inten);
		super.onDestroy();
		isInService = false;

	}

	private String localStrategyJsonPath()
	{
		return "localpush/localPush.json";
	}
	
	private String onlineStrategyJsonPath()
	{
		String filePath = null ;
		File cacheDir = getExternalFilesDir(null);
		// The result stays null when external storage is unavailable, and that null is then handed
		// to PushUtility.jsonExist.
		if (cacheDir != null && cacheDir.exists()) {
			filePath = cacheDir.getAbsolutePath() + "/" + "online_strategy.json";
		}			
		
		return filePath;
	}
	
	boolean isInService = false;

	private void sleep(int Minutes)
	{
		try {
			// Converts minutes to milliseconds, so sleep(10) waits 600000 ms; an interruption just
			// ends the wait early.
			Thread.sleep(60000 * Minutes);
		} catch (Exception e) {
		}
	}
	
	private void generateNotificationIfNeeded()
	{
		NotificationObject obj = null;
		String push_strategy_path;
		boolean useOnlineStrategy = false;
		push_strategy_path = onlineStrategyJsonPath();
		if (!PushUtility.jsonExist(push_strategy_path) || !PushUtility.validateOnlineJson(push_strategy_path))
		{
			push_strategy_path = localStrategyJsonPath();
			obj = PushUtility.getNextLocalNotificationObject(
					convertermp3Application.context, push_strategy_path);
		}
		else
		{
			useOnlineStrategy = true;
			obj = PushUtility.getNextNotificationObject(
					PushUtility.getAllNotificationObjects(convertermp3Application.context, push_strategy_path, useOnlineStrategy));
		}
		
		if (obj != null) {
			long minuteToGo = obj.mMinuteToNotify;
			// For example, 25 minutes left gives a 10-minute sleep, 5 gives a 1-minute sleep, and
			// 0 or less shows the notification now.
			if (minuteToGo > 10) {
				sleep(10);
			} else if (minuteToGo >= 1) {
				sleep(1);
			} else {
				NotificationMaker nm = new NotificationMaker(
						convertermp3Application.context);
				nm.generateNotification(obj.mIcon, obj.mTitle,
						obj.mText, obj.mSound);
				PushUtility.updateTimestampAfterNotified(convertermp3Application.context);
				sleep(10);
			}
		} else {
			sleep(10);
		}
	}
}
