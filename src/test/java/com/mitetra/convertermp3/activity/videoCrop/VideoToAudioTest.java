/*
 * Robolectric tests that walk a video through the app until it becomes an audio file: the home and
 * select screens, the cut screen with its sliders and type spinners, the conversion service, and
 * the music list with its notice. Each screen's queued intent is taken from its shadow and used to
 * build the next screen, so that intent must be read before anything else is started. Work done
 * off the main thread is awaited with waitFor, which idles the main looper between polls so posted
 * callbacks can run. tellRetriever feeds the shadow MediaMetadataRetriever, installFfmpeg swaps in
 * a shell script for the app's ffmpeg, and MusicListManager is reset before each test so stored
 * entries are read fresh.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.mitetra.convertermp3.activity.HomeActivity;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.music.MusicListManager;
import com.mitetra.convertermp3.service.JobIntentService;
import com.mitetra.convertermp3.testing.Ffmpeg;
import com.mitetra.convertermp3.testing.RowsProvider;
import com.mitetra.convertermp3.ui.VideoLinearLayout;
import com.mitetra.video.converter.mp3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A stretch of a video becomes an audio file, as a user does it: the home tile, the video list,
 * the cut screen, the conversion service and the music list. The screen is 320 px wide, so the
 * frame strip is 300 px and a 30 s video gives 100 ms per pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp-mdpi")
public class VideoToAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every video, save path and regex in the assertions is built from this directory, so the
     * expected paths follow wherever Robolectric puts external storage.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void grantStorage() {
        // Called before each test, and again in the first test before the list is read, so
        // instance() is asked for again rather than reused from an earlier run.
        MusicListManager.destory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both storage permissions are granted on the application shadow, so permission checks in
        // the screens and the service pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void convertsAStretchOfAVideoToAnMp3ThatMyMusicLists() throws Exception {
        File video = Ffmpeg.video(new File(storage, "Movies/trip.mp4"), 30);
        // Ffmpeg.duration gives seconds; for example 30.02 becomes 30020 ms, the value the
        // provider row and the retriever both report.
        long ms = Math.round(Ffmpeg.duration(video) * 1000);
        RowsProvider.install("media");
        // The column names and the values line up by position, so row 7 lists the video with its
        // duration in ms and its size in bytes.
        RowsProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title", "album", "artist", "_display_name", "mime_type", "_data", "duration", "_size"},
                new Object[] {7, "trip", null, null, "trip.mp4", "video/mp4", video.getPath(), ms, video.length()});
        tellRetriever(video, ms);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.edit_video).performClick();
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.list_view);
        // The list is filled after setup returns, so the test polls until its single row appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        // texts joins the four views with single spaces, giving name, length, type and size.
        assertEquals("trip 00:30 mp4 " + VideoTimeUtils.bytes2kb(video.length()), texts(row,
                R.id.vedio_name_tv, R.id.time_tv, R.id.mime_type, R.id.item_video_size));
        shadowOf(list).performItemClick(0);

        final VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        final VideoLinearLayout strip = (VideoLinearLayout) cut.findViewById(R.id.video_linearlayout);
        // tellRetriever put nine frames at 3, 6, …, 27 s for this 30 s video, so the strip is full
        // once it holds nine thumbnails.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getChildCount() == 9;
            }
        });
        // Nine thumbnails of the last one's width must fit inside the strip's own width.
        assertTrue(9 * strip.getChildAt(8).getLayoutParams().width <= strip.getThisWidth());
        drag(cut.findViewById(R.id.left_silder), 50);
        drag(cut.findViewById(R.id.right_silder), -100);
        // At 100 ms per pixel, 50 px right moves the start to 5 s and 100 px left moves the end
        // from 30 s to 20 s, so 15 s pass between them while the video end stays 00:30.
        assertEquals("00:05 00:15 00:30", texts(cut, R.id.start_time, R.id.pass_time, R.id.end_time));
        Spinner type = (Spinner) cut.findViewById(R.id.spinner2);
        assertEquals("AAC", type.getItemAtPosition(0));
        // Position 1 is mp3, as theOfferedTypes shows for an mp4 source.
        type.setSelection(1);
        ((Spinner) cut.findViewById(R.id.spinner3)).setSelection(1);
        // Selection callbacks are posted, so the looper is idled before save_path is read with its
        // .mp3 ending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(cut, R.id.save_path).matches(storage + "/Download/Mp3Converter/trip_\\d{4}\\.mp3"));
        cut.findViewById(R.id.mp3_path).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        shadowOf((ListView) folders.findViewById(R.id.dir_list)).performItemClick(0);
        // The test expects the first listed folder to be Movies, and the save path then moves
        // there with the same generated name.
        folders.findViewById(R.id.dir_choose).performClick();
        String path = texts(cut, R.id.save_path);
        assertTrue(path, path.matches(storage + "/Movies/trip_\\d{4}\\.mp3"));

        cut.findViewById(R.id.complete_frame).performClick();
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_num);
        // The background button stays hidden for this 15 s stretch, unlike the five-minute test
        // where it is tapped.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.background_crop).getVisibility());
        runService(cut);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below can still take
                // it.
                return shadowOf(cut).peekNextStartedActivity() != null;
            }
        });
        assertEquals("100%", progress.getText().toString());
        Intent next = shadowOf(cut).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), next.getComponent().getClassName());

        File audio = new File(path);
        assertEquals(15.0, Ffmpeg.duration(audio), 0.1);
        // At 192 kbit/s, 15 s give 15 × 192 / 8 = 360 kB; the file's size in thousands of bytes
        // may differ by up to 10.
        assertEquals(15 * 192 / 8, audio.length() / 1000, 10);
        MusicListManager.destory();
        List<BTMusicModel> stored = MusicListManager.instance().getAllTemplates();
        assertEquals(1, stored.size());
        BTMusicModel entry = stored.get(0);
        // The stored entry keeps the length in ms, 15000 for the 15 s stretch.
        assertEquals(path + " mp3 15000 " + audio.length(),
                entry.musicUrl + " " + entry.mimeType + " " + entry.length + " " + entry.size);
        assertTrue(new File(entry.iconUrl).length() > 0);

        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, next).setup().get();
        ListView songs = (ListView) music.findViewById(R.id.listview);
        assertEquals(audio.getName() + " 00:15 | " + VideoTimeUtils.bytes2kb(audio.length()),
                texts(songs.getAdapter().getView(0, null, songs), R.id.txt_title, R.id.music_size));
        // Opening the cut screen again for the same video starts in the Movies folder chosen
        // earlier, so that choice outlives the first screen.
        assertTrue(texts(open(video, "trip", ms, "video/mp4"), R.id.save_path).startsWith(storage + "/Movies/"));
    }

    @Test
    public void aConversionStartedWithItsValuesInAMapRuns() throws Exception {
        File video = Ffmpeg.video(new File(storage, "Movies/trip.mp4"), 8);
        File out = new File(storage, "trip.mp3");
        HashMap<String, Object> values = new HashMap<String, Object>();
        // The times are in microseconds: 2,000,000 to 5,000,000 is a 3 s stretch, which the output
        // length checks.
        values.put("src_time", 2000000L);
        values.put("dst_time", 5000000L);
        values.put("video_path", video.getPath());
        values.put("save_path", out.getPath());
        values.put("kbs_string", "128k");
        JobIntentService.startActionConvert(app, values);
        // startActionConvert only queues the service intent; building the service from it and
        // calling startCommand runs the job.
        Robolectric.buildService(JobIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This application flag is polled as the end of the ffmpeg job; the output is read
                // only after it is set.
                return convertermp3Application.getInstance().isFfmpegJobEnd;
            }
        });
        assertEquals(3.0, Ffmpeg.duration(out), 0.1);
    }

    @Test
    public void aFiftyMinuteVideoRestartsPastTheRightSliderWhichStopsAtItsEnd() {
        // 10 s per pixel: the stretch runs from 10:00 to 33:20, and the video stands at 41:40.
        VideoCutActivity cut = open(new File(storage, "Movies/long.mp4"), "long", 3000000, "video/mp4");
        drag(cut.findViewById(R.id.left_silder), 60);
        drag(cut.findViewById(R.id.right_silder), -100);
        VideoView player = (VideoView) cut.findViewById(R.id.video_view);
        // 2,500,000 ms is 41:40, past the right slider at 33:20.
        player.seekTo(2500000);
        cut.findViewById(R.id.custom_video).performClick();
        // Starting playback from beyond the stretch puts the player back at the left slider,
        // 600,000 ms or 10:00.
        assertEquals(600000, player.getCurrentPosition());
        cut.findViewById(R.id.custom_video).performClick();
        // 150 px right would reach 3,500 s, past the 3,000 s video, so the end stops at 50:00 and
        // 40:00 pass from 10:00.
        drag(cut.findViewById(R.id.right_silder), 150);
        assertEquals("10:00 40:00", texts(cut, R.id.start_time, R.id.pass_time));
    }

    @Test
    public void theOfferedTypesFollowTheSource() {
        // Each source mime type gets its own pair of offered types, read from the first two
        // spinner positions.
        assertEquals("ogg mp3", types(open(new File(storage, "a.webm"), "a", 6000, "video/webm")));
        assertEquals("mp3 aac", types(open(new File(storage, "a.avi"), "a", 6000, "video/avi")));
        VideoCutActivity mp4 = open(new File(storage, "a.mp4"), "a", 6000, "video/mp4");
        assertEquals("AAC mp3", types(mp4));
        // The default type for mp4 is AAC, so the default save path ends in .m4a and the rate
        // spinner is disabled.
        assertTrue(texts(mp4, R.id.save_path).endsWith(".m4a"));
        assertFalse(mp4.findViewById(R.id.spinner3).isEnabled());
    }

    @Test
    public void refusesAnExistingFileAndEndsAnUnreadableOneWithNotFindAudio() throws Exception {
        File junk = new File(storage, "Movies/junk.mp4");
        junk.getParentFile().mkdirs();
        new FileOutputStream(junk).close();
        // Any attempt by the screen to read this path through the retriever throws, so it shows
        // the not-found image.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(junk.getPath()),
                new IllegalArgumentException("not a video"));
        final VideoCutActivity cut = open(junk, "junk", 30000, "video/mp4");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cut.findViewById(R.id.imgnotfind).getVisibility() == View.VISIBLE;
            }
        });
        File out = new File(texts(cut, R.id.save_path));
        assertTrue(out.getName(), out.getName().matches("junk_\\d{4}\\.m4a"));
        out.getParentFile().mkdirs();
        // An existing file at the save path makes the next tap show find_file and queue no
        // service.
        out.createNewFile();
        cut.findViewById(R.id.complete_frame).performClick();
        assertEquals(app.getString(R.string.find_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedService());

        out.delete();
        // With the file gone, the same tap queues the service, whose ffmpeg run on the empty input
        // ends with not_find_audio.
        cut.findViewById(R.id.complete_frame).performClick();
        runService(cut);
        waitForToast(R.string.not_find_audio);
        assertFalse(out.exists());
        assertTrue(MusicListManager.instance().getAllTemplates().isEmpty());
        // A failed job leaves no output file, no music entry and no notification.
        assertTrue(notices().getAllNotifications().isEmpty());
    }

    @Test
    public void cancellingTheProgressStopsFfmpegAndDeletesItsFile() throws Exception {
        // Read at the input's own pace, the 60 s stretch takes 60 s unless ffmpeg is stopped.
        installFfmpeg("exec ffmpeg -re \"$@\"");
        File video = Ffmpeg.video(new File(storage, "Movies/trip.mp4"), 60);
        tellRetriever(video, 60000);
        final VideoCutActivity cut = open(video, "trip", 60000, "video/mp4");
        String path = texts(cut, R.id.save_path);
        cut.findViewById(R.id.complete_frame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView progress = (TextView) dialog.findViewById(R.id.progress_num);
        runService(cut);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any progress text other than 1% means ffmpeg has begun writing.
                return !progress.getText().toString().equals("1%");
            }
        });
        // Back on the progress dialog cancels the job.
        dialog.onBackPressed();
        // The screen stops the service once it is told the job stopped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(cut).getNextStoppedService() != null;
            }
        });
        // No process on the machine may still have the output path in its command line.
        assertFalse("no ffmpeg left", running(path));
        assertFalse(new File(path).exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anMp3OfFiveMinutesGoesOnInTheBackgroundAndEndsWithANotice() throws Exception {
        // ffmpeg starts 2 s late, so the tap on "background" comes before any progress.
        installFfmpeg("sleep 2; exec ffmpeg \"$@\"");
        // A 301 s source gives a stretch over five minutes, for which the background button is
        // shown.
        File video = Ffmpeg.audio(new File(storage, "Movies/long.mp4"), 301);
        final VideoCutActivity cut = open(video, "long", Math.round(Ffmpeg.duration(video) * 1000), "video/mp4");
        ((Spinner) cut.findViewById(R.id.spinner2)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File(texts(cut, R.id.save_path));
        cut.findViewById(R.id.complete_frame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        runService(cut);
        Thread.sleep(500);
        dialog.findViewById(R.id.background_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Hiding the dialog toasts find_crop_ing while the job keeps running.
        assertEquals(app.getString(R.string.find_crop_ing), ShadowToast.getTextOfLatestToast());

        waitForToast(R.string.conver_msg);
        // Only the progress dialog has been shown, and on finishing in the background the screen
        // starts no activity.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(cut).getNextStartedActivity());
        // The finished job posts notification id 10, titled with the output file name and opening
        // the music list when tapped.
        Notification notice = notices().getNotification(10);
        assertEquals(out.getName() + " " + app.getString(R.string.conver_msg), notice.extras.getString(Notification.EXTRA_TITLE)
                + " " + notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MusicListActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(out.getPath(), MusicListManager.instance().getAllTemplates().get(0).musicUrl);
    }

    @Test
    public void theFilePickerAndAnOpenedVideoLeadToTheCutScreen() throws Exception {
        File video = Ffmpeg.video(new File(storage, "Movies/trip.mp4"), 2);
        tellRetriever(video, 2000);
        Uri picked = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");
        RowsProvider.install("media");
        RowsProvider.put(picked, new String[] {"_data"}, new Object[] {video.getPath()});
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        select.findViewById(R.id.select_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        // The file picker is started for a result with request code 6; the result carries the
        // provider Uri whose _data column gives the path.
        assertEquals(6, picker.requestCode);
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertCut(shadowOf(select).getNextStartedActivity(), video.getPath() + " 2000");

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A home screen that gets a local_video_path extra opens the cut screen for that path,
        // with its 2000 ms length read from the retriever.
        home.newIntent(new Intent(app, HomeActivity.class).putExtra("local_video_path", video.getPath()));
        assertCut(shadowOf(home.get()).getNextStartedActivity(), video.getPath() + " 2000");
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void assertCut(Intent intent, String pathAndLength) {
        assertEquals(VideoCutActivity.class.getName(), intent.getComponent().getClassName());
        // A missing video_time extra reads as 0, so the expected string shows whether the length
        // was passed.
        assertEquals(pathAndLength, intent.getStringExtra("video_path") + " " + intent.getLongExtra("video_time", 0));
    }

    /** The intent VideoSelectActivity opens the cut screen with. */
    private VideoCutActivity open(File video, String title, long ms, String mimeType) {
        Intent intent = new Intent(app, VideoCutActivity.class).putExtra("video_title", title)
                .putExtra("video_path", video.getPath()).putExtra("video_time", ms)
                .putExtra("video_mimeType", mimeType).putExtra("video_size", video.length());
        // The extras are the ones the select screen sends; setup runs the activity to resumed.
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        // Idling runs work the screen posted during setup before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return cut;
    }

    private static String types(VideoCutActivity cut) {
        Spinner type = (Spinner) cut.findViewById(R.id.spinner2);
        // Returns the first two offered types joined by a space; a spinner with fewer items would
        // fail here.
        return type.getItemAtPosition(0) + " " + type.getItemAtPosition(1);
    }

    /** Replaces the app's ffmpeg (installFfmpeg keeps an installed one) by a script around the machine's. */
    private void installFfmpeg(String line) throws Exception {
        // The script is written to the app's cache directory under the name ffmpeg, the location
        // the app runs its ffmpeg from.
        File ffmpeg = new File(app.getCacheDir(), "ffmpeg");
        FileOutputStream out = new FileOutputStream(ffmpeg);
        // "$@" passes the app's arguments on unchanged after the test's own options or delay.
        out.write(("#!/bin/sh\n" + line + "\n").getBytes("UTF-8"));
        out.close();
        // Without the executable bit the shell script could not be started as ffmpeg.
        ffmpeg.setExecutable(true);
    }

    private void waitForToast(final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast is compared with the resource string, so an earlier toast with
                // other text keeps the wait going.
                return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void tellRetriever(File video, long ms) {
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Frame times are in µs at tenths of the length: for 2000 ms, 200,000 to 1,800,000 in
        // steps of 200,000, so any positive length gets nine frames and 0 ms gets none.
        for (long us = ms * 100; us < ms * 1000; us += ms * 100) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), us,
                    Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        }
    }

    /** Starts the service the screen asked for, as Android would, running its job on its own thread. */
    private static void runService(VideoCutActivity cut) {
        Intent job = shadowOf(cut).getNextStartedService();
        // Fails if the screen queued no service, for example after a refused save.
        assertNotNull(job);
        // Flags 0 and start id 1 stand for a first ordinary start.
        Robolectric.buildService(JobIntentService.class, job).create().startCommand(0, 1);
    }

    private static void drag(View slider, int dx) {
        // Down at x 0, a move to dx and up at dx make one drag of dx pixels; a negative dx drags
        // left.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /** Whether a process of this machine has the text in its command line (read from /proc). */
    private static boolean running(String text) {
        // Only the numeric directories under /proc are processes; each cmdline holds that
        // process's arguments.
        for (File process : new File("/proc").listFiles()) {
            try {
                if (process.getName().matches("\\d+") && new String(java.nio.file.Files.readAllBytes(
                        new File(process, "cmdline").toPath()), "UTF-8").contains(text)) {
                    return true;
                }
            } catch (Exception ended) {
                // The process ended while it was read.
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The wait gives up after 30 s measured with nanoTime, which wall-clock changes do not
        // move.
        long end = System.nanoTime() + 30000000000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            // Callbacks posted from worker threads run only when the main looper is idled, so each
            // poll idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(Object root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            // The root may be a View or an Activity; any other object fails the cast, and so does
            // an id that is not a TextView.
            View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
            // A space goes only between texts, so one id gives its text alone.
            all.append(all.length() > 0 ? " " : "").append(((TextView) view).getText());
        }
        return all.toString();
    }
}
