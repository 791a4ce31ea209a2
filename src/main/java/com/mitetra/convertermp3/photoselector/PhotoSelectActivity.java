/*
 * Lets the user pick photos from the device's media store, grouped by folder. On create, the
 * activity binds to the scanner service; once connected, it shows a loading dialog and starts a
 * scan. When the scan reports success, a folder list fragment is added. Picking a folder hides
 * that list and shows a grid of the folder's photos. Each tapped photo is appended both to the
 * shared selection list and to the strip fragment, up to a maximum count, while a pending add
 * throttles further taps. Back returns from the grid to the folder list before leaving the
 * activity.
 */
package com.mitetra.convertermp3.photoselector;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mitetra.convertermp3.activity.FullscreenActivity;
import com.mitetra.photoselector.MediaStorePhotosDB;
import com.mitetra.photoselector.MediaStoreScannerService;
import com.mitetra.photoselector.activity.CommonActionBarView;
import com.mitetra.photoselector.activity.PhotoSelectScrollFragment;
import com.mitetra.photoselector.activity.PhotoSelectorGridFragment;
import com.mitetra.photoselector.ui.PhotoColletionListFragment;
import com.mitetra.photoselector.uicomp.AbstractFileOperation;
import com.mitetra.photoselector.uicomp.MediaStoreFileOperation;
import com.mitetra.photoselector.uicomp.PhotoCollectionOperation;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;

public class PhotoSelectActivity extends  FullscreenActivity implements MediaStoreScannerService.ScannerListner, PhotoSelectScrollFragment.PhotoSelectScrollFragmentCallBack,PhotoSelectorGridFragment.PhotoSelectorGridFragmentCallback, PhotoColletionListFragment.PhotoColletionListFragmentCallback, CommonActionBarView.OnAcceptListener {
	/**
	 * Dialog id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog
	 * only for this id.
	 */
	private static final int DIALG_PROCESS = 0x01;
	private static final String TAG = "PhotoSelectorActivity";
	/**
	 * Set when the binder connects and cleared on disconnect; startScan dereferences it, so a scan
	 * can only start after onServiceConnected.
	 */
	private MediaStoreScannerService mBoundService;
	private ProgressDialog mDialog;
	private boolean mIsBound = false;
	/**
	 * Folder the user last opened; getDisplayItems and the grid refresh read its children, so
	 * collectionClicked must set it before the grid asks for items.
	 */
	private PhotoCollectionOperation mCurSellectedCollectionOperation;
	/**
	 * Records which of the two fragments is visible, so back can choose between returning to the
	 * folder list and leaving.
	 */
	private enum CurFragment{folder, files}
	private int minPhoto = 1;
	/**
	 * Once mClickedPhotos holds this many items, operationItemClicked refuses new picks; with the
	 * default of 5, a sixth tap only shows maxPhotoTip, if one is set.
	 */
	private  int maxPhoto = 5;
	private String maxPhotoTip = null;
	private CurFragment mCurFrag = CurFragment.folder;
    public static final String ISNEWPHOTOALBUMSTYLE_STRING = "isNewphotoAlbumStyle";

  /**
   * Selection shared with the strip fragment through getSelectedItems; ItemDelete removes by
   * position, so the order must match the strip's.
   */
  protected ArrayList<MediaStoreFileOperation> mClickedPhotos = new ArrayList<MediaStoreFileOperation>(10);
    public static final String KNeedRefresh = "needRefresh";
    public static final String hasClearCache = "hasClearCache";
	CommonActionBarView actionBarView;
    PhotoSelectScrollFragment mSelectedPhotos;
	final int REQUEST_CODE_READ_PERMISSIONS = 1;
	/**
	 * Class for interacting with the interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The service is local, so the binder is cast to reach the service instance directly.
			mBoundService = ((MediaStoreScannerService.LocalBinder)service).getService();
			showProcessDialog();
			startScan();
			
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_select);
     	mSelectedPhotos = (PhotoSelectScrollFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
			
		// The scan starts from onServiceConnected, not here, because the service is not reachable
		// until the bind completes.
		doBindService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
        
	}


	
    void doBindService() {
    	ComponentName componentName = new ComponentName(this, MediaStoreScannerService.class);
        Intent intent = new Intent();
        intent.setComponent(componentName);
    	bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    	
        // Lets doUnbindService unbind only when a bind was requested; it resets the flag
        // afterwards.
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Time of the first tap refused while an add is pending; compared against MaxAllowProcessTime.
     */
    private long mFirstRefuseTime;
	@Override
	public void scanDone(final boolean bSuccess) {
		// The callback can arrive off the main thread, so the work hops to the UI thread and is
		// then posted again to run after the current message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Dismissed on both success and failure, since the dialog is not
						// cancelable and would otherwise stay up.
						dismissProcessDialog();

						// Skipped while the activity is finishing; commitAllowingStateLoss lets
						// the commit go through even after state has been saved.
						if(bSuccess && !isFinishing()){
							PhotoColletionListFragment newFragment = PhotoColletionListFragment.newInstance("collection");
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							// The tag "collection" is how onBackPressed and collectionClicked find
							// this fragment again.
							ft.add(R.id.encryptActivityContent, newFragment, "collection");
							mCurFrag= CurFragment.folder;
							ft.commitAllowingStateLoss();
						}else{
							Log.e(TAG, "Load media data failed");
						}
					}
				});
			}
		});
	}
	
	@Override
	public void ItemDelete(final Object index) {
		Integer deleIndex = (Integer)index;
		if(deleIndex < mClickedPhotos.size()){
			// The int cast selects remove by position rather than remove(Object), which would look
			// for an equal Integer element; indexes at or beyond the size are only logged.
			mClickedPhotos.remove((int)deleIndex);
		}else{
			Log.v(TAG, "delete failed");
		}
	}
	
	@Override
	public ArrayList<MediaStoreFileOperation> getSelectedItems()
	{
		return mClickedPhotos;
	}
	/**
	 * Builds the URIs in selection order; an empty selection gives an empty list.
	 */
	public ArrayList<Uri> getSelectedIdArrayList()
	{
		ArrayList<Uri> selectedIdArrayList = new ArrayList<>(mClickedPhotos.size());
		for (int i = 0; i < mClickedPhotos.size() ; i++ ){
			MediaStoreFileOperation itemFileOperation = mClickedPhotos.get(i);
			Uri imageUri = itemFileOperation.getPhotoUri();

			selectedIdArrayList.add(imageUri);
		}

		return selectedIdArrayList;
	}
	@Override
	public void FinishChoose()
	{

	}
	@Override
	public void onStop() {
		super.onStop();
	}
	protected void onSaveInstanceState(Bundle outState)
	{
		
		
	}
	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();
		// In the grid view, back shows the folder list and hides the grid in two transactions
		// instead of leaving; the hidden grid is kept so collectionClicked can reuse it.
		if(mCurFrag ==  CurFragment.files)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			Fragment frag = fm.findFragmentByTag("collection");
			ft.show(frag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			ft.commitAllowingStateLoss();
			getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag("files")).commitAllowingStateLoss();
			mCurFrag= CurFragment.folder;
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	public void backBtnClicked(View v)
	{
		onBackPressed();
	}
	public void nextBtnClicked(View v)
	{
        System.out.println("test");
	}
	
	@Override
	protected void finalize() throws Throwable {
	
		super.finalize();
	}
	@Override
	public ArrayList<? extends AbstractFileOperation> getDisplayItems(String tag) {
		// Reads the folder stored by collectionClicked.
		return mCurSellectedCollectionOperation.getChildrenOperations();
	}
	
	@Override
	public void operationItemClicked(String tag, AbstractFileOperation clicked) {
		if(clicked instanceof MediaStoreFileOperation){
			// The limit check runs before the throttle, so a full selection never touches the
			// throttle state.
			if(mClickedPhotos.size() >= maxPhoto){
				 if(maxPhotoTip!= null) {
					 Toast.makeText(this, maxPhotoTip, Toast.LENGTH_SHORT).show();
				 }
			}else{
				// While the previous add has not been acknowledged by singlePhotoSelectDone, the
				// first extra tap stores its time and is dropped, and later taps inside
				// MaxAllowProcessTime are dropped too. Example: a tap at t=0 is refused, a tap at
				// 1500 ms is refused because 1500 < 2000, and a tap at 2500 ms is accepted and
				// re-arms mFirstRefuse.
				if(mItemClickProcessing){
					if(mFirstRefuse){
						mFirstRefuseTime = System.currentTimeMillis();
						mFirstRefuse = false;
						return;
					}else if(!mFirstRefuse && System.currentTimeMillis() - mFirstRefuseTime < MaxAllowProcessTime){
						return;
					}else{
						mFirstRefuse = true;
					}
				}
				mItemClickProcessing = true;
				// Added to both the list and the strip so they stay in step for index-based
				// deletes.
				mClickedPhotos.add((MediaStoreFileOperation) clicked);
				mSelectedPhotos.AddItem((MediaStoreFileOperation) clicked);
			}
		}
	}
	
	@Override
	public void collectionClicked(String tag, Object obj) {
		if(obj instanceof PhotoCollectionOperation){
            mCurSellectedCollectionOperation = (PhotoCollectionOperation) obj;
            getSupportFragmentManager().findFragmentByTag("collection");
			 // Hidden rather than removed, so back can show the same list again.
			 getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentByTag("collection")).commitAllowingStateLoss();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            	PhotoSelectorGridFragment frag = (PhotoSelectorGridFragment) getSupportFragmentManager().findFragmentByTag("files");
            	// On the first visit, a new grid is created that pulls its items through
            	// getDisplayItems; on later visits the existing grid is shown and given the new
            	// folder's children.
            	if(frag == null){
            		frag = PhotoSelectorGridFragment.newInstance("files");
						  ft.add(R.id.encryptActivityContent, frag, "files");
            	}else{
            		frag.setDisplayData(mCurSellectedCollectionOperation.getChildrenOperations());
           		 	ft.show(frag);
            	}

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            ft.commitAllowingStateLoss();
            mCurFrag = CurFragment.files;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
				}
			});

        }
		
	}


	@Override
	public ArrayList<? extends AbstractFileOperation> getCollectionList(
			String tag) {
      // The folder list is read from MediaStorePhotosDB rather than held by the activity.
      return  MediaStorePhotosDB.get().getPhotoCollectionOperation();
	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALG_PROCESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so only dismissProcessDialog closes it.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			mDialog = progressDialog;
			break;
		}
		return dialog;
	}

	private void showProcessDialog() {
		showDialog(DIALG_PROCESS);
	}

	private void dismissProcessDialog() {
		mDialog = null;
		// removeDialog, unlike dismissDialog, discards the dialog so onCreateDialog builds a fresh
		// one on the next show.
		removeDialog(DIALG_PROCESS);
	}
	
	public int getMinPhoto() {
		return minPhoto;
	}

	public void setMinPhoto(int minPhoto) {
		this.minPhoto = minPhoto;
	}

	public int getMaxPhoto() {
		return maxPhoto;
	}

	public void setMaxPhoto(int maxPhoto) {
		this.maxPhoto = maxPhoto;
	}

	public void setSelectPhotoTextTiltle(String title)
	{
		// findFragmentById returns null when the layout has no such fragment, so the title is set
		// only if the strip exists.
		if(this.mSelectedPhotos != null)
		{
			this.mSelectedPhotos.setSelectPhotoTextTiltle(title);
		}

	}

	public String getMaxPhotoTip() {
		return maxPhotoTip;
	}

	public void setMaxPhotoTip(String maxPhotoTip) {
		this.maxPhotoTip = maxPhotoTip;
	}



	@Override
	public void acceptClicked() {
	    
	}



	@Override
	public void backClicked() {
		// The action bar back follows the same path as the hardware back key.
		backBtnClicked(null);
	}
	private long MaxAllowProcessTime = 2000;
	private boolean mItemClickProcessing = false;
	private boolean mFirstRefuse = true;
	@Override
	public void singlePhotoSelectDone() {
		// Called once the strip has finished an add; clears the throttle so the next tap is
		// accepted at once.
		mItemClickProcessing  = false;
		mFirstRefuse = true;
	}


    /**
     * Returns false when external storage is not mounted; when it is mounted,
     * isNeedRequestPermission may issue a request, but the result is still true.
     */
    private boolean isContainsPermissions()
    {
        boolean isContainsPermissions = true;
        boolean bHaveSdcard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (bHaveSdcard) {
			 if (isNeedRequestPermission()) {

			}
        }else {
            isContainsPermissions = false;
        }
        return isContainsPermissions;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_CODE_READ_PERMISSIONS:
				// Only one permission is requested, so only the first result is read. A grant
				// shows the dialog and scans; a denial only shows a toast, so no folder list
				// appears.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showProcessDialog();
					startScan();
				} else {
					Toast.makeText(this,R.string.open_write_read_permission, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns true when a request was issued; the answer arrives later in
	 * onRequestPermissionsResult with this request code.
	 */
	private boolean isNeedRequestPermission() {
		boolean needRequestPermission = true;
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_READ_PERMISSIONS);
		} else {
			needRequestPermission = false;
		}
		return needRequestPermission;
	}

	private void startScan() {
		// Passes the activity as listener, so the service reports completion through scanDone.
		mBoundService.startScan(this);
	}
}
