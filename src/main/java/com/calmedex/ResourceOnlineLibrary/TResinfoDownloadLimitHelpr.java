/*
 * Decides whether a resource needs a newer app than the installed one, and if so shows a short
 * update toast. getLimitCheck returns true only in that case. A null info, a null or empty
 * version, a null app version, or an exception thrown by the comparison all give false.
 */
package com.calmedex.ResourceOnlineLibrary;

import android.content.Context;
import android.widget.Toast;

import com.mitetra.appInfo.FDeviceInfos;
import com.mitetra.video.converter.mp3.R;
import com.calmedex.model.res.TResInfo;

public class TResinfoDownloadLimitHelpr {
	private static final String TAG = "TResinfoDownloadLimitHelpr";
	TResInfo info;
	Context mContext;

	public TResinfoDownloadLimitHelpr(Context context, TResInfo inInfo) {
		mContext = context;
		info = inInfo;

	}
	private Context getHelprContext(){
		return mContext;
	}
	public boolean getLimitCheck(){
		
	  if (info == null) {
	      return false;
	  }
	  return checkInfoVersionLimit(info);
	}
	
	
	
	 private  boolean checkInfoVersionLimit(TResInfo info){
	      if (info != null) {
	          // 资源要求的版本高于客户端版本时提示更新
	          String appVer = FDeviceInfos.getAppVer(getHelprContext());
	          if (info.version != null && info.version.length() > 0 && appVer != null) {
	              try {
	                  // A false result is read as the app being older than info.version; the toast
	                  // is then shown and true is returned.
	                  boolean isLatest = TServiceUrls.checkVersionIsLatest(info.version, appVer);
	                  if (isLatest == false) {
	                      Toast.makeText(getHelprContext(),
	                              getHelprContext().getResources().getString(R.string.online_update_alert),
	                              Toast.LENGTH_SHORT).show();
	                      return true;
	                  }
	              }catch (Exception e) {
	              }

	          }
	      }
	      return false;
	 }

}
