/*
 * Lists local audio tracks and lets the user preview each one, crop it, or make it the ringtone,
 * notification or alarm sound, or a contact's ringtone. SongMetadataReader feeds tracks into
 * items, which RingCropAdapter displays and filters by the search text. The adapter reports taps
 * back through onSelectedMusic, which either toggles a SamplePlayerManager preview or opens the
 * context menu. Every menu action reads the shared currentModel and currentPath, so
 * onSelectedMusic must set them first. Setting a system sound may detour through the
 * write-settings screen, and saveSetCmdType carries the chosen sound type across that round trip.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import a.a.AdConfig;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetra.ads.wallview.FotoAbroadInterstitialAd;
import com.mitetra.comlib.TCommUtil;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.ui.CustomStyleDialog;
import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.global.TGlobalVar;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;

/**
 * Implements MusicSelectListener so the adapter can pass row taps back through onSelectedMusic
 * once setCellLisener registers this activity.
 */
public class RingCropListActivity extends ListActivity implements MusicSelectListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private SAutoBgButton backBtn = null;
    private EditText mEtSearch = null;
    private Button mBtnClearSearchText=null;
    private LinearLayout mLayoutClearSearchText=null;
    private ImageView searchNormal = null;
    private LinearLayout searchInput = null;
    private ImageView recordBtn = null;
    private TextView titleView = null;

    private Cursor mInternalCursor;
    private Cursor mExternalCursor;
    /**
     * Filled one model at a time by the reader callback and handed to the adapter only after the
     * reader reports the end of the scan.
     */
    private ArrayList<BTMusicModel> items;
    private RingCropAdapter listAdapter;
    private boolean mShowAll;
    private SamplePlayerManager mMusicPlayManager = null;
    /**
     * The empty string means no track is selected yet; startCutActivity and onSelectedMusic test
     * for it, and setVoice matches it against the MediaStore DATA column.
     */
    private String currentPath = "";
    /**
     * Null until the first selection; getUri dereferences it, and its isPlay flag is kept in step
     * with the player state.
     */
    private BTMusicModel currentModel = null;
    private com.mitetra.convertermp3.utils.SongMetadataReader songMetadataReader;
    /**
     * The CMD_ values serve both as context menu item ids and as the values stored in
     * saveSetCmdType.
     */
    private static final int CMD_PAUSE = 2;
    private static final int CMD_PLAY = 3;
    private static final int CMD_EDIT = 4;
    private static final int CMD_DELETE = 5;
    private static final int CMD_SET_AS_RINGTONE = 6;
    private static final int CMD_SET_AS_NOTIFICATION = 7;
    private static final int CMD_SET_AS_ALARM = 8;
    private static final int CMD_SET_AS_CONTACT = 9;
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 10;
    private ImageView musicHint;
    private RelativeLayout mMusicHintLayout;
    /**
     * Set just before the permission check so that setVoice, possibly run later from
     * onActivityResult, still knows which default sound to change.
     */
    private int saveSetCmdType = CMD_SET_AS_ALARM;
    private ProgressBar progressBar;

    private FotoAbroadInterstitialAd mFotoAbroadInterstitialAd = null;

    /**
     * Request code that onRequestPermissionsResult matches for the contacts permission request.
     */
    private static final int PERMISSION_READ_CONTACTS = 15;

    @Override
    public void onCreate(Bundle icicle) {
        // The order matters: items must exist before initAdapterNew starts adding to it, and
        // initTarbarUI must run first because initAdapterNew uses the progressBar it looks up.
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// hide the status bar
        mShowAll = false;
        setContentView(R.layout.media_select);
        AdConfig.loadAndShowAds("ring_crop_activity", this);
        items = new ArrayList<BTMusicModel>();
        initTarbarUI();
        initAdapterNew();
    }

    private void initTarbarUI() {
        backBtn = (SAutoBgButton) this.findViewById(R.id.btn_back);
        searchInput = (LinearLayout) this.findViewById(R.id.search_input);
        mEtSearch = (EditText) this.findViewById(R.id.et_search);
        mBtnClearSearchText=(Button)this.findViewById(R.id.btn_clear_search_text);
        mLayoutClearSearchText=(LinearLayout)this.findViewById(R.id.layout_clear_search_text);
        searchNormal = (ImageView) this.findViewById(R.id.search);
        recordBtn = (ImageView) this.findViewById(R.id.record);
        titleView = (TextView) this.findViewById(R.id.title);
        musicHint = (ImageView) findViewById(R.id.music_hint);
        mMusicHintLayout = (RelativeLayout) this.findViewById(R.id.music_hint_layout);
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        // After every edit, shows the clear button only while the field holds text, then
        // re-filters the list.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int textLength=mEtSearch.getText().length();
                if (textLength>0){
                    mLayoutClearSearchText.setVisibility(View.VISIBLE);

                }else{
                    mLayoutClearSearchText.setVisibility(View.GONE);
                }
                // Does nothing until the adapter exists, so typing before the scan ends filters
                // nothing.
                refreshListView();
            }
        });
        mBtnClearSearchText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0){
                // Setting the text to empty fires afterTextChanged, which hides the clear layout
                // and re-filters with an empty query.
                mEtSearch.setText("");
                mLayoutClearSearchText.setVisibility(View.GONE);

            }
        });
        // Swaps the title for the search field and raises the keyboard on it.
        searchNormal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchInput.setVisibility(View.VISIBLE);
                mEtSearch.requestFocus();
                searchNormal.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                showKeyBoard(mEtSearch);
            }
        });
        // The record button is wired up and shown only on API 16 and later; on older versions it
        // keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= 16) {
            recordBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyBoard(mEtSearch);
                    onRecord();
                }
            });
            recordBtn.setVisibility(View.VISIBLE);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Fetches the shared player on demand; onStopMusic clears the field, so the next play fetches
     * the instance again.
     */
    private void loadPlayManager() {
        if (mMusicPlayManager == null) {
            mMusicPlayManager = SamplePlayerManager.getInstance(this);
        }
    }

    /**
     * Accepts null and then does nothing.
     */
    public void hideKeyBoard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    public void showKeyBoard(View v) {
        // The keyboard is requested only when the view actually takes focus.
        if(v.requestFocus()){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the progress bar while the reader reports tracks one by one. Only when it signals the
     * end is the adapter built, the list attached and the empty-library hint decided.
     */
    private void initAdapterNew() {
        progressBar.setVisibility(View.VISIBLE);
        songMetadataReader = new com.mitetra.convertermp3.utils.SongMetadataReader(this, true);
        songMetadataReader.readLocalMusicListener(new com.mitetra.convertermp3.utils.SongMetadataReader.ReadLocalMusic() {
            @Override
            public void readLocalMusic(BTMusicModel musicInfo) {
                if (musicInfo != null) {
                    items.add(musicInfo);
                }
            }

            @Override
            public void readLocalMusicEnd() {
                progressBar.setVisibility(View.GONE);
                listAdapter = new RingCropAdapter(RingCropListActivity.this);
                listAdapter.setCellLisener(RingCropListActivity.this);
                listAdapter.setItems(items);
                setListAdapter(listAdapter);
                // Lets focusable views inside each row take focus and clicks themselves.
                getListView().setItemsCanFocus(true);
                noLocalMusicHint(listAdapter.getCount());
            }
        });

        // Runs right away, without waiting for the scan to end, so the list is already registered
        // for the menu that onSelectedMusic opens.
        registerForContextMenu(getListView());
    }

    private void noLocalMusicHint(int itemCount) {
        // Shows the hint layout only when the list is empty; otherwise it is hidden.
        if (itemCount == 0) {
            if (TCommUtil.WTIsSimpleChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslisten);
            } else if(TCommUtil.WTIsTraditionalChinese()) {
                musicHint.setImageResource(R.drawable.nocontents_friendslisten);
            }else{
                musicHint.setImageResource(R.drawable.nocontents_friendslisten);
            }
            mMusicHintLayout.setVisibility(View.VISIBLE);
        } else {
            mMusicHintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader so no further callbacks reach this destroyed activity, then releases
        // the player and the interstitial.
        if (songMetadataReader != null) {
            songMetadataReader.stopTask();
        }
        onStopMusic();
        if (mFotoAbroadInterstitialAd != null) {
            mFotoAbroadInterstitialAd.destoryInterstitialAd();
            mFotoAbroadInterstitialAd = null;
        }
    }

    private void onPlayNewMusic() {
        // Starts the preview of currentPath, then asks the converter service to pause so the two
        // do not play together.
        loadPlayManager();
        mMusicPlayManager.playBackgroundMusic(currentPath);
        stopPlayService();
    }

    private void stopPlayService() {
        // Broadcasts the action ACTIVITY_CONVERTER_SERVICE with isPause set to true to any
        // receiver registered for it; exceptions are printed and swallowed.
        try {
            Intent intent = new Intent();
            intent.putExtra("isPause", true);
            intent.setAction("ACTIVITY_CONVERTER_SERVICE");
            sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Assumes currentModel is non-null, which onSelectedMusic checks first. With a live player it
     * pauses or resumes and mirrors the result in isPlay. With no player, for example after
     * opening the menu stopped it, it starts fresh playback of currentPath.
     */
    private void onChangeStatus() {
        if (mMusicPlayManager != null && mMusicPlayManager.getmMediaPlayer() != null) {
            if (mMusicPlayManager.isPlaying()) {
                currentModel.isPlay = false;
                mMusicPlayManager.getmMediaPlayer().pause();
            }else {
                currentModel.isPlay = true;
                mMusicPlayManager.getmMediaPlayer().start();
            }
        }else {
            loadPlayManager();
            currentModel.isPlay = true;
            mMusicPlayManager.playBackgroundMusic(currentPath);
            stopPlayService();
        }
    }

    private void onStopMusic() {
        // Destroys the shared player through the static call, then drops the local reference. Safe
        // to call when nothing is playing, which onDestroy and onBackPressed rely on.
        if (mMusicPlayManager != null) {
            SamplePlayerManager.destory();
        }
        mMusicPlayManager = null;
        if (currentModel != null) {
            currentModel.isPlay = false;
        }
        if (listAdapter != null) {
            // Resetting the crop position to -1 and redrawing clears any playing-state display in
            // the rows.
            listAdapter.setCropPosition(-1);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void onBackPressed() {
        // super finishes the activity first; stopping the music and the slide-out animation then
        // apply to that exit.
        super.onBackPressed();
        onStopMusic();
        overridePendingTransition(R.anim.hold, R.anim.push_right_out);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (currentModel != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                // Menu item ids are the CMD_ values, which onContextItemSelected switches on. Crop is
                // offered only on API 16+, matching the record button.
                menu.add(0, CMD_EDIT, 0, R.string.music_cut_apply);
            }
            // All four "set as" entries are always offered once a track is selected.
            menu.add(0, CMD_SET_AS_RINGTONE, 0, R.string.context_menu_default_ringtone);
            menu.add(0, CMD_SET_AS_NOTIFICATION, 0, R.string.context_menu_default_notification);
            menu.add(0, CMD_SET_AS_ALARM, 0, R.string.context_menu_default_alarm);
            menu.add(0, CMD_SET_AS_CONTACT, 0, R.string.context_menu_contact);
        }
    }
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // The three sound types store their type and then go through the write-settings check; the
        // contact entry goes through the contacts permission flow; unknown ids fall back to super.
        switch (item.getItemId()) {
            case CMD_EDIT:
                startCutActivity();
                break;
            case CMD_DELETE:
                confirmDelete();
                break;
            case CMD_SET_AS_RINGTONE:
                saveSetCmdType = CMD_SET_AS_RINGTONE;
                requestPermission();
                break;
            case CMD_SET_AS_NOTIFICATION:
                saveSetCmdType = CMD_SET_AS_NOTIFICATION;
                requestPermission();
                break;
            case CMD_SET_AS_ALARM:
                saveSetCmdType = CMD_SET_AS_ALARM;
                requestPermission();
                break;
            case CMD_SET_AS_CONTACT:
                result = chooseContactForRingtone(item);
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // If the plain permission check fails, Settings.System.canWrite decides. When writing is
        // not allowed, dialog type 1 sends the user to the write-settings screen with request code
        // 8.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            setVoice();
        } else {
            if (!Settings.System.canWrite(this)) {
                popDialog(1, getResources().getString(R.string.audio_notification));
            }else{
                setVoice();
            }
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8 is the request code popDialog uses for the write-settings screen. canWrite is checked
        // again on return, and on success the saved saveSetCmdType is applied.
        if (requestCode == 8) {
            if (Settings.System.canWrite(this)) {
                setVoice();
            } else {
                Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Finds the MediaStore row under getUri whose DATA equals currentPath and sets exactly one of
     * the ringtone, notification and alarm flags to true. IS_MUSIC is cleared, and the system
     * default of that type is then pointed at the URI. For example, CMD_SET_AS_NOTIFICATION gives
     * IS_NOTIFICATION true, the other three false, and TYPE_NOTIFICATION as the default.
     */
    private void setVoice() {
        ContentValues cv = new ContentValues();
        Uri uri = getUri();
        Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[] {currentPath}, null);
        // If no row matches the path, nothing is changed and no toast appears; the cursor is
        // closed either way below.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            switch (saveSetCmdType) {
                case CMD_SET_AS_RINGTONE:
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case CMD_SET_AS_NOTIFICATION:
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
                case CMD_SET_AS_ALARM:
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                    cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    break;
            }
            try {
                getContentResolver().update(uri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{currentPath});
                switch (saveSetCmdType) {
                    case CMD_SET_AS_RINGTONE:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
                        break;
                    case CMD_SET_AS_NOTIFICATION:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                        break;
                    case CMD_SET_AS_ALARM:
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                        break;
                }
                Toast.makeText(RingCropListActivity.this, R.string.context_menu_default, Toast.LENGTH_SHORT).show();
                // Redraws the list one second later, after the default has been changed.
                new Handler().postDelayed(new Runnable() {
                                              public void run() {
                                                  if (listAdapter != null) {
                                                      listAdapter.notifyDataSetChanged();
                                                  }
                                              }
                                          }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RingCropListActivity.this, R.string.context_menu_default_error, Toast.LENGTH_SHORT).show();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    private void showAdDialog() {
        // Destroys any earlier interstitial before creating a new one, so at most one is held;
        // onDestroy releases it.
        if (mFotoAbroadInterstitialAd != null) {
            mFotoAbroadInterstitialAd.destoryInterstitialAd();
            mFotoAbroadInterstitialAd = null;
        }
        mFotoAbroadInterstitialAd = new FotoAbroadInterstitialAd();
        mFotoAbroadInterstitialAd.laodInterstitialAd(this, TGlobalVar.instance().getAdIdFromIdsMap("RINGCTOP_INTERSTIAL_AD_ID"), true);
    }

    /**
     * select contact
     */
    private void showContact() {
        try {
            // Passes the track's content URI string, not its file path, under the "musicPath"
            // extra; this needs currentModel to be set.
            Intent intent = new Intent(this, ChooseContactActivity.class);
            intent.putExtra("musicPath", getUri().toString());
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
            overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }catch (Exception e) {
            Log.e("Mp3 Converter", "Couldn't open Choose Contact window");
        }
    }
    private boolean chooseContactForRingtone(MenuItem item) {
        // Both the read and write contacts permissions must be granted. The method always returns
        // true, so the menu event counts as handled whichever branch runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContact();
        } else {
            requestReadPermission();
        }
        return true;
    }

    private void requestReadPermission() {
        // When Android says a rationale should be shown, dialog type 2 points the user to the app
        // details screen instead of asking again; otherwise both permissions are requested under
        // code 15.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            popDialog(2, getResources().getString(R.string.presses_contact_ringtone));
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSION_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_READ_CONTACTS) {
            // Only the first result decides, and it belongs to READ_CONTACTS, the first entry in
            // the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContact();
            } else {
                Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
            }
        }
    }
    private void confirmDelete() {}

    private void onDelete() {}

    private Uri getUri() {
        String path = MediaStore.Audio.Media.getContentUriForPath(currentPath) + "";
        return Uri.parse(path + "/" + currentModel.musicId);
    }

    private void showFinalAlert(CharSequence message) {
        // Builds a non-cancelable failure dialog whose OK button only dismisses it.
        new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        }).setCancelable(false).show();
    }

    private void onRecord() {
        try {
            // Stops the preview and the service playback before opening the editor in recording
            // mode, marked by audioPath "record" and isFromRecordAudio true.
            onStopMusic();
            stopPlayService();
            Intent intent = new Intent(this, RingEditActivity.class);
            intent.putExtra("audioPath", "record");
            intent.putExtra("isFromRecordAudio", true);
            intent.putExtra("musicIconPath", "");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        }catch (Exception e) {
            Log.e("Mp3 Converter", "Couldn't start editor");
        }
    }

    private void startCutActivity() {
        // Runs only once a track is selected; it opens the same editor with the real path and
        // without the recording flag.
        if (!(currentPath.equals(""))) {
            try {
                onStopMusic();
                stopPlayService();
                Intent intent = new Intent(this, RingEditActivity.class);
                intent.putExtra("audioPath", currentPath);
                intent.putExtra("musicIconPath", "");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            } catch (Exception e) {
                Log.e("Mp3 Converter", "Couldn't start editor");
            }
        }
    }
    private void refreshListView() {
        // Guarded so that text changes before the scan finishes, or during setup, are ignored.
        if (mEtSearch != null && listAdapter != null) {
            listAdapter.filterMusic(mEtSearch.getText().toString());
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows a permission hint dialog; type 1 opens the write-settings screen,
     * any other type opens the app details screen.
     */
    private void popDialog(final int type, String title) {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(title);
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // The negative button, labelled OK, carries out the action; the positive button, labelled
        // cancel, only dismisses.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (type == 1) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + Constants.getPackageName(RingCropListActivity.this)));
                        // Request code 8 routes the return from this screen to onActivityResult,
                        // which retries setVoice.
                        startActivityForResult(intent, 8);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", Constants.getPackageName(RingCropListActivity.this), null));
                        startActivity(intent);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setPositiveButton(com.mitetra.fotophotoselector.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CustomStyleDialog dialog = builder.create();
        // The dialog ignores taps outside it and closes only through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onSelectedMusic(BTMusicModel model, String type, View v) {
        // Ignores a null model or one with an empty URL. "showMenu" selects the model and opens
        // the menu. Any other type plays or toggles: tapping A plays it, tapping A again pauses
        // it, and tapping B then clears A's flag and plays B.
        if (model != null && !(model.musicUrl.equals(""))) {
            if (type.equals("showMenu")) {
                currentModel = model;
                currentPath = currentModel.musicUrl;
                openContextMenu(v);
                // Runs after currentModel has been switched, so the menu's track has its isPlay
                // cleared and any preview stops while the menu is open.
                onStopMusic();
            } else {
                if (!(currentPath.equals("")) && currentModel != null) {
                    if (model.musicUrl.equals(currentPath)) {
                        onChangeStatus();
                    } else {
                        currentModel.isPlay = false;
                        currentModel = model;
                        currentModel.isPlay = true;
                        currentPath = model.musicUrl;
                        onPlayNewMusic();
                    }
                } else {
                    currentModel = model;
                    currentModel.isPlay = true;
                    currentPath = model.musicUrl;
                    onPlayNewMusic();
                }
            }
        }
    }
}
