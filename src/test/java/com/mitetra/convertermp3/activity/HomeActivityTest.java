/*
 * Robolectric tests of HomeActivity, built fresh for each test. They cover the two-tab bar's
 * checked look and change listener, a video path passed at start opening the cutter, and the
 * feature tiles asking for storage before opening their screens. They also cover the rationale
 * dialog, the settings screen, and the press-back-twice exit that removes the thumbnail folder on
 * destroy. Permission answers are fed back through the shadow activity the way the system returns
 * them, and the main looper is idled wherever a step's effect is posted.
 */
package com.mitetra.convertermp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calmedex.activity.SysConfig;
import com.mitetra.convertermp3.activity.musicCrop.RingCropListActivity;
import com.mitetra.convertermp3.activity.musicCrop.SelectMusicActivity;
import com.mitetra.convertermp3.activity.videoCrop.VideoCutActivity;
import com.mitetra.convertermp3.activity.videoCrop.VideoSelectActivity;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.testing.Ffmpeg;
import com.mitetra.convertermp3.ui.NavigationTabView;
import com.mitetra.video.converter.mp3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's jobs: tabs, tiles (with and without storage permission), settings, back/exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The storage permissions the tiles request; answerPermissions expects them as the first two
     * requested names.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so views exist and listeners
        // are set before any test clicks.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @Test
    public void tappedTabIsCheckedAndReported() {
        NavigationTabView tabs = (NavigationTabView) home.findViewById(R.id.home_navibar);
        assertTabs(tabs, 0);
        tabs.getChildAt(1).performClick(); // the home's own listener: tab 1 has no page, home stays
        assertTabs(tabs, 1);
        tabs.getChildAt(0).performClick();
        // Idling lets the fragment transaction for tab 0 run before the fragment's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs(tabs, 0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content).isVisible());
        final List<Integer> changes = new ArrayList<>();
        // With the listener replaced, the test sees each tap reported by its index, in tap order.
        tabs.setOnTabViewChangedListener(new NavigationTabView.OnTabViewChangedListener() {
            @Override
            public void onChange(int index) {
                changes.add(index);
            }
        });
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        assertEquals("[1, 0]", changes.toString());
    }

    private static void assertTabs(NavigationTabView tabs, int checked) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.tabview_title);
            // The checked tab has a black title and the tab_bg_checked background; every other tab
            // has a gray title and tab_bg_normal.
            assertEquals(i == checked ? Color.BLACK : Color.GRAY, title.getCurrentTextColor());
            assertEquals(i == checked ? R.drawable.tab_bg_checked : R.drawable.tab_bg_normal,
                    shadowOf(tabs.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aVideoPathGivenAtTheStartOpensTheCutScreen() throws Exception {
        // A one-second video is written, and its duration is registered because the shadow
        // retriever reads nothing from the file.
        File video = Ffmpeg.video(new File(Environment.getExternalStorageDirectory(), "Movies/start.mp4"), 1);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class,
                new Intent(start).putExtra("local_video_path", video.getPath())).setup().get();
        Intent cut = shadowOf(opened).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        // Path, title (the file name without its extension) and duration are joined in one string,
        // so a mismatch shows all three.
        assertEquals(video.getPath() + " start 1000", cut.getStringExtra("video_path") + " "
                + cut.getStringExtra("video_title") + " " + cut.getLongExtra("video_time", 0));
        // The start intent is reused with the extra set to an empty path, which must open nothing.
        HomeActivity empty = Robolectric.buildActivity(HomeActivity.class,
                start.putExtra("local_video_path", "")).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void tilesAskForStorageThenOpenTheirScreens() {
        ShadowActivity shadow = shadowOf(home);
        int[] tiles = {R.id.edit_video, R.id.music_list, R.id.music_select, R.id.ring_edit};
        Class<?>[] screens = {VideoSelectActivity.class, MusicListActivity.class,
                SelectMusicActivity.class, RingCropListActivity.class};
        home.findViewById(R.id.edit_video).performClick();
        // When denied, no screen opens and the missing-permission toast shows.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(home.getString(R.string.notfind_permission), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each granted answer opens the tile's screen at once, in the same order as screens.
            answerPermissions(PackageManager.PERMISSION_GRANTED);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // With storage already granted, a tap opens the screen with no request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.mp3_download).performClick();
        Intent download = shadow.getNextStartedActivity();
        home.findViewById(R.id.video_show).performClick();
        Intent show = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        // The two link tiles open fixed web addresses with ACTION_VIEW; only the prefixes are
        // checked.
        assertTrue(download.getDataString().startsWith("https://ad.apps.fm/DkPk"));
        assertTrue(show.getDataString().startsWith("https://ad.apps.fm/x_0j"));
    }

    /** Answers the system permission dialog the tap opened, as Android hands the answer back. */
    private void answerPermissions(int result) {
        // The request is recorded as a started activity, and its names are read back so the answer
        // matches them in length and order.
        Intent asked = shadowOf(home).getNextStartedActivity();
        String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only the first two names are compared, so a request that adds further permissions still
        // passes.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(permissions).subList(0, 2));
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Every requested permission gets the same result.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void deniedBeforeShowsRationaleWhoseOkOpensAppDetails() {
        shadowOf(home.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        home.findViewById(R.id.music_list).performClick();
        // With the rationale flag set, the home shows its own dialog instead of requesting the
        // permission.
        assertNull(shadowOf(home).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_dialog),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // In this dialog the view with the negative-button id is the one that closes it and opens
        // the app's details page.
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + home.getPackageName(), details.getDataString());
    }

    @Test
    public void gearOpensSettingsWhoseRateRowOpensTheStore() {
        home.findViewById(R.id.img_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The settings screen opens with the push-from-bottom enter animation.
        assertEquals(R.anim.push_bottom_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // The version row shows 1.0.3, the app version the online version gate also compares
        // against.
        assertEquals("Version 1.0.3", ((TextView) setting.findViewById(R.id.setting_version)).getText().toString());
        setting.findViewById(R.id.setting_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(setting).getNextStartedActivity().getDataString());
        // Tapping the rate row also records the five-star flag in SysConfig.
        assertTrue(SysConfig.isfivestarrated());
        setting.findViewById(R.id.setting_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndLeavingRemovesThumbnails() throws Exception {
        File thumbs = new File(Constants.VIDEO_THUM_DIR, "a.jpg");
        // The thumbnail folder is created with one file in it, so its removal on destroy can be
        // seen.
        assertTrue(thumbs.getParentFile().mkdirs() && thumbs.createNewFile());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(home.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A key other than back neither toasts nor exits, and the next back still counts as the
        // second press.
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
        // Destroy removes the whole thumbnail folder, not only its files.
        controller.pause().stop().destroy();
        assertFalse(thumbs.getParentFile().exists());
    }

    private void press(int keyCode) {
        // dispatchKeyEvent must report the key as handled, and idling then runs anything the press
        // posted.
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
