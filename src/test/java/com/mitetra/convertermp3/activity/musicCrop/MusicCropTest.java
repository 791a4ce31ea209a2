/*
 * Robolectric tests of the audio screens. The cutter, RingEditActivity, previews a range, saves it
 * through ffmpeg into the music list, records from the microphone and gives ffmpeg whole seconds.
 * The music picker filters rows by length, previews them and opens the cutter. The ringtone list
 * searches, previews, cuts and sets ringtone, notification, alarm and contact tones. Each test
 * starts from a cleared music list and a media player that reports one minute for any source.
 * Helpers wait on both the main looper and real time, because rows and saves arrive later, and
 * they lay lists out so rows exist.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.HomeActivity;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.music.MusicListManager;
import com.mitetra.convertermp3.testing.Ffmpeg;
import com.mitetra.convertermp3.testing.RowsProvider;
import com.mitetra.video.converter.mp3.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cutter, the music picker and the ringtone list, started the way the app starts them, with
 * real audio made by ffmpeg, MediaStore and contacts rows from RowsProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCropTest {
    /**
     * The columns of the fake audio rows, in the order row() fills them.
     */
    private static final String[] AUDIO_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.ALBUM_ID};
    private Application app;
    private File music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Clearing the music list singleton keeps templates saved by an earlier test from showing
        // up as the first row.
        MusicListManager.destory();
        // The player answers any source with a minute of audio; the preview's end is what stops it.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    /**
     * Real audio from ffmpeg, plus registered duration metadata, because the shadow retriever does
     * not read the file.
     */
    private File audio(String name, int seconds) throws Exception {
        File file = Ffmpeg.audio(new File(music, name), seconds);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    private static Object[] row(long id, String title, String artist, String path, int durationMs) {
        // Values follow AUDIO_COLUMNS order: size is the string "1000", the three kind flags are
        // 0, and the album id is 1.
        return new Object[] {id, title, artist, "Album", path, durationMs, "1000", 0, 0, 0, 1L};
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (clock included) until the activity starts another one. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Up to 400 rounds of a 50 ms clock advance plus 50 ms of real sleep, about 20 s of real
        // time, so work running off the main thread can finish and post back.
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen a home tile opens, with storage granted. */
    private Intent fromHomeTile(int tile) {
        // Granting storage first means the tile opens its screen with no permission round.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Builds the list screen and waits for the MediaStore reader to hand its rows over. */
    private static <T extends Activity> T listed(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Sleeps and idles until the adapter is set, for up to 200 × 20 ms.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // A ListView creates its child rows only on layout, and title() reads them with
        // getChildAt.
        layout(list);
        return activity;
    }

    private static void layout(ListView list) {
        // An exact 480×800 measure and layout, so the list creates its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the system lets the app write settings (Settings.System.canWrite). */
    private void canWriteSettings(boolean allowed) {
        // Settings.System.canWrite is answered from the WRITE_SETTINGS app op for this uid and
        // package, so setting its mode switches the answer.
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String title(ListView list, int position) {
        // Reads a laid-out child, so the list must have been through layout() first.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_title)).getText().toString();
    }

    private static boolean playing() {
        // SamplePlayerManager hands out one shared instance, so this sees the preview of whichever
        // screen started it.
        return SamplePlayerManager.getInstance(RuntimeEnvironment.getApplication()).isPlaying();
    }

    /** Saves the cut and returns the MusicListActivity intent it starts. */
    private static Intent save(RingEditActivity cutter) throws InterruptedException {
        cutter.findViewById(R.id.ring_edit_save).performClick();
        return waitForStart(cutter);
    }

    @Test
    public void cutterPreviewsTheRangeAndSavesItIntoTheMusicList() throws Exception {
        File song = audio("song.mp3", 4);
        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class,
                new Intent(app, RingEditActivity.class).putExtra("audioPath", song.getPath())).setup().get();
        assertEquals("song.mp3", text(cutter, R.id.ring_edit_name));
        // The length is shown as mm:ss from the 4000 ms metadata.
        assertEquals("Length: 00:04", text(cutter, R.id.ring_edit_length));
        ((SeekBar) cutter.findViewById(R.id.ring_edit_start_seek)).setProgress(1500);
        ((SeekBar) cutter.findViewById(R.id.ring_edit_end_seek)).setProgress(3500);
        // 3500 ms shows as 00:03 because seconds are truncated.
        assertEquals("End: 00:03", text(cutter, R.id.ring_edit_end_time));

        // The preview starts at the start and stops by itself just past the end, to the ms.
        cutter.findViewById(R.id.ring_edit_play).performClick();
        idle();
        SamplePlayerManager player = SamplePlayerManager.getInstance(cutter);
        assertTrue(player.isPlaying());
        // Playback starts at the start seek, 1500 ms.
        assertEquals(1500, player.getCurrentPosition());
        // At most 60 rounds of 50 ms, 3 s of playback time, which is more than the 2000 ms range
        // needs.
        for (int i = 0; i < 60 && player.isPlaying(); i++) {
            // 50 ms of playback, then the player's next position check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Waits up to 50 × 10 ms of real time for the player's next check to be posted, then
            // runs it.
            for (int wait = 0; wait < 50 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
                Thread.sleep(10);
            }
            idle();
        }
        assertFalse(player.isPlaying());
        // The player stops after 3500 ms, and at most 200 ms past it.
        assertTrue(player.getCurrentPosition() > 3500 && player.getCurrentPosition() <= 3700);

        Intent list = save(cutter);
        assertEquals(MusicListActivity.class.getName(), list.getComponent().getClassName());
        BTMusicModel saved = MusicListManager.instance().getAllTemplates().get(0);
        File out = new File(saved.musicUrl);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/Mp3Converter"), out.getParentFile());
        // The cut is saved in Download/Mp3Converter, named by the source's base name, an
        // underscore, four digits and the same extension.
        assertTrue(out.getName().matches("song_\\d{4}\\.mp3"));
        // The range 1500–3500 gives 2.0 s, with 0.15 s allowed for frame edges; the saved model's
        // length is 2000 ms.
        assertEquals(2.0, Ffmpeg.duration(out), 0.15);
        assertEquals(2000, saved.length);

        MusicListActivity shown = Robolectric.buildActivity(MusicListActivity.class, list).setup().get();
        ListView rows = (ListView) shown.findViewById(R.id.listview);
        // The new template is the first row of the list screen.
        assertEquals(saved, rows.getAdapter().getItem(0));
    }

    @Test
    public void recordModeRecordsTheMicrophoneAndCutsTheRecording() throws Exception {
        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class,
                new Intent(app, RingEditActivity.class).putExtra("audioPath", "record")
                        .putExtra("isFromRecordAudio", true)).setup().get();
        TextView record = (TextView) cutter.findViewById(R.id.ring_edit_record);
        assertTrue(record.isShown());
        assertFalse(cutter.findViewById(R.id.ring_edit_save).isEnabled());

        // The microphone is asked for first; granted, recording starts.
        record.performClick();
        // The first permission requested is RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(cutter).getLastRequestedPermission().requestedPermissions[0]);
        // Removes the recorded permission-request activity, so later start checks don't see it.
        shadowOf(cutter).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Answers as the system would, with request code 1 and PERMISSION_GRANTED (0).
        cutter.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        // The recorder is read from the activity's field named recorder.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(cutter, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals("Stop", record.getText().toString());

        // The device would write the file; ffmpeg writes it here.
        File recorded = new File(recorder.getOutputPath());
        Ffmpeg.audio(recorded, 3);
        // The duration is registered for the recorded file, so the cutter sees 3000 ms.
        ShadowMediaMetadataRetriever.addMetadata(recorded.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The second tap stops recording: the record button hides and the cutter loads the
        // recording, shown by its file name.
        record.performClick();
        assertFalse(record.isShown());
        assertEquals(recorded.getName(), text(cutter, R.id.ring_edit_name));

        save(cutter);
        File out = new File(MusicListManager.instance().getAllTemplates().get(0).musicUrl);
        // A recorded cut is named record_, digits, an underscore, four digits and .m4a; with the
        // range untouched it keeps all 3 s.
        assertTrue(out.getName().matches("record_\\d+_\\d{4}\\.m4a"));
        assertEquals(3.0, Ffmpeg.duration(out), 0.15);
    }

    @Test
    public void musicPickerListsOneToTenMinutesPreviewsAndOpensTheCutter() throws Exception {
        File song = audio("long.mp3", 2);
        RowsProvider.install("media");
        // The 59 s and 601 s rows fall outside one to ten minutes and are left out, so only the
        // 120 s row is listed.
        RowsProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS,
                row(1, "Short", "A", new File(music, "short.mp3").getPath(), 59000),
                row(2, "Long", "B", song.getPath(), 120000),
                row(3, "Too long", "C", new File(music, "huge.mp3").getPath(), 601000));
        SelectMusicActivity picker = listed(SelectMusicActivity.class, fromHomeTile(R.id.music_select));
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        // The shown title is the row's title plus the file's extension.
        assertEquals("Long.mp3", title(list, 0));

        // The row menu's edit, before anything is picked, cuts the long-pressed row.
        picker.onContextItemSelected(new RoboMenuItem(6) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The menu info points at row 0, as a long press on that row would.
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
            }
        });
        // In the picker, menu item 6 starts the cutter with the row's path.
        assertEquals(song.getPath(), shadowOf(picker).getNextStartedActivity().getStringExtra("audioPath"));

        // A tap previews, a second tap pauses.
        list.getChildAt(0).findViewById(R.id.music_item).performClick();
        idle();
        assertTrue(playing());
        list.getChildAt(0).findViewById(R.id.music_item).performClick();
        assertFalse(playing());

        // The row's apply button opens the cutter for that row.
        list.getChildAt(0).findViewById(R.id.apply).performClick();
        Intent cut = shadowOf(picker).getNextStartedActivity();
        assertEquals(RingEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(song.getPath(), cut.getStringExtra("audioPath"));

        picker.findViewById(R.id.select_file).performClick();
        // select_file opens a chooser, also recorded for result with request code 12, which the
        // result below answers.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(picker).getNextStartedActivity().getAction());
        ShadowActivity.IntentForResult chooser = shadowOf(picker).peekNextStartedActivityForResult();
        assertEquals(12, chooser.requestCode);
        // A picked file Uri with a listed extension goes straight to the cutter.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(song.getPath(), shadowOf(picker).getNextStartedActivity().getStringExtra("audioPath"));

        picker.findViewById(R.id.record).performClick();
        Intent record = shadowOf(picker).getNextStartedActivity();
        // The record button opens the cutter in record mode, with the path "record" and the record
        // flag.
        assertEquals("record", record.getStringExtra("audioPath"));
        assertTrue(record.getBooleanExtra("isFromRecordAudio", false));

        // Left other than by back and then destroyed, the screen ends its preview.
        list.getChildAt(0).findViewById(R.id.music_item).performClick();
        idle();
        assertTrue(playing());
        // callActivityOnDestroy runs only onDestroy, so the preview must be stopped there.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(picker);
        assertFalse(playing());
    }

    @Test
    public void ringtoneListSearchesPreviewsCutsAndSetsRingtones() throws Exception {
        File tone = audio("tone.mp3", 2);
        RowsProvider.install("media");
        RowsProvider.install("com.android.contacts");
        // One internal and one external row; the internal row lists first.
        RowsProvider.put(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, AUDIO_COLUMNS,
                row(1, "Beep", "System", "/system/media/audio/beep.ogg", 1500));
        RowsProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_COLUMNS,
                row(5, "Tone", "Singer", tone.getPath(), 2000));
        // One contact, id 7, named Ann.
        RowsProvider.put(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, new Object[] {7L, "Ann"});
        RingCropListActivity rings = listed(RingCropListActivity.class, fromHomeTile(R.id.ring_edit));
        ListView list = (ListView) rings.findViewById(android.R.id.list);
        assertEquals("Beep.ogg", title(list, 0));
        assertEquals("Tone.mp3", title(list, 1));

        rings.findViewById(R.id.search).performClick();
        ((EditText) rings.findViewById(R.id.et_search)).setText("Sing");
        // Search also matches the singer, so "Sing" keeps only Tone; the adapter count changes
        // before any relayout.
        assertEquals(1, list.getAdapter().getCount());
        // Relayout so that child 0 is the filtered row.
        layout(list);
        assertEquals("Tone.mp3", title(list, 0));

        list.getChildAt(0).findViewById(R.id.music_item).performClick();
        idle();
        assertTrue(playing());

        // The row's menu: cut.
        list.getChildAt(0).findViewById(R.id.apply).performClick();
        // apply stops the preview; the row's menu choices are then sent by item id: 4 cuts, 6 sets
        // the ringtone and 9 sets a contact's ringtone.
        assertFalse(playing());
        rings.onContextItemSelected(new RoboMenuItem(4));
        assertEquals(tone.getPath(), shadowOf(rings).getNextStartedActivity().getStringExtra("audioPath"));

        // Ringtone without WRITE_SETTINGS: the system screen first, then the row and the default.
        canWriteSettings(false);
        rings.onContextItemSelected(new RoboMenuItem(6));
        // Without write-settings access, the dialog's negative-button view opens the system screen
        // for a result, and nothing is updated yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        Intent settings = shadowOf(rings).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertTrue(RowsProvider.updates.isEmpty());
        canWriteSettings(true);
        // Coming back from that screen, even cancelled, with access now allowed, applies the
        // pending ringtone.
        shadowOf(rings).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The row's uri is the media table MediaStore names for the path (the volume), plus the id.
        Uri toneUri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(tone.getPath()), "5");
        // The first update flags the row as a ringtone, and the default ringtone setting gets the
        // row's uri.
        assertEquals(Boolean.TRUE, RowsProvider.updates.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(toneUri.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // A contact's ringtone: contacts permissions, then the chooser sets the chosen contact's.
        rings.onContextItemSelected(new RoboMenuItem(9));
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(shadowOf(rings).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Request code 15 is answered as granted for both contacts permissions.
        rings.onRequestPermissionsResult(15, shadowOf(rings).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        Intent choose = shadowOf(rings).getNextStartedActivityForResult().intent;
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        ListView contacts = chooser.getListView();
        // Tapping contact id 7 writes that contact's custom ringtone.
        contacts.performItemClick(null, 0, 7L);
        // Update 1 is the contact row; update 0 was the media row.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), RowsProvider.updatedUris.get(1));
        assertEquals(toneUri.toString(), RowsProvider.updates.get(1).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Ringtone set for Ann", ShadowToast.getTextOfLatestToast());
        // The chooser finishes with RESULT_OK after the toast.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void pickedFilesNeedAListedExtension() throws Exception {
        // The extension check ignores case and reads only the last suffix; null is not supported.
        assertTrue(SelectMusicActivity.isSuppirtPlayType("/a/Song.MP3"));
        assertTrue(SelectMusicActivity.isSuppirtPlayType("b.wma"));
        assertFalse(SelectMusicActivity.isSuppirtPlayType("c.mp3.txt"));
        assertFalse(SelectMusicActivity.isSuppirtPlayType("d.flac"));
        assertFalse(SelectMusicActivity.isSuppirtPlayType(null));

        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        File text = new File(music, "notes.txt");
        text.getParentFile().mkdirs();
        text.createNewFile();
        picker.findViewById(R.id.select_file).performClick();
        shadowOf(picker).getNextStartedActivity();
        // A picked file without a listed extension shows the error toast and opens nothing.
        shadowOf(picker).receiveResult(shadowOf(picker).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals(app.getString(R.string.bad_extension_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void searchKeepsRowsWhoseTitleOrSingerHoldTheText() {
        ArrayList<BTMusicModel> all = new ArrayList<BTMusicModel>();
        // "Morn" matches Morning by title and Bob Morn by singer; Night by Cy matches neither.
        String[][] rows = {{"Morning", "Ann"}, {"Evening", "Bob Morn"}, {"Night", "Cy"}};
        for (String[] r : rows) {
            BTMusicModel model = new BTMusicModel();
            model.songName = r[0];
            model.singerName = r[1];
            all.add(model);
        }
        RingCropAdapter adapter = new RingCropAdapter(app);
        adapter.setItems(all);
        adapter.filterMusic("Morn");
        assertEquals(Arrays.asList(all.get(0), all.get(1)), adapter.getDataList());
        adapter.filterMusic("Noon");
        assertTrue(adapter.getDataList().isEmpty());
        // An empty filter gives back the full list in its order.
        adapter.filterMusic("");
        assertEquals(all, adapter.getDataList());

        // A tapped row keeps the highlight (its play icon) at its index in the filtered list.
        adapter.getView(2, null, null).findViewById(R.id.music_item).performClick();
        adapter.filterMusic("Cy");
        // After the filter, Night is at index 0 and its icon is btn_play_n.
        ImageView icon = (ImageView) adapter.getView(0, null, null).findViewById(R.id.img_icon);
        assertEquals(R.drawable.btn_play_n, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachChoiceFlagsItsOwnKindAndSetsItsDefault() throws Exception {
        RowsProvider.install("media");
        RowsProvider.put(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, AUDIO_COLUMNS, row(8, "Bell", "X", "/system/media/audio/bell.ogg", 1000));
        // Built with a null intent, so the list screen is shown here without a home tile.
        RingCropListActivity rings = listed(RingCropListActivity.class, null);
        canWriteSettings(true);
        ((ListView) rings.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.apply).performClick();
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        // Items 6, 7 and 8 set the ringtone, notification and alarm. Each update sets only its own
        // flag, clears IS_MUSIC and writes the row's internal-volume uri, ending in id 8, to the
        // matching default.
        for (int choice = 0; choice < 3; choice++) {
            rings.onContextItemSelected(new RoboMenuItem(6 + choice));
            ContentValues values = RowsProvider.updates.get(choice);
            for (int flag = 0; flag < 3; flag++) {
                assertEquals(flag == choice, values.getAsBoolean(flags[flag]));
            }
            assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
            assertEquals("content://media/internal/audio/media/8", Settings.System.getString(app.getContentResolver(), settings[choice]));
        }
    }

    @Test
    public void ffmpegGetsTheWholeSecondsShownAsStartAndLength() throws Exception {
        File song = audio("clip.m4a", 5);
        File args = new File(app.getCacheDir(), "args.txt");
        // A shell script named ffmpeg in the cache folder records its arguments, then runs the
        // real ffmpeg; the test relies on the cutter running this one, so it sees what was passed.
        FileWriter script = new FileWriter(new File(app.getCacheDir(), "ffmpeg"));
        script.write("#!/bin/sh\necho \"$@\" > " + args + "\nexec ffmpeg \"$@\"\n");
        script.close();
        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class,
                new Intent(app, RingEditActivity.class).putExtra("audioPath", song.getPath())).setup().get();
        ((SeekBar) cutter.findViewById(R.id.ring_edit_start_seek)).setProgress(1500);
        ((SeekBar) cutter.findViewById(R.id.ring_edit_end_seek)).setProgress(4700);
        // 1500 shows as 00:01 and 4700 as 00:04, truncated to whole seconds.
        assertEquals("Start: 00:01", text(cutter, R.id.ring_edit_start_time));
        assertEquals("End: 00:04", text(cutter, R.id.ring_edit_end_time));
        save(cutter);
        String given = new String(Files.readAllBytes(args.toPath())).trim();
        File out = new File(MusicListManager.instance().getAllTemplates().get(0).musicUrl);
        // ffmpeg gets the shown seconds, start 00:01 and length 4 - 1 = 00:03, with no video and
        // the audio stream copied, so the output is 3 s rather than the 3.2 s between the seek
        // positions.
        assertEquals("-i " + song + " -ss 00:01 -t 00:03 -vn -c:a copy " + out, given);
        assertEquals(3.0, Ffmpeg.duration(out), 0.15);
    }
}
