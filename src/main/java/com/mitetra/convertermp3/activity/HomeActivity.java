/*
 * Full-screen home screen that hosts a tab bar over a fragment container, opens the video cut
 * screen for a path passed in the launching intent, and fetches advertising ids from an online
 * endpoint. Tab switching goes through OnNaviTabViewChangedListener, which adds, shows and hides
 * fragments from mFragments and tracks the current tab, while NaviAdapter only supplies the bar's
 * labels and styling. Permission results are routed to the first fragment, a HomeFragment, by
 * request code. Leaving takes two back presses within two seconds, and destroying the activity
 * deletes the video thumbnail directory.
 */
package com.mitetra.convertermp3.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.start.Start;
import com.mitetra.appInfo.FDeviceInfos;
import com.mitetra.convertermp3.activity.videoCrop.VideoCutActivity;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitetra.convertermp3.ui.NavigationTabView;
import com.mitetra.convertermp3.utils.FileUtil;
import com.mitetra.global.TGlobalVar;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	private static final String TAG = "HomeActivity";
	
	public static final String EXTRA_TYPE = "type";

	private NavigationTabView mNavigationTabView;
	/**
	 * Shared with the tab listener by reference; index 0 must stay a HomeFragment, since
	 * onRequestPermissionsResult casts it.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private NaviAdapter mAdapter;
	
	private long mExitTime;
	/**
	 * Request codes matched in onRequestPermissionsResult, each selecting one HomeFragment action
	 * to run once access is granted.
	 */
	private static final int PERMISSION_REQUEST_VIDEO = 0x01;
	private static final int PERMISSION_REQUEST_MUSIC = 0x02;
	private static final int PERMISSION_REQUEST_SELECT = 0x03;
	private static final int PERMISSION_REQUEST_RINGEDIT = 0x04;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏显示
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home_new);
		
		Start.runNow(HomeActivity.this);
		mNavigationTabView = (NavigationTabView) findViewById(R.id.home_navibar);
		mFragments.add(new HomeFragment());
		mAdapter = new NaviAdapter();
		
		mNavigationTabView.setAdapter(mAdapter);
		// Building the listener adds the first fragment of mFragments to main_content at once, so
		// the list must be filled before this line.
		mNavigationTabView.setOnTabViewChangedListener(new OnNaviTabViewChangedListener(
				HomeActivity.this, mFragments, R.id.main_content));
		
		String uri = getIntent().getStringExtra("local_video_path");
		// A missing or empty path skips the cut screen; onNewIntent repeats this for intents
		// delivered to a running instance.
		if(uri!=null&&!uri.equals("")){
			cutLocalVideo(uri);
		}
		
		requestOnlineAdIds();
	}
	
	//  ----------------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String uri = intent.getStringExtra("local_video_path");
		if(uri!=null&&!uri.equals("")){
			cutLocalVideo(uri);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//删除视频缩略图目录
		FileUtil.deleteDirectory(Constants.VIDEO_THUM_DIR);
	}
	
	
	/** 从本地打开视频所做的工作
	 * 1.取得视频的名字
	 * 2.打开裁剪界面展现
	 */
	
	private void cutLocalVideo(String value){
		//取得视频信息
		MediaMetadataRetriever mmr = null;
		// A path the retriever cannot open stops here: the retriever goes to
		// VideoCutActivity.releaseRetriever and no screen opens.
		try {
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(value); 
		} catch (IllegalArgumentException ex) {
		   ex.printStackTrace();
		   VideoCutActivity.releaseRetriever(mmr);
		   return;
		} catch (RuntimeException ex) {
		   ex.printStackTrace();
		   VideoCutActivity.releaseRetriever(mmr);
		   return;
		} catch (Exception ex) {
		   ex.printStackTrace();
		   VideoCutActivity.releaseRetriever(mmr);
		   return;
		}
		try {
			String name = value;
			//取得文件名(不含扩展名)
			int lastSlash = name.lastIndexOf("/");
			// The name is the text after the last slash, minus an extension only when a dot
			// follows that slash: "/sdcard/movie.mp4" gives "movie", while "/sdcard/a.b/clip"
			// keeps "clip".
			if(name.lastIndexOf(".")<lastSlash){
				name = value.substring(lastSlash+1, value.length());
			}else{
				name = value.substring(lastSlash+1, value.lastIndexOf("."));
			}
			// 打开裁剪界面			
			Intent intent_cut = new Intent(HomeActivity.this, VideoCutActivity.class);
			intent_cut.putExtra("video_path", value);
			intent_cut.putExtra("video_title", name);
			// Long.valueOf throws when no duration is reported; that, like any exception in this
			// block, is caught below and only releases the retriever.
			intent_cut.putExtra("video_time", Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
			intent_cut.putExtra("video_mimeType", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
			intent_cut.putExtra("video_size", new java.io.File(value).length());
			intent_cut.putExtra("video_type", "Edit");
			startActivity(intent_cut);

			mmr.release();
			
		} catch (Exception e) {
			e.printStackTrace();
			VideoCutActivity.releaseRetriever(mmr);
		}
	}

	//  ----------------------------------------------------------------------------------------------------
	
	private boolean checkPlayServices() {
		// Returns true only on success; an error the user cannot resolve is also logged, but both
		// failure kinds return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			
			return false;
		}
		return true;
	}
	
	private void exitApplication() 
	{
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// mExitTime starts at 0, so the first press always shows the toast; a second press
			// within 2000 ms finishes the activity, and a later one restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				exitApplication();
			}
			break;
			
		// The menu key is consumed and ignored by returning true.
		case KeyEvent.KEYCODE_MENU:
			break;
			
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * Two text-only tabs with gray and black labels at size 18, no icons and no badge counts.
	 */
	class NaviAdapter extends NavigationTabView.NavigationTabViewAdapter
	{

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public String getTabText(int position)
		{
			switch (position)
			{
			case 0:
				return getString(R.string.home_tab_video);
			case 1:
				return getString(R.string.home_tab_hot);
			
			}
			return "";
		}

		@Override
		public Drawable getImageSelectorDrawable(int postion)
		{
			return null;
		}

		@Override
		public boolean isShowText()
		{
			return true;
		}

		@Override
		public int getNormalTextColor()
		{
			return Color.GRAY;
		}

		@Override
		public int getCheckedTextColor()
		{
			return Color.BLACK;

		}

		@Override
		public Drawable getNormalBackground()
		{
			return getResources().getDrawable(R.drawable.tab_bg_normal);
		}

		@Override
		public Drawable getCheckedBackground()
		{
			return getResources().getDrawable(R.drawable.tab_bg_checked);
		}

		@Override
		public int getTextSize()
		{
			return 18;
		}

		@Override
		public int getTipCount(int postion)
		{
			return 0;
		}

	}
	
	/**
	 * Switches the content area between fragments, using mCurrentTabIndex, which starts at 0, both
	 * to choose the slide direction and to find the fragment to pause.
	 */
	class OnNaviTabViewChangedListener implements NavigationTabView.OnTabViewChangedListener
	{
		private List<Fragment> mFragments;
		private FragmentActivity mFragmentActivity;
		private int mCurrentTabIndex;
		private int mFragmentContentResId;
		
		private ExtraCheckedChangedListener mExtraCheckedChangedListener;

		public OnNaviTabViewChangedListener(FragmentActivity fragmentActivity, List<Fragment> fragments,
				int fragmentContentId)
		{
			mFragments = fragments;
			mFragmentActivity = fragmentActivity;
			mFragmentContentResId = fragmentContentId;
			{//init first fragment of the tab host
				// The first fragment is committed at construction, so it appears before any tab
				// change; an empty list throws here.
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.add(fragmentContentId, fragments.get(0));
				ft.commit();
			}
			
		}

		@Override
		public void onChange(int index)
		{
			// Only the entry equal to index is acted on; an index outside the list changes
			// nothing.
			for (int i = 0; i < mFragments.size(); i++)
			{
				if (i == index)
				{
					Fragment fragment = mFragments.get(i);
					// Taken before showTab updates mCurrentTabIndex, so the animation follows the
					// direction from the old tab.
					FragmentTransaction ft = obtainFragmentTransaction(i);

					// Lifecycle calls are made directly: the outgoing fragment gets onPause and an
					// already added incoming one onResume, while a new one is added through ft.
					getCurrentFragment().onPause(); 
					if (fragment.isAdded())
					{
						fragment.onResume(); 
					} else
					{
						ft.add(mFragmentContentResId, fragment);
					}
					// showTab commits its own show and hide transactions first; ft, holding any
					// add, is committed after them.
					showTab(i); 
					ft.commit();

					if (mExtraCheckedChangedListener != null)
					{
						mExtraCheckedChangedListener.onCheckedChanged(index, i);
					}
				}
			}

		}

		private void showTab(int idx)
		{
			// Each fragment gets its own transaction committed with commitAllowingStateLoss, so
			// switching does not throw after state is saved; mCurrentTabIndex is set only after
			// the loop, so every animation is chosen against the previous tab.
			for (int i = 0; i < mFragments.size(); i++)
			{
				Fragment fragment = mFragments.get(i);
				FragmentTransaction ft = obtainFragmentTransaction(idx);

				if (idx == i)
				{
					ft.show(fragment);
				}
				else
				{
					ft.hide(fragment);
				}
				ft.commitAllowingStateLoss();
			}
			mCurrentTabIndex = idx;
		}

		/**
		 * Get the Fragment instance of the current checked Tab
		 */
		public Fragment getCurrentFragment()
		{
			return mFragments.get(mCurrentTabIndex);
		}

		private FragmentTransaction obtainFragmentTransaction(int index)
		{
			FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager()
					.beginTransaction();
			// 设置切换动画
			if (index > mCurrentTabIndex)
			{
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			} else
			{
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			return ft;
		}

		public int getCurrentTabIndex()
		{
			return mCurrentTabIndex;
		}

		public void setExtraCheckedChangedListener(ExtraCheckedChangedListener extraCheckedChangedListener)
		{
			this.mExtraCheckedChangedListener = extraCheckedChangedListener;
		}

		public ExtraCheckedChangedListener getExtraCheckedChangedListener()
		{
			return mExtraCheckedChangedListener;
		}

		class ExtraCheckedChangedListener
		{
			public void onCheckedChanged(int checkedId, int index)
			{
			}
		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// An empty grantResults, as when a request is cancelled, counts as denied; only the first
		// result is checked, and each code shows the same toast on denial.
		if (requestCode == PERMISSION_REQUEST_VIDEO) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				HomeFragment fragment = (HomeFragment)mFragments.get(0);
				fragment.onShowVideoList();
			} else {
				Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == PERMISSION_REQUEST_MUSIC) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				HomeFragment fragment = (HomeFragment)mFragments.get(0);
				fragment.onShowMusicList();
			} else {
				Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == PERMISSION_REQUEST_SELECT) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				HomeFragment fragment = (HomeFragment)mFragments.get(0);
				fragment.onShowMusicSelect();
			} else {
				Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == PERMISSION_REQUEST_RINGEDIT) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				HomeFragment fragment = (HomeFragment)mFragments.get(0);
				fragment.onShowRingEdit();
			} else {
				Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Posts country, language, app version and package name; on a 200 JSON object reply, each item
	 * of the "data" array is stored in TGlobalVar's ids map under its "key" and "value", which
	 * default to empty strings.
	 */
	private void requestOnlineAdIds() {
		RequestParams params = new RequestParams();
		params.put("country", FDeviceInfos.getCountryCode());
        params.put("language", FDeviceInfos.getLangCode());
        params.put("appver", FDeviceInfos.getAppVer(convertermp3Application.getInstance().context));
        params.put("appid", FDeviceInfos.getPackageName(convertermp3Application.getInstance().context));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.ONLINE_ADIDS_URL,
				params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200 && response != null) {
								try {
									JSONArray resArray = JSONUtils.getJSONArray(response, "data", null);
									// A missing or empty "data" array stores nothing; an exception
									// partway through is printed and keeps the pairs already
									// stored.
									if (resArray != null && resArray.length() > 0) {
										for (int i = 0; i < resArray.length(); i++) {
											JSONObject adDict = JSONUtils.getJsonArrayItem(resArray, i);
											String key = JSONUtils.getString(adDict, "key", "");
											String value = JSONUtils.getString(adDict, "value", "");
											TGlobalVar.instance().addKeyValueToIdsMap(key, value);
										}
										Log.v("", "");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}

						// The string and failure callbacks only pass on to the base handler, so a
						// failed request leaves the map unchanged.
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}
					});
	}
}
