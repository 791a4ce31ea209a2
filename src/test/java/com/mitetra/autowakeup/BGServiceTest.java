/*
 * Robolectric tests of the local push flow. A strategy JSON file in the app's external files
 * folder lists entries, each with a title, text, type, a when value and an HH:mm time. PushUtility
 * validates that file, falls back to the bundled asset, turns each entry into minutes until it
 * next fires and picks the soonest. BGService, started through the splash screen, posts a due
 * entry as a notification that opens HomeActivity. The helpers build entries from a Calendar, so
 * every time is relative to the current minute.
 */
package com.mitetra.autowakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mitetra.convertermp3.activity.HomeActivity;
import com.mitetra.convertermp3.activity.SplashScreenActivity;
import com.mitetra.perferences.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Local push: the launcher starts BGService, which posts the strategy entry that is due; then the
 * rules PushUtility answers it with.
 */
@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The online strategy file that every test writes; PushUtility reads it by this path.
     */
    private final String online = new File(app.getExternalFilesDir(null), "online_strategy.json").getPath();

    @Test
    public void launcherStartsServiceThatPostsTheDueEntry() throws Exception {
        Calendar now = now(0);
        // A date entry stamped with today's date and the current minute, so it is due at once.
        write(online, "[" + entry("date", "yyyy-MM-dd", now, "Due now") + "]");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen only requests the service; Robolectric records that intent, and the
        // test creates and starts the service from it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BGService.class.getName(), start.getComponent().getClassName());
        ServiceController<BGService> service = Robolectric.buildService(BGService.class, start).create().startCommand(0, 1);

        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notice may arrive after some delay, so the test polls for up to 200 × 50 ms = 10 s
        // before reading it.
        for (int i = 0; i < 200 && notices.size() == 0; i++) {
            Thread.sleep(50);
        }
        service.destroy();
        Notification notice = notices.getNotification(0);
        assertEquals("Due now", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text of Due now", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void invalidOnlineFileFallsBackToTheBundledOne() throws Exception {
        // jsonExist only checks that the file is there; validateOnlineJson also checks its content
        // and fails both on bad syntax and on an entry that lacks its time field.
        assertFalse(PushUtility.jsonExist(online));
        write(online, "{not json");
        assertTrue(PushUtility.jsonExist(online));
        assertFalse(PushUtility.validateOnlineJson(online));
        write(online, "[{\"title\": \"no time\", \"text\": \"t\", \"type\": \"date\", \"when\": \"2030-01-01\"}]");
        assertFalse(PushUtility.validateOnlineJson(online));

        // With the online file invalid, the bundled asset still yields an entry with a positive
        // wait and a non-empty title.
        NotificationObject bundled = PushUtility.getNextLocalNotificationObject(app, "localpush/localPush.json");
        assertNotNull(bundled);
        assertTrue(bundled.mMinuteToNotify > 0);
        assertFalse(bundled.mTitle.isEmpty());
    }

    @Test
    public void nextEntryIsTheSoonestToCome() throws Exception {
        // Four entries: a date one day gone, a weekday whose minute passed 30 minutes ago, a
        // weekday 90 minutes ahead, and an unknown type.
        write(online, "[" + entry("date", "yyyy-MM-dd", now(-24 * 60), "Gone by")
                + "," + entry("weekday", "EEEE", now(-30), "Next week")
                + "," + entry("weekday", "EEEE", now(90), "In 90 minutes")
                + "," + entry("yearly", "yyyy-MM-dd", now(10), "Unknown type") + "]");
        assertTrue(PushUtility.validateOnlineJson(online));

        List<NotificationObject> all = PushUtility.getAllNotificationObjects(app, online, true);
        // The past date and the unknown type are dropped, and the passed weekday rolls to the same
        // day next week: 7*24*60 - 30 = 10050 minutes. The list keeps file order, so
        // getNextNotificationObject must pick the smallest wait, 90.
        assertEquals(2, all.size());
        assertEquals(7 * 24 * 60 - 30, all.get(0).mMinuteToNotify);
        NotificationObject next = PushUtility.getNextNotificationObject(all);
        assertEquals("In 90 minutes", next.mTitle);
        assertEquals(90, next.mMinuteToNotify);
    }

    @Test
    public void daysAreCountedFromTheTimestampKeptAfterANotice() throws Exception {
        Calendar now = now(0);
        Calendar threeDaysAgo = now(-3 * 24 * 60);
        // The kept timestamp is set to three days ago, in the format PushUtility stores it.
        SharedPreferencesUtil.save(app, PushUtility.TIMESTAMP_TABLE, PushUtility.TIMESTAMP_KEY,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(threeDaysAgo.getTime()));
        write(online, "[{\"title\": \"Every 2 days\", \"text\": \"t\", \"type\": \"days\", \"when\": \"2\", \"time\": \""
                + new SimpleDateFormat("HH:mm", Locale.US).format(now.getTime()) + "\"}]");
        // Every 2 days counted from a timestamp 3 days back at the same time of day was due one
        // day ago, so the wait is -1440; the delta of 1 absorbs a minute tick.
        assertEquals(-24 * 60, PushUtility.getAllNotificationObjects(app, online, true).get(0).mMinuteToNotify, 1);

        // After a notice the timestamp becomes now, so the next firing is two days ahead, 2880
        // minutes.
        PushUtility.updateTimestampAfterNotified(app);
        assertEquals(2 * 24 * 60, PushUtility.getAllNotificationObjects(app, online, true).get(0).mMinuteToNotify, 1);
    }

    /** Now plus minutes, taken away from a minute's end so the code under test reads the same minute. */
    private static Calendar now(int minutes) throws InterruptedException {
        // Polls every 200 ms, so it waits at most about 5 s.
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(200);
        }
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    private static String entry(String type, String whenFormat, Calendar at, String title) {
        // The JSON is built by concatenation, so titles must not hold quotes or backslashes; the
        // text is always "Text of " plus the title, which the notice test checks.
        return "{\"title\": \"" + title + "\", \"text\": \"Text of " + title + "\", \"type\": \"" + type
                + "\", \"when\": \"" + new SimpleDateFormat(whenFormat, Locale.US).format(at.getTime())
                + "\", \"time\": \"" + new SimpleDateFormat("HH:mm", Locale.US).format(at.getTime()) + "\"}";
    }

    private static void write(String path, String text) throws Exception {
        FileWriter out = new FileWriter(path);
        out.write(text);
        out.close();
    }
}
