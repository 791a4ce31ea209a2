/*
 * Drives the music list end to end: entries are stored through MusicListManager and reloaded from
 * its data file, MusicListActivity shows them, and taps and notification broadcasts reach
 * MusicPlayManager through LocalPlayerService, which the test starts by hand as the system would.
 * The shadow media player treats every file as a 3 s track, so track ends come from advancing the
 * main looper's clock. Static singletons are cleared before and after every test, some through
 * reflection, so no test sees another's player, index or loaded list. Helpers find rows, the
 * controller and the notification, and open a row's menu and press one of its items.
 */
package com.mitetra.convertermp3.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.activity.SysConfig;
import com.google.gson.Gson;
import com.mitetra.convertermp3.activity.musicCrop.RingEditActivity;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.mitetra.video.converter.mp3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The music list: stored entries listed, played through the service, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    private Application app;
    /**
     * Built on the first start of a test and reused after that, as the system keeps one instance;
     * a test sets it to null to get a new service.
     */
    private LocalPlayerService service;
    /**
     * Start id for onStartCommand, raised on each start so that no two starts share an id.
     */
    private int starts;

    @Before
    @After
    public void resetSingletons() throws Exception {
        MusicListManager.destory();
        MusicListActivity.musicPlayManager = null;
        LocalPlayerService.musicPlayManager = null;
        // The private singleton and the playing index are static, so reflection clears them; -1 is
        // the index the tests later read as nothing playing.
        Field instance = MusicPlayManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field index = MusicPlayManager.class.getDeclaredField("liststIndex");
        index.setAccessible(true);
        index.set(null, -1);
        app = RuntimeEnvironment.getApplication();
        // Every file the player opens is a 3 s track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Stores entries (newest first, as a conversion adds them) and reloads as after a restart. */
    private File[] store(String... names) throws Exception {
        File[] files = new File[names.length];
        // Goes from the last name to the first, each new entry going to the top, so store("alpha",
        // "beta", "gamma") shows alpha in row 0.
        for (int i = names.length - 1; i >= 0; i--) {
            files[i] = new File(app.getFilesDir(), "music/" + names[i] + ".mp3");
            // Names beginning with "gone" get an entry but no file, for the test of entries whose
            // file is missing.
            if (!names[i].startsWith("gone")) {
                files[i].getParentFile().mkdirs();
                new FileOutputStream(files[i]).close();
            }
            BTMusicModel model = new BTMusicModel();
            model.musicId = "id-" + names[i];
            model.songName = names[i];
            model.musicUrl = files[i].getAbsolutePath();
            model.mimeType = "mp3";
            model.length = 3000;
            model.size = 2048;
            MusicListManager.instance().didTemplateInfoDownloadFinished(model);
            MusicListManager.instance().saveTemplateStylesToDataFile();
        }
        // Dropping the manager makes the next instance() read the data file, as after a restart.
        MusicListManager.destory();
        return files;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service for the intent the app started last, as the system would. */
    private void runStartedService() {
        // Takes the oldest started intent off the queue and checks that it is for the player
        // service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocalPlayerService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(LocalPlayerService.class, intent).create().get();
        }
        // onStartCommand is called by hand; playback only begins once this runs.
        service.onStartCommand(intent, 0, ++starts);
        idle();
    }

    private static ListView list(MusicListActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static View row(MusicListActivity activity, int position, int id) {
        ListView list = list(activity);
        // getChildAt counts from the first visible row, not from the top of the adapter.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static View controller(MusicListActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.progress_frame)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification is posted under the id 50, which the tests read as the
        // player being gone.
        return shadowOf(manager).getNotification(50);
    }

    private String playingTitle() {
        // Inflates the notification's remote views to read the title they show.
        return text(notification().contentView.apply(app, null), R.id.notification_music_title);
    }

    private static Dialog menu(MusicListActivity activity, int position, int action) {
        // The row's apply button opens the menu dialog; the item pressed in it may open a second
        // dialog, which is what gets returned.
        row(activity, position, R.id.apply).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsPlaysEditsAndDeletesStoredMusic() throws Exception {
        File[] files = store("alpha", "beta", "gamma");
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        idle();
        assertEquals(3, list(activity).getAdapter().getCount());
        View first = row(activity, 0, R.id.music_line);
        assertEquals("alpha.mp3", text(first, R.id.txt_title));
        // With no singer stored, the second line shows the app name instead; after the tags are
        // set it shows the singer.
        assertEquals("Mp3_Converter", text(first, R.id.music_time));
        // length 3000 ms shows as 00:03 and size 2048 bytes as 2.0KB.
        assertEquals("00:03 | 2.0KB", text(first, R.id.music_size));
        assertEquals(View.GONE, activity.findViewById(R.id.music_hint_layout).getVisibility());

        // A tap plays the row through the service; the controller shows it.
        row(activity, 1, R.id.music_item).performClick();
        // The tap only starts the service, so nothing plays until the test runs it.
        runStartedService();
        MusicPlayManager player = MusicListActivity.musicPlayManager;
        assertTrue(player.isPlaying());
        assertEquals("beta", playingTitle());
        assertEquals(View.VISIBLE, controller(activity).getVisibility());
        assertEquals("beta", text(controller(activity), R.id.media_music_name));

        // A tap on the playing row pauses; the notification's pause plays again.
        row(activity, 1, R.id.music_item).performClick();
        idle();
        assertFalse(player.isPlaying());
        // The notification's pause button toggles: after the row's tap paused the track, it plays
        // again.
        app.sendBroadcast(new Intent("converter_pause"));
        idle();
        assertTrue(player.isPlaying());

        // The notification's next plays the next row, and at a track's end the one after plays.
        app.sendBroadcast(new Intent("converter_next"));
        idle();
        runStartedService();
        assertEquals("gamma", playingTitle());
        // Four seconds of looper time pass the 3 s track's end; the track after gamma, the last
        // row, is alpha at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        runStartedService();
        assertEquals("alpha", playingTitle());
        assertEquals(0, player.getListstIndex());

        // Rename: a blank name is refused; a name renames the file and the entry.
        Dialog rename = menu(activity, 0, R.id.m_name);
        EditText name = (EditText) rename.findViewById(R.id.new_mp3_name);
        // A name of spaces only is taken as blank.
        name.setText("  ");
        rename.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.music_edit_name), ShadowToast.getTextOfLatestToast());
        name.setText("first");
        rename.findViewById(R.id.btn_ok).performClick();
        idle();
        // The new name keeps the folder and the .mp3 extension.
        File renamed = new File(files[0].getParent(), "first.mp3");
        assertTrue(renamed.exists());
        assertFalse(files[0].exists());
        assertEquals("first.mp3", text(row(activity, 0, R.id.music_line), R.id.txt_title));

        // Tags, info, path and cut.
        Dialog tags = menu(activity, 2, R.id.m_id3tag);
        ((EditText) tags.findViewById(R.id.new_songer)).setText("Ann");
        ((EditText) tags.findViewById(R.id.new_year)).setText("1999");
        tags.findViewById(R.id.btn_ok).performClick();
        idle();
        // The singer set in the tags now replaces the app name on the row's second line.
        assertEquals("Ann", text(row(activity, 2, R.id.music_line), R.id.music_time));
        Dialog info = menu(activity, 2, R.id.m_showinfo);
        assertEquals("1999", text(info.getWindow().getDecorView(), R.id.m_year));
        menu(activity, 2, R.id.m_getpath);
        assertEquals(files[2].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        menu(activity, 2, R.id.m_cut_edit);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(files[2].getAbsolutePath(), cut.getStringExtra("audioPath"));

        // Delete (confirmed): the file and the entry go.
        menu(activity, 1, R.id.m_delete).findViewById(R.id.dialog_negative_btn).performClick();
        idle();
        assertFalse(files[1].exists());
        assertEquals(2, list(activity).getAdapter().getCount());

        // What was stored survives a restart.
        MusicListManager.destory();
        List<BTMusicModel> stored = MusicListManager.instance().getAllTemplates();
        assertEquals(2, stored.size());
        // With beta gone, the stored order is the renamed alpha, then gamma with its tags.
        assertEquals(renamed.getAbsolutePath(), stored.get(0).musicUrl);
        assertEquals("first", stored.get(0).songName);
        assertEquals("Ann", stored.get(1).singerName);
        assertEquals("1999", stored.get(1).year);
    }

    @Test
    public void deletingShiftsThePlayingIndexAndEndsADeletedPlayingEntry() throws Exception {
        // Rows a, b, c; playing c at index 2, then deleting a moves c to index 1 in both player
        // and adapter.
        store("a", "b", "c");
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        idle();
        row(activity, 2, R.id.music_item).performClick();
        runStartedService();
        MusicPlayManager player = MusicListActivity.musicPlayManager;
        LocalMusicListAdapter adapter = (LocalMusicListAdapter) list(activity).getAdapter();

        menu(activity, 0, R.id.m_delete).findViewById(R.id.dialog_negative_btn).performClick();
        idle();
        assertEquals(1, player.getListstIndex());
        assertEquals(1, adapter.getCurrentIndex());
        // The menu paused it; a tap on its row resumes it, as the playing row.
        row(activity, 1, R.id.music_item).performClick();
        idle();
        assertTrue(player.isPlaying());
        // Resuming the playing row goes through the player directly, without starting the service
        // again.
        assertNull(shadowOf(app).getNextStartedService());

        // Row 1 is now c, the playing entry: deleting it stops playback, hides the controller and
        // removes the notification.
        menu(activity, 1, R.id.m_delete).findViewById(R.id.dialog_negative_btn).performClick();
        idle();
        assertEquals(-1, player.getListstIndex());
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, controller(activity).getVisibility());
        assertNull(notification());

        // Only b is left; deleting it empties the list and shows the hint.
        menu(activity, 0, R.id.m_delete).findViewById(R.id.dialog_negative_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_hint_layout).getVisibility());
        // The emptied list is what is stored.
        MusicListManager.destory();
        assertNull(MusicListManager.instance().getTemplateInfoById("id-b"));
    }

    @Test
    public void entriesWhoseFileIsGoneAreDroppedAndStaySo() throws Exception {
        // Only kept has a file, so reloading drops the three gone entries.
        File[] files = store("gone1", "gone2", "kept", "gone3");
        List<BTMusicModel> list = MusicListManager.instance().getAllTemplates();
        assertEquals(1, list.size());
        assertEquals(list.get(0), MusicListManager.instance().getTemplateInfoById("id-kept"));
        assertNull(MusicListManager.instance().getTemplateInfoById("id-gone1"));
        // A second reload still finds one entry, so the dropped entries were not saved back.
        MusicListManager.destory();
        assertEquals(1, MusicListManager.instance().getAllTemplates().size());

        // Once kept's file is removed too, the list opens empty.
        files[2].delete();
        MusicListManager.destory();
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_hint_layout).getVisibility());
    }

    @Test
    public void notificationButtonsWrapAroundTheListAndActOnce() throws Exception {
        store("a", "b", "c");
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        idle();
        LocalMusicListAdapter adapter = (LocalMusicListAdapter) list(activity).getAdapter();
        row(activity, 0, R.id.music_item).performClick();
        runStartedService();
        MusicPlayManager player = MusicListActivity.musicPlayManager;

        // Previous from row 0 wraps to c, the last row, and next from there wraps back to a.
        app.sendBroadcast(new Intent("converter_previous"));
        idle();
        runStartedService();
        assertEquals("c", playingTitle());
        assertEquals(2, adapter.getCurrentIndex());
        app.sendBroadcast(new Intent("converter_next"));
        idle();
        runStartedService();
        assertEquals("a", playingTitle());
        assertEquals(0, adapter.getCurrentIndex());

        // Exit stops playback and clears the playing index, the controller and the notification.
        app.sendBroadcast(new Intent("converter_exit"));
        idle();
        assertEquals(-1, player.getListstIndex());
        assertEquals(View.GONE, controller(activity).getVisibility());
        assertNull(notification());

        // When the system ends the service, the player goes with it.
        row(activity, 1, R.id.music_item).performClick();
        runStartedService();
        assertTrue(player.isPlaying());
        // After onDestroy stops the player, service is set to null so that the next start builds a
        // new service.
        service.onDestroy();
        assertFalse(player.isPlaying());
        service = null;
        row(activity, 2, R.id.music_item).performClick();
        runStartedService();
        assertEquals("c", playingTitle());
        assertEquals("c", text(controller(activity), R.id.media_music_name));
        // The service started anew pauses it too.
        app.sendBroadcast(new Intent("converter_pause"));
        idle();
        assertFalse(player.isPlaying());
    }

    private static void rename(MusicListActivity activity, int position, String name) {
        Dialog dialog = menu(activity, position, R.id.m_name);
        ((EditText) dialog.findViewById(R.id.new_mp3_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void renamingTakesANameOnlyWhenTheFileIsRenamed() throws Exception {
        File[] files = store("alpha", "beta");
        // A song with no name yet, added since the list was loaded.
        BTMusicModel nameless = new BTMusicModel();
        nameless.musicId = "id-x";
        // No song name is set; the file sits in the same folder as the stored entries.
        nameless.musicUrl = new File(files[0].getParent(), "x.mp3").getAbsolutePath();
        new FileOutputStream(nameless.musicUrl).close();
        MusicListManager.instance().didTemplateInfoDownloadFinished(nameless);
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        idle();

        // Another song's name, or a name with a slash: no file is renamed, so the entry stays.
        Files.write(files[1].toPath(), new byte[] {1});
        // Renaming alpha to "beta" would take an existing file's name, so the file stays as it is.
        rename(activity, 1, "beta");
        rename(activity, 1, "AC/DC");
        assertEquals(1, files[1].length());
        assertEquals(files[0].getAbsolutePath(), MusicListManager.instance().getTemplateInfoById("id-alpha").musicUrl);
        assertEquals("alpha.mp3", text(row(activity, 1, R.id.music_line), R.id.txt_title));

        // Row 0, the nameless song, gets the name once its file is renamed to named.mp3.
        rename(activity, 0, "named");
        assertTrue(new File(files[0].getParent(), "named.mp3").exists());
        assertEquals("named.mp3", text(row(activity, 0, R.id.music_line), R.id.txt_title));
    }

    @Test
    public void anUpdateKeepsTheFieldsItLeavesEmpty() throws Exception {
        store("a");
        MusicListManager manager = MusicListManager.instance();
        manager.getTemplateInfoById("id-a").singerName = "Ann";
        // As read from JSON, the empty singer is a string made at run time.
        manager.updateTemplate(new Gson().fromJson("{musicId:'id-a',songName:'b',singerName:''}", BTMusicModel.class));
        assertEquals("b", manager.getTemplateInfoById("id-a").songName);
        assertEquals("Ann", manager.getTemplateInfoById("id-a").singerName);
    }

    @Test
    public void aRangeStopsAtItsEnd() throws Exception {
        File[] files = store("a");
        MusicPlayManager player = MusicPlayManager.getInstance(app);
        // The range ends at 1.5, before the 3 s track would end, so any stop comes from the range.
        player.playBackgroundMusic(files[0].getAbsolutePath(), MusicPlayManager.MUSICTYPE.LOCAL, 0, 1.5);
        idle();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The position is checked on a timer of its own.
        for (int i = 0; i < 50 && player.isPlaying(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(player.isPlaying());
        // Releases the player, which this test made outside the reset fields.
        MusicPlayManager.destory();
    }

    /** Leaves the list opened after a conversion; answers the rating dialog when it shows. */
    private String leaveAfterConversion(int answer) {
        // isFromCut marks the list as opened after a conversion, the case in which leaving may ask
        // for a rating.
        Intent fromCut = new Intent(app, MusicListActivity.class).putExtra("isFromCut", true);
        MusicListActivity activity =
                Robolectric.buildActivity(MusicListActivity.class, fromCut).setup().get();
        activity.findViewById(R.id.btn_cancel).performClick();
        // A leave that finishes at once showed no dialog and counts as "-"; a declined dialog
        // counts as "R", and a rating counts as the action of the activity it starts.
        if (activity.isFinishing()) {
            return "-";
        }
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        assertTrue(activity.isFinishing());
        return answer == R.id.btn_ok ? shadowOf(activity).getNextStartedActivity().getAction() : "R";
    }

    @Test
    public void ratingIsAskedOnTheFirstAndEveryFifthLeaveUntilRated() throws Exception {
        // SysConfig takes its preferences once per process; here, from this test's application.
        SysConfig.preferences = app.getSharedPreferences(SysConfig.CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        StringBuilder asked = new StringBuilder();
        // Leaves 1 to 5 decline and leave 6 rates. Expected: asked on 1, not on 2 to 5, asked and
        // rated on 6, and never again in 7 to 12, though 11 would be a fifth leave.
        for (int leave = 1; leave <= 6; leave++) {
            asked.append(leaveAfterConversion(leave < 6 ? R.id.btn_cancel : R.id.btn_ok));
        }
        for (int leave = 7; leave <= 12; leave++) {
            asked.append(leaveAfterConversion(R.id.btn_cancel));
        }
        assertEquals("R----" + Intent.ACTION_VIEW + "------", asked.toString());
        // Rated here counts for the settings screen, and rated there counts here.
        assertTrue(SysConfig.isfivestarrated());
        // Even with these two values stored under the settings screen's keys, a leave after the
        // rating asks nothing.
        SharedPreferencesUtil.saveBoolean(app, "isShowGrade", true);
        SharedPreferencesUtil.saveInt(app, "showGrade", 0);
        assertEquals("-", leaveAfterConversion(R.id.btn_cancel));
    }
}
