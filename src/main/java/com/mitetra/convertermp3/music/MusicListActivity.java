/*
 * Shows the saved audio list and lets the user play, cut, rename, tag, inspect, locate or delete
 * each entry, and may ask for a rating on leaving. Items come from the MusicListManager singleton
 * into a LocalMusicListAdapter. The static musicPlayManager keeps the current index, and the
 * activity drives a VideoControllerView by serving as its MediaPlayerControl. Play, pause and exit
 * commands go out as broadcasts with action "ACTIVITY_CONVERTER_SERVICE". Updates come back
 * through GetServiceMediaReceiver on "SERVICE_CONVERTER_ACTIVITY", which moves the highlighted row
 * and refreshes the controller. The adapter calls back through MusicPlayListener for row clicks,
 * song changes and the per-item action menu.
 */
package com.mitetra.convertermp3.music;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitetra.ads.wallview.FotoAbroadInterstitialAd;
import com.mitetra.comlib.TCommUtil;
import com.mitetra.convertermp3.activity.EditMusicDialog;
import com.mitetra.convertermp3.activity.FullscreenActivity;
import com.mitetra.convertermp3.activity.musicCrop.RingEditActivity;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.ui.CustomStyleDialog;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.mitetra.video.converter.mp3.R;
import com.calmedex.activity.SysConfig;
import com.calmedex.view.VideoControllerView;

import java.io.File;
import java.util.ArrayList;

public class MusicListActivity extends FullscreenActivity implements  MusicPlayListener,View.OnClickListener,VideoControllerView.MediaPlayerControl
{
	private static final String TAG = "MusicListActivity";
	private ListView mListView;
	private LocalMusicListAdapter listAdapter;
	private AlertDialog alertDialog = null;
	
	/**
	 * Static, so it outlives this activity and is shared with later instances; showMusicManager
	 * creates it and gives it the item list only while it is still null.
	 */
	public static MusicPlayManager musicPlayManager = null;
	private FotoAbroadInterstitialAd mFotoAbroadInterstitialAd = null;
	private RelativeLayout mMusicHintLayout;
	private ImageView musicHint;
	
	/**
	 * Taken from the "isFromCut" extra. When true, showMusicManager shifts the current index by
	 * one and backGradeDialog may show the rating prompt.
	 */
	private boolean isFromCut = false;
	
	private GetServiceMediaReceiver getMediaReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_music_list);
		
		Intent intent = getIntent();
		if(intent != null){
			isFromCut = intent.getBooleanExtra("isFromCut", false);
		}
		
		// Must run before the receiver is registered, because onReceive uses controller and
		// listAdapter, which initView creates.
		initView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SERVICE_CONVERTER_ACTIVITY");
		getMediaReceiver = new GetServiceMediaReceiver();
		
		registerReceiver(getMediaReceiver, filter);
		
		Log.v(TAG,"onCreate");
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
		super.onBackPressed();
	}
	
	@Override
	public void  onDestroy()
	{
		super.onDestroy();
		
		// The receiver registered in onCreate is removed here; clearLocalData then recycles the
		// item bitmaps.
		if (getMediaReceiver != null) {
			unregisterReceiver(getMediaReceiver);
		}
		
		clearLocalData();

		if (mFotoAbroadInterstitialAd != null)
		{
			mFotoAbroadInterstitialAd.destoryInterstitialAd();
			mFotoAbroadInterstitialAd = null;
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws rows on return so changes made by dialogs or the editor show up.
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Created in initView, anchored to progress_frame and hidden until prepareListener shows it.
	 */
	VideoControllerView controller;
	
	private void initView()
	{
		Button btnBack = (Button) findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(this);
    	
    	mListView = (ListView) findViewById(R.id.listview);
    	musicHint = (ImageView) findViewById(R.id.music_hint);
    	mMusicHintLayout = (RelativeLayout) findViewById(R.id.music_hint_layout);

		controller = new VideoControllerView(this);
		controller.setVisibility(View.GONE);
	    controller.setAnchorView((FrameLayout) findViewById(R.id.progress_frame));
		// The controller reads duration, position and play state through this activity's
		// MediaPlayerControl methods below.
		controller.setMediaPlayer(this);
        
        // requestLocalMusic must come first: showMusicManager reads items and listAdapter, which
        // it sets.
        requestLocalMusic();
		showMusicManager();

		convertermp3Application.getInstance().isFfmpegJobEnd = false;

	}
	
	/**
	 * The same list object MusicListManager.getAllTemplates returns, not a copy.
	 */
	private ArrayList<BTMusicModel> items;
	
	public void requestLocalMusic() 
	{
		// getAllTemplates first removes and saves away entries whose audio file is gone.
		items = MusicListManager.instance().getAllTemplates();
		listAdapter = new LocalMusicListAdapter(this);
		mListView.setAdapter(listAdapter);
		// Row clicks, song changes and the action button come back to the MusicPlayListener
		// methods of this activity.
		listAdapter.setCellLisener(this);
		listAdapter.setItems(items);
		
		noLocalMusicHint(listAdapter.getCount());
	}
	
	private void showMusicManager(){
		
		if(musicPlayManager == null){
			musicPlayManager = MusicPlayManager.getInstance(this);
			musicPlayManager.setMusicLists(items);
		}
		
		// An index of -1 means no entry is current, so the controller stays hidden.
		if(musicPlayManager.getListstIndex() > -1) {
			
			int preIndex = musicPlayManager.getListstIndex();
			
			// An insert at index 0, as MusicListManager.didTemplateInfoDownloadFinished does,
			// moves every older entry down one row; the +1 follows that shift. For example, stored
			// index 2 becomes 3 for both the manager and the adapter highlight.
			if(isFromCut){
				musicPlayManager.setListsIndex(preIndex + 1);
				listAdapter.setCurrentIndex(preIndex + 1);
			}
			else{
				musicPlayManager.setListsIndex(preIndex );
				listAdapter.setCurrentIndex(preIndex);
			}

			controller.updateCallbackUI();
			prepareListener();
		}

		doUpdateView();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// The on-screen back button takes the same path as the hardware back key.
		case R.id.btn_cancel:
			backGradeDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back goes to backGradeDialog, which either shows the rating prompt or calls
		// onBackPressed itself. super is never called, and false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			backGradeDialog();
		}
		return false;
	}
	
	public void prepareListener(){
		if(controller != null){
			controller.show();
	        controller.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recycles every item's bitmap. The items are MusicListManager's own model objects, so the
	 * recycled bitmaps stay attached to them after this screen closes.
	 */
	public void clearLocalData()
	{
		if(items != null && items.size() > 0)
		{
			for(int i = 0; i < items.size(); i++){
				BTMusicModel musicInfo = items.get(i);
				if(musicInfo.bitmap != null)
					musicInfo.bitmap.recycle();
			}
		}
	}
	
	private void backGradeDialog(){
		
		boolean isShowAlert = false;
		// A rating recorded in SysConfig (the settings screen's rate row) also ends the asking.
		boolean canAskGrade = SharedPreferencesUtil.getBoolean(this, "isShowGrade", true)
				&& !SysConfig.isfivestarrated();
		
		if(canAskGrade){
			// The counter advances on every leave while asking is allowed, even when isFromCut is
			// false. Starting at 0, the first leave sees 0 (a multiple of 5) and stores 1; the
			// next four leave visits store 2 to 5; at 5 it shows again and stores 1. The prompt
			// therefore appears on leave visits 1, 6, 11 and so on, and only if that visit came
			// from the cutter.
			int ShowAlert = SharedPreferencesUtil.getInt(this, "showGrade", 0);
			if((ShowAlert % 5) == 0){
				isShowAlert = true;
				ShowAlert = 0;
			}
			ShowAlert += 1;
			SharedPreferencesUtil.saveInt(this, "showGrade", ShowAlert);
		}
		
		// When the prompt is shown, its buttons call onBackPressed through dismissAlertDialog, so
		// the activity still closes.
		if(canAskGrade && isShowAlert && isFromCut){
			showRateAlert();
		}
		else{
			onBackPressed();
		}
	}
	
	public void doUpdateView() 
	{
		if(listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	/**
	 * Play and pause do not touch musicPlayManager; they broadcast an "isPause" flag to the player
	 * service.
	 */
	@Override
	public void start() {
		Intent intent = new Intent();
		intent.putExtra("isPause", false);
		sendToPlayerService(intent);
	}

	@Override
	public void pause() {
		Intent intent = new Intent();
		intent.putExtra("isPause", true);
		sendToPlayerService(intent);
	}

	/**
	 * Position queries return 0, and seekTo does nothing, until musicPlayManager exists.
	 */
	@Override
	public int getDuration() {
		return musicPlayManager != null ? musicPlayManager.getDuration():0;
	}

	@Override
	public int getCurrentPosition() {
		return musicPlayManager != null ? musicPlayManager.getCurrentPosition():0;
	}

	@Override
	public void seekTo(int pos) {
		if(musicPlayManager != null){
			musicPlayManager.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return musicPlayManager != null ? musicPlayManager.isPlaying():false;
	}

	/**
	 * Local files need no buffering, so the controller always sees 0.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Called by the adapter when a row is tapped to pause; the controller handles the playback
	 * change.
	 */
	@Override
	public void onItemClickedForPause()
	{
		controller.musicPlay();
	}

	@Override
	public void onChangMusic(BTMusicModel model) {
		
		// The adapter has already set its current index to the tapped row; that index is copied
		// into the manager before playback starts. Entries with an empty path are ignored.
		if(model != null && !model.musicUrl.equals("")){
			int currentPosition = listAdapter.getCurrentIndex();
			musicPlayManager.setListsIndex(currentPosition);
			musicPlayManager.starPlayService(model);
		}
	}
	
	@Override
	public void onApplyClicked(final BTMusicModel model, final int index)
	{
		// An entry with an empty path gets no action menu. Otherwise playback is paused before the
		// dialog opens.
		if(model.musicUrl.isEmpty()){
			return;
		}
		pause();

		EditMusicDialog dlg = new EditMusicDialog(this, model);
		dlg.setListener(new DialogListener() {
			@Override
			public void dimissCallListener(EditMusicDialog dialog, String dialogType) {
				// Acts only while the dialog is still showing. It is dismissed first, and then the
				// chosen action runs; unknown type strings do nothing.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					switch (dialogType){
						case "cutEdit":
							cutEditMusic(model);
							break;
						case "editName":
							editMusicName(model, index);
							break;
						case "tagIDE3":
							editMusicInfos(model);
							break;
						case "showInfo":
							showMusicInfo(model);
							break;
						case "delete":
							deleteMusic(model, index);
							break;
						case "getPath":
							getPaths(model);
							break;
						default:
							break;
					}
				}
			}
		});

		dlg.show();
	}

	// cut music edit
	public  void cutEditMusic(BTMusicModel model){

		try {
			if (!model.musicUrl.equals("")) {
				Intent recIntent = new Intent(this, RingEditActivity.class);
				recIntent.putExtra("audioPath", model.musicUrl);
				recIntent.putExtra("isFromRecordAudio",false);
				recIntent.putExtra("fromMusicLists", true);
				recIntent.putExtra("musicIconPath", model.iconUrl);
				startActivity(recIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.hold);
				pause();
			}

		} catch (Exception e) {
			Log.e("Mp3 Converter", "Couldn't start editor");
		}

	}

	public void getPaths(BTMusicModel model) {
		if(model != null && model.musicUrl != "") {
			Toast.makeText(this,model.musicUrl,Toast.LENGTH_LONG).show();
		}
		return;
	}

	/**
	 * sendMeg tells the rename dialog whether the renamed row is the one the player manager holds
	 * as current.
	 */
	public void editMusicName(final BTMusicModel model, int index)
	{
		boolean sendMeg = false;
		int curIndex = musicPlayManager.getListstIndex();
		if (index == curIndex){
			sendMeg = true;
		}

		EditMusicNameDialog dlg = new EditMusicNameDialog(this, model,sendMeg);
		dlg.show();
	}

	/**
	 * Works out where the current index will be after the removal, before anything is deleted.
	 * With current 3: deleting 1 gives 2, deleting 3 gives -1 (nothing current), deleting 5 keeps
	 * 3. popDialog then asks for confirmation.
	 */
	public void deleteMusic(final BTMusicModel model, int index)
	{
		int curIndex = musicPlayManager.getListstIndex();
		if (index < curIndex){
			curIndex --;
		}
		else if (index == curIndex){
			curIndex = -1;
		}
		popDialog(model,curIndex);
	}

	/**
	 * The confirm action is on the negative-button slot and cancel on the positive slot. On
	 * confirm, the entry is removed from the manager and saved, then its icon and audio files are
	 * deleted, and then the precomputed index is applied.
	 */
	private void popDialog(final BTMusicModel model, final int delIndex)
	{
		CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(R.string.quit_music_delete);
		builder.setMessageGravity(Gravity.CENTER);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// With an empty musicId, nothing is removed and the dialog just closes.
				if(model != null && !model.musicId.equals("")){
					MusicListManager.instance().deleteTemplateById(model.musicId);
					MusicListManager.instance().saveTemplateStylesToDataFile();
					if (model.iconUrl != ""){
						File f = new File(model.iconUrl);
						if(f.exists()){
							f.delete();
						}
					}

					if (model.musicUrl != ""){
						File musicFile = new File(model.musicUrl);
						if(musicFile.exists()){
							musicFile.delete();
						}
					}

					listAdapter.setCurrentIndex(delIndex);
					musicPlayManager.setListsIndex(delIndex);
					// When the playing entry was deleted, the controller is hidden and the service
					// is told via "musicExit".
					if (delIndex == -1) {
						controller.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.putExtra("musicExit", true);
						sendToPlayerService(intent);
					}
					doUpdateView();
					// Recounts after the refresh so the empty-list hint appears once the last
					// entry is gone.
					noLocalMusicHint(listAdapter.getCount());
				}
				dialog.cancel();
			}
		});

		builder.setPositiveButton(com.mitetra.fotophotoselector.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		CustomStyleDialog dialog = builder.create();
		// The dialog only closes through its two buttons or the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	public void editMusicInfos(final  BTMusicModel model){

		EditMusicInfoDialog dlg = new EditMusicInfoDialog(this, model);
		dlg.show();
	}

	public void showMusicInfo(final BTMusicModel model){

		EditMusicShowInfo dlg = new EditMusicShowInfo(this, model);
		dlg.show();
	}
	/**
	 * Shows the empty-list hint when there is no local music.
	 * @param itemCount number of items in the list
	 */
	private void noLocalMusicHint(int itemCount) 
	{
		
		if (itemCount == 0) 
		{
			// Every branch sets the same drawable, so the hint image does not depend on the
			// locale.
			if (TCommUtil.WTIsSimpleChinese()) 
			{
				musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			}
			else if (TCommUtil.WTIsTraditionalChinese()) 
			{
				musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			}
			else 
			{
				musicHint.setImageResource(R.drawable.nocontents_friendslisten);
			}
			mMusicHintLayout.setVisibility(View.VISIBLE);
		}
		else {
			mMusicHintLayout.setVisibility(View.GONE);
		}
	}
	
	private void showRateAlert() 
	{
		try 
		{
			// Built only while alertDialog is null, so a second call while it is open does
			// nothing.
			if (alertDialog == null) 
			{
				alertDialog = new AlertDialog.Builder(MusicListActivity.this).create();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				// AlertDialog installs its own layout when first shown, so show() comes before
				// setContentView; otherwise the custom layout would be replaced.
				alertDialog.show();

				LinearLayout rateLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_local_fivestar, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

				alertDialog.setContentView(rateLayout, params);

				Button btnRate = (Button) rateLayout.findViewById(R.id.btn_ok);
				btnRate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears "isShowGrade" so backGradeDialog stops counting and never shows
						// this again; SysConfig keeps the rating the settings screen records too.
						SharedPreferencesUtil.saveBoolean(MusicListActivity.this,
						"isShowGrade", false);
						SysConfig.givefivestarrate();
						// A failure to open the store page is only printed; the dialog still
						// closes and the activity finishes.
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.mitetra.video.converter.mp3")));
						}
						catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						dismissAlertDialog();
					}
				});

				Button btnCancel = (Button) rateLayout.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						dismissAlertDialog();
					}
				});

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Calls onBackPressed before dismissing, so both rating buttons end by leaving this screen.
	 * Nulling alertDialog lets a later showRateAlert build a fresh dialog. Errors are ignored.
	 */
	private void dismissAlertDialog() 
	{
		try 
		{
			onBackPressed();
			if (alertDialog != null) 
			{
				alertDialog.dismiss();
				alertDialog = null;	
			}
			
		} catch (Throwable e) {
		}
	}
	
	private void sendToPlayerService(Intent intent){
		// Every command to the player service uses this action; the extras sent are "isPause" and
		// "musicExit".
		intent.setAction("ACTIVITY_CONVERTER_SERVICE");
		sendBroadcast(intent);
	}
	
	private class GetServiceMediaReceiver extends BroadcastReceiver{
        /**
         * One intent may carry both "newMusic" and "musicExit"; exit is applied last and clears
         * the highlight. The list and the controller are refreshed for every broadcast, even one
         * with neither flag.
         */
        public void onReceive(Context context, Intent intent) {
        	
        	boolean isNewMusic = intent.getBooleanExtra("newMusic", false);
        	if(isNewMusic){
        		String title = intent.getStringExtra("title");
        		controller.setMusicName(title);
        		prepareListener();
        		
        		boolean changeMusic = intent.getBooleanExtra("changeMusic", false);
        		if(changeMusic){
        			// The service has already moved musicPlayManager to the new song, so the
        			// highlight follows its index.
        			listAdapter.setCurrentIndex(musicPlayManager.getListstIndex());
        		}
        	}
        	
        	boolean exitMusic = intent.getBooleanExtra("musicExit", false);
        	if(exitMusic){
        		controller.setVisibility(View.GONE);
				listAdapter.setCurrentIndex(-1);
        	}

			doUpdateView();
        	controller.updateCallbackUI();
        }
	}

	/**
	 * Implemented in onApplyClicked. The dialogType values handled there are "cutEdit",
	 * "editName", "tagIDE3", "showInfo", "delete" and "getPath".
	 */
	public interface  DialogListener{
		public void dimissCallListener(EditMusicDialog dialog, String dialogType);
	}

}
