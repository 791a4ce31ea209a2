/*
 * Lists local audio tracks, plays a preview when one is tapped, and opens RingEditActivity with an
 * audio path for cropping. onCreate builds the views, and requestLocalMusic gathers tracks from
 * SongMetadataReader, filling the adapter only once reading ends. Rows report taps to
 * onSelectedMusic: the "showMenu" type opens the editor, and any other type starts, pauses or
 * switches the preview in playBgMusic. The editor can also be reached from the context menu, a
 * system file picker or the record button. Each route into the editor, as well as back and
 * destroy, first calls onStopMusic, which tears down the shared SamplePlayerManager and clears the
 * play state.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.start.Start;
import com.mitetra.comlib.TCommUtil;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.convertermp3.utils.SongMetadataReader;
import com.mitetra.convertermp3.utils.SongMetadataReader.ReadLocalMusic;
import com.mitetra.photoselector.utility.fileUtility;
import com.mitetra.video.converter.mp3.R;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class SelectMusicActivity extends ListActivity implements OnClickListener, MusicSelectListener{
	private final static String TAG = "SelectMusicActivity";
	private ProgressBar progressBar;
	private SongMetadataReader songMetadataReader;
	private SAutoBgButton backBtn;
	private ImageView recordBtn = null;
	private ArrayList<BTMusicModel> items;
	private selectListAdapter listAdapter;
	private ImageView musicHint;
	private RelativeLayout mMusicHintLayout;
	private ImageView selectFile = null;
	
	private final static int CMD_PLAY = 4;
	private final static int CMD_PAUSE = 5;
	private final static int CMD_EDIT = 6;
	/**
	 * Matched case-insensitively against the end of a path, e.g. "Song.MP3" passes through ".mp3"
	 * while "a.flac" is rejected.
	 */
	private final static String[] supportPlayExtension = {".mp3", ".m4a", ".ogg", ".wav",".aac", ".wma"};
	
	private SamplePlayerManager mMusicPlayManager = null;
	private BTMusicModel currentModel = null;
	/**
	 * Set by onSelectedMusic when the tapped track has the same musicUrl as currentModel; it makes
	 * playBgMusic toggle rather than load.
	 */
	private boolean isEqualModel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_music_select);
		
		Start.runNow(this);

		items = new ArrayList<BTMusicModel>();
		
		initView();
		
		Log.v(TAG, "onCreate");
	}
	
    @Override
    public void onBackPressed() {
    	// The preview stops before the exit animation is set and the activity finishes.
    	onStopMusic();
    	overridePendingTransition(R.anim.hold, R.anim.push_right_out);
        super.onBackPressed();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();		
		// The reader task is stopped before the bitmaps are recycled, so no further models are
		// added while their covers are freed.
		if (songMetadataReader != null) 
			songMetadataReader.stopTask();
		onStopMusic();
		clearLocalData();
	}
	
	private void initView(){
		backBtn = (SAutoBgButton)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		recordBtn = (ImageView)findViewById(R.id.record);
		selectFile = (ImageView)findViewById(R.id.select_file);
		
		// The record and file-select buttons get click listeners and are made visible only on API
		// 16 and above, matching the editor's minimum in starCutActivity.
		if(Build.VERSION.SDK_INT >= 16){
			recordBtn.setOnClickListener(this);
			recordBtn.setVisibility(View.VISIBLE);
			
			selectFile.setOnClickListener(this);
			selectFile.setVisibility(View.VISIBLE);
		}
		
		musicHint = (ImageView) findViewById(R.id.music_hint);
		mMusicHintLayout = (RelativeLayout)findViewById(R.id.music_hint_layout);
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		requestLocalMusic();
		registerForContextMenu(getListView());
	}
	
	public void requestLocalMusic() {
		progressBar.setVisibility(View.VISIBLE);
		songMetadataReader = new SongMetadataReader(this);
		// Each callback appends to items, but the adapter is created only in readLocalMusicEnd, so
		// the list stays empty until reading has finished.
		songMetadataReader.readLocalMusicListener(new ReadLocalMusic() {
			
			@Override
			public void readLocalMusic(BTMusicModel infoModel) {
				if(infoModel != null){
					items.add(infoModel);
				}
				
			}
			
			@Override
			public void readLocalMusicEnd() {
				progressBar.setVisibility(View.GONE);
				listAdapter = new selectListAdapter(SelectMusicActivity.this);
				listAdapter.setCellLisener(SelectMusicActivity.this);
				listAdapter.setItems(items);
				setListAdapter(listAdapter);
				getListView().setItemsCanFocus(true);
				noLocalMusicHint(listAdapter.getCount());
			}
		});
		loadPlayManager();
		
	}
	
	private void loadPlayManager(){
		if(mMusicPlayManager == null){
			mMusicPlayManager = SamplePlayerManager.getInstance(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.record:
			onRecord();
			break;
			
		case R.id.select_file:
			selectMusicFile();
			break;
		}
	}
	
	private void onStopMusic(){
		if(mMusicPlayManager != null){
			// destory() drops the singleton, and nulling mMusicPlayManager sends the next tap down
			// the first branch of playBgMusic, where a new manager is fetched.
			SamplePlayerManager.destory();
		}
		isEqualModel = false;
		mMusicPlayManager = null;
		if(currentModel != null){
			currentModel.isPlay = false;
		}
		if(listAdapter != null){
			// Resets the adapter's crop position and redraws, so no row keeps showing the playing
			// state.
			listAdapter.setCropPosition(-1);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	public void clearLocalData(){
		// Only the cover bitmaps are freed; the models remain in items.
		if(items != null && items.size() > 0){
			for (int i = 0; i < items.size(); i++) {
				BTMusicModel infoModel = items.get(i);
				if(infoModel.bitmap != null){
					infoModel.bitmap.recycle();
				}
			}
		}
	}

	private void noLocalMusicHint(int count){
		// The hint layout is shown only when reading found no tracks.
		if(count == 0){
        	if(TCommUtil.WTIsSimpleChinese()) {
        		musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			} else if(TCommUtil.WTIsTraditionalChinese()) {
				musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			} else {
				musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			}
			mMusicHintLayout.setVisibility(View.VISIBLE);
		}else{
			mMusicHintLayout.setVisibility(View.GONE);
		}
	}
	
	private void selectMusicFile() {
		Intent intent = null;
		// API 19 and above uses the document picker, and older versions use GET_CONTENT; request
		// code 12 is matched in onActivityResult.
		if (Build.VERSION.SDK_INT >= 19) {
			intent = new Intent(
					Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		intent.setType("audio/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a audio file"), 12);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == android.app.Activity.RESULT_OK) {
				Uri uri = data.getData();
				try {
					// The returned Uri is resolved to a file path so its extension can be checked
					// and the path handed to the editor.
					String path = fileUtility.getFilePath(this, uri);

					if (isSuppirtPlayType(path)) {
						starCutActivity(path);
					} else {
						Toast.makeText(this, R.string.bad_extension_error,
								Toast.LENGTH_LONG).show();
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onSelectedMusic(BTMusicModel musicsInfo, String type, View v) {
		// The comparison is made before the empty check, so an empty URL still updates
		// isEqualModel.
		if(currentModel != null && musicsInfo.musicUrl.equals(currentModel.musicUrl)){
			isEqualModel = true;
		}else{
			isEqualModel = false;
		}
		
		if (!musicsInfo.musicUrl.equals("")) {
			if (type.equals("showMenu")) {// 弹出菜单裁剪
				currentModel = musicsInfo;
				onStopMusic();
				startCutActivity();
			} else {
				if (!musicsInfo.musicUrl.equals("")) {
					playBgMusic(musicsInfo);
				}
			}
		}
	}
	
	/**
	 * Example: tapping A plays it, tapping A again pauses it, and tapping B marks A as not playing
	 * and loads B into the same player, where it is reset.
	 */
	private void playBgMusic(BTMusicModel musicsInfo){
		if (mMusicPlayManager == null) {
			loadPlayManager();
			// Broadcasts the pause request before local playback starts, so the two sources are
			// not heard together.
			stopPlayService();
			currentModel = musicsInfo;
			currentModel.isPlay = true;
			mMusicPlayManager.playBackgroundMusic(currentModel.musicUrl);
		} else {
			if (isEqualModel) {//当前选择的和上一次播放的是同一个歌曲，切换暂停/播放
				if(currentModel.isPlay){
					if (mMusicPlayManager.getmMediaPlayer() != null) {
						// The toggle calls the MediaPlayer directly, so the manager's own pause
						// flags are not updated; only currentModel.isPlay tracks the state.
						mMusicPlayManager.getmMediaPlayer().pause();
					}
					currentModel.isPlay = false;
				}else{
					if (mMusicPlayManager.getmMediaPlayer() != null) {
						mMusicPlayManager.getmMediaPlayer().start();
					}
					currentModel.isPlay = true;
				}
			} else {
				stopPlayService();
				if (currentModel != null) {
					currentModel.isPlay = false;
				}
				currentModel = musicsInfo;
				currentModel.isPlay = true;
				mMusicPlayManager.playBackgroundMusic(currentModel.musicUrl);
			}
		}
	}
	
	private void stopPlayService(){
		try{
			Intent action = new Intent();
			// Sends the "ACTIVITY_CONVERTER_SERVICE" action with isPause set to true; whatever
			// handles it is outside this class.
			action.putExtra("isPause", true);
			action.setAction("ACTIVITY_CONVERTER_SERVICE");
			sendBroadcast(action);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void onRecord(){
		try {

			onStopMusic();
			stopPlayService();
			Intent intent = new Intent(SelectMusicActivity.this, RingEditActivity.class);
			// "record" stands in place of a real path, and the isFromRecordAudio flag tells the
			// editor to record instead of loading a file.
			intent.putExtra("audioPath", "record");
			intent.putExtra("isFromRecordAudio", true);
			intent.putExtra("musicIconPath", "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.hold);
        } catch (Exception e) {
        	Log.e("Mp3 Converter", "Couldn't start editor");
        }
	}
	
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, CMD_EDIT, 0, R.string.music_cut_apply);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean found = true;
		int menuItemIndex = item.getItemId();

		switch (menuItemIndex) {
		// Edits the long-pressed row.
		case CMD_EDIT: {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The position of the long-pressed row is taken from the menu info, and the musicUrl
			// at that row is handed to the editor.
			starCutActivity(((BTMusicModel) listAdapter.getItem(info.position)).musicUrl);
			break;
		}
		default:
			found = super.onContextItemSelected(item);
			break;
		}

		return found;
	}

	private void starCutActivity(String audioPath) {
		// Below API 16 only a toast is shown and the editor is never opened.
		if(Build.VERSION.SDK_INT < 16){
        	Toast.makeText(this, R.string.home_api_press, Toast.LENGTH_LONG).show();
        	return;
        }
		if (!audioPath.equals("")) {
			try {
				// The preview is stopped and the external player paused before the editor starts,
				// so neither keeps playing behind it.
				onStopMusic();
				stopPlayService();
				Intent intent = new Intent(SelectMusicActivity.this,RingEditActivity.class);
				intent.putExtra("audioPath", audioPath);
				intent.putExtra("musicIconPath", "");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.hold);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startCutActivity() {
		// Opens the editor for the track stored in currentModel by onSelectedMusic, provided its
		// URL is not empty.
		if (currentModel != null && !currentModel.musicUrl.equals("")) {
			starCutActivity(currentModel.musicUrl);
		}
	}
	
	 public static boolean  isSuppirtPlayType(String name) {
	        // A null or empty name returns false without being lowercased.
	        if (!TextUtils.isEmpty(name)) {
	            for (String end : supportPlayExtension) {
	                if (name.toLowerCase().endsWith(end)) {
	                    return true;
	                }
	            }
	        }
	        return false;
	    }
}
