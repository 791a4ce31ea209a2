/*
 * Photo picker screen that checks how many photos are chosen, crops them in the background and
 * hands the saved files on to a filter step. onCreate adds a tiny GL surface that backs the
 * FilterTool, resizes the back and next buttons once after layout, and reads the count limits and
 * mode from the intent. While photos are picked, the title string is rebuilt with the limits and
 * the current count. FinishChoose checks that count against the limits before startCrop runs
 * AsynCropImagsTask with this activity as delegate. Each cropped bitmap is saved to the swap path,
 * and when the task ends the collected paths go, as JSON, to filterTool in create mode.
 */
package com.mitetra.convertermp3.photoselector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.filter.FilterTool;
import com.mitetra.convertermp3.utils.TCommUtil;
import com.mitetra.convertermp3.utils.savePhotoTool;
import com.mitetra.fotophotoselector.R;
import com.mitetra.photoselector.uicomp.AbstractFileOperation;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NativePhotoSelectorActivity extends PhotoSelectActivity implements AsynCropImagsTask.CropImagsDelegate, View.OnClickListener {
    /**
     * Intent extra key for the maximum number of photos that can be selected.
     */
    public final static String SelectedComposeInfoImageCount = "SelectedComposeInfoImageCount";
    public final static String SelectedComposeInfoResId = "SelectedComposeInfoResId";
    /**
     * FilterTool is built on filterView and later receives the cropped paths together with this
     * activity.
     */
    private FilterTool filterTool;
    private ImageGLSurfaceView filterView;
    AsynCropImagsTask cropTask;
    ProgressDialog progressDialog;
    private String albumId;
    /**
     * Chooses between the two title strings and decides whether onSaveFinished passes paths on to
     * filtering.
     */
    private boolean createMode;
    private String pageInfo;
    /**
     * Defaults that apply only when there is no intent. With an intent that lacks the extra,
     * maxImageCount becomes 1.
     */
    private int maxImageCount = 6;
    private int minImageCount = 3;
    private int resolution = 960;
    private enum CurFragment {
        folder,
        files
    }

    /**
     * Tracks whether the folder list or a folder's files are showing, so back can step from files
     * to folders instead of leaving the activity.
     */
    private CurFragment mCurFrag = CurFragment.folder;

    /**
     * Filled from the background thread by BitmapHasCropped and read in DidProcessed. Null bitmaps
     * add nothing, so positions here need not match the source indices.
     */
    List<String> croppedPaths = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A 4x4-pixel view pinned to the bottom keeps the GL surface in the layout while hardly
        // visible.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;

        filterView = new ImageGLSurfaceView(this);

        addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);

        final Button btnBack = (Button)findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);
        btnBack.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout(){
                // The listener removes itself first, so the resize runs once; the setLayoutParams
                // call would otherwise trigger another layout pass and run it again.
                btnBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if(btnBack != null){
                    ViewGroup.LayoutParams lp = btnBack.getLayoutParams();
                    if (lp != null) {
                        lp.height = TCommUtil.dip2px(convertermp3Application.context, 48);
                        lp.width = TCommUtil.dip2px(convertermp3Application.context, 48);
                        btnBack.setLayoutParams(lp);
                    }
                }
            }
        });



        // The next button is looked up inside the photo_fragment container, using the app module's
        // R class rather than the library's.
        final Button btnFinish = (Button)(findViewById(com.mitetra.video.converter.mp3.R.id.photo_fragment).findViewById(com.mitetra.video.converter.mp3.R.id.next_btn));
        btnFinish.setBackgroundResource(R.drawable.nav_next_btn);

        btnFinish.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){ @Override public void onGlobalLayout()
                {
                    btnFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if(btnFinish != null)
                    {
                        ViewGroup.LayoutParams lp = btnFinish.getLayoutParams();

                        if (lp != null) {
                            lp.height = TCommUtil.dip2px(convertermp3Application.context,33 );
                            lp.width = TCommUtil.dip2px(convertermp3Application.context,59);
                            btnFinish.setLayoutParams(lp);
                        }

                    }

                } });

        Intent it = getIntent();
        if (it != null) {
            maxImageCount = it.getIntExtra(
                    SelectedComposeInfoImageCount,
                    1);
            albumId =  it.getStringExtra("albumId");
            resolution = it.getIntExtra("resolution", 960);
            pageInfo = it.getStringExtra("pageInfo");
            createMode = it.getBooleanExtra("createMode", false);

        }

        // Keeps min no greater than max: a max of 1 from the intent drops min from 3 to 1.
        if (maxImageCount < minImageCount) {
            minImageCount = maxImageCount;
            // 设置限制数字
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(com.mitetra.video.converter.mp3.R.string.processing_tip));
        progressDialog.setCancelable(false);


        String strSelected;

        if(createMode){
            strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Tip);
        }else {
            strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_addPage_Tip);
        }
        // The string uses N for the minimum and M for the maximum, so with min 3 and max 6 both
        // numbers are filled in. When min is 1, "photos" becomes singular.
        strSelected = strSelected.replace("N", String.valueOf(minImageCount));
        strSelected = strSelected.replace("M", String.valueOf(maxImageCount));
        if(minImageCount == 1){
            strSelected = strSelected.replace("photos", "photo");
        }
        int CurSelectedCount = getSelectedIdArrayList().size();
        // The live selection count is appended in parentheses. The same rebuild is repeated in
        // operationItemClicked and ItemDelete so the title stays current.
        strSelected = strSelected + "(" + Integer.toString(CurSelectedCount) + ")";
        setSelectPhotoTextTiltle(strSelected);
        setMaxPhoto(maxImageCount);
        setMinPhoto(minImageCount);
 
        String strTipDialog = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Max);
        // In this string, N stands for the maximum.
        strTipDialog = strTipDialog.replace("N", String.valueOf(maxImageCount));
        strSelected.replace("M", String.valueOf(maxImageCount));
        if(minImageCount==1){
            strTipDialog = strTipDialog.replace("photos", "photo");
        }
        setMaxPhotoTip(strTipDialog);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back is routed through onBackPressed, and the method then returns false; other keys
            // go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed(){
        FragmentManager fm = getSupportFragmentManager();
        // Shows the folder fragment and hides the files fragment in two transactions.
        // commitAllowingStateLoss avoids an exception if this runs after the state was saved.
        if (mCurFrag == CurFragment.files) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment collectionFrag = fm.findFragmentByTag("collection");
            ft.show(collectionFrag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();

            ft = getSupportFragmentManager().beginTransaction();
            Fragment filesFrag = fm.findFragmentByTag("files");
            ft.hide(filesFrag);
            ft.commitAllowingStateLoss();
            mCurFrag = CurFragment.folder;

        } else
            super.onBackPressed();
    }

    @Override
    public void FinishChoose() {
        super.FinishChoose();
        int curSelCount = mClickedPhotos.size();
        Map<String,String > eParams = new HashMap<String, String>();
        eParams.put("number", String.valueOf(curSelCount));

        // Only a count inside min..max starts cropping; otherwise a toast with the violated limit
        // is shown and the selection stays.
        if(curSelCount < getMinPhoto())
        {
            String strToast = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Min);
            strToast = strToast.replace("N", String.valueOf(minImageCount));
            Toast.makeText(this,strToast, Toast.LENGTH_SHORT).show();
        }
        else if(curSelCount > getMaxPhoto())
        {
            String strToast = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Max);
            strToast = strToast.replace("N", String.valueOf(maxImageCount));
            Toast.makeText(this, strToast,Toast.LENGTH_SHORT).show();
        }
        else{


            ArrayList<Uri> selList = getSelectedIdArrayList();

            startCrop(selList);

            // 自动回收内存
            if(convertermp3Application.isLowMemoryDevice){
                finish();
            }



        }
    }

    @Override
    public void operationItemClicked(String title,AbstractFileOperation itemView){
        super.operationItemClicked(title, itemView);

        String strSelected;

        if(createMode){
            strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Tip);
        }else {
            strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_addPage_Tip);
        }

        strSelected = strSelected.replace("N", String.valueOf(minImageCount));
        strSelected = strSelected.replace("M", String.valueOf(maxImageCount));
        if(minImageCount == 1){
            strSelected = strSelected.replace("photos", "photo");
        }
        int CurSelectedCount = getSelectedIdArrayList().size();
        strSelected = strSelected + "(" + Integer.toString(CurSelectedCount) + ")";
        setSelectPhotoTextTiltle(strSelected);
    }

    @Override
    public void ItemDelete(Object object) {

        Integer deleIndex = (Integer)object;

        // The index must fall within the selection, or only a log line is written. intValue()
        // makes remove act by position; remove(Integer) would look for a matching element instead.
        if(deleIndex < mClickedPhotos.size())
        {
            mClickedPhotos.remove(deleIndex.intValue());


            String strSelected;

            if(createMode){
                strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_selected_Tip);
            }else {
                strSelected = getResources().getString(com.mitetra.video.converter.mp3.R.string.photo_addPage_Tip);
            }

            strSelected = strSelected.replace("N", String.valueOf(minImageCount));
            strSelected = strSelected.replace("M", String.valueOf(maxImageCount));
            if(minImageCount == 1){
                strSelected = strSelected.replace("photos", "photo");
            }
            int CurSelectedCount = getSelectedIdArrayList().size();
            strSelected = strSelected + "(" + Integer.toString(CurSelectedCount) + ")";
            setSelectPhotoTextTiltle(strSelected);
        }
        else
        {
            Log.v("photo selected ", "delete failed");
        }



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SelectedComposeInfoImageCount, minImageCount);
    }

    @Override
    public void nextBtnClicked(View view) {
        super.nextBtnClicked(view);
    }

    @Override
    public void backBtnClicked(View view) {
        onBackPressed();
    }


    /**
     * Clears earlier results and starts a fresh task each run, since a task can execute only once.
     * The task works from the list given to setMediaItems and caps the longer side at 640 pixels
     * instead of its default 612.
     */
    private void startCrop(ArrayList<Uri> uriList) {
        try {
            croppedPaths.clear();
            cropTask = new AsynCropImagsTask();

            cropTask.setmDelegate(this);

            cropTask.setMediaItems(uriList);
            int nMaxResolution = 640;
            cropTask.setMaxPix(nMaxResolution);
            cropTask.execute(uriList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void StartProcessing(int requestCode) {
        // The dialog was made non-cancelable in onCreate, so it blocks input until DidProcessed or
        // ProcessFailed dismisses it.
        progressDialog.show();
    }

    @Override
    public void ProcessFailed(int requestCode) {
        progressDialog.dismiss();
    }


    public void allFilterPhotoCallback(String pathArray) {
        // Closes the picker and plays the hold and slide-left-out animations in place of the
        // default transition.
        finish();

        overridePendingTransition(com.mitetra.video.converter.mp3.R.anim.hold, com.mitetra.video.converter.mp3.R.anim.slide_left_out);
    }

    public void multyFilterPhotoCallback(String pathArray) {
    }

    public void onSaveFinished(List<String> imagePaths) {

        Log.v("nativePhotoSelectorActivity", "imagePaths : " + imagePaths);

        try {
            // The paths become a JSON array string. Only create mode passes it to filterAllPages
            // with this activity; in the other mode nothing further happens here.
            JSONArray jsonArray = new JSONArray(imagePaths);
            String jsonString = jsonArray.toString();
            if(createMode){ //创建页面，采用批量模式
                filterTool.filterAllPages(jsonString, this);
            }



        }catch (Exception e)
        {

            Log.v("nativePhotoSelectorActivity", "error" + e.toString());

        }
    }

    public String filterInfo(String pathArray) {
        return "";
    }

    /**
     * Creates and returns a named directory under the app's external files directory. Any
     * exception there, including a null root, falls back to the cache directory, and null is
     * returned if neither path is found.
     */
    protected String createRootDir(Context context, String name) {
        Context aplicationContext = context.getApplicationContext();
        String path = null;
        try {
            File root = aplicationContext.getExternalFilesDir(null);
            if (!root.exists()) {
                root.mkdir();
            }
            path = root.getAbsolutePath();
        } catch (Exception e) {
            File root = aplicationContext.getCacheDir();
            if (root != null) {
                path = root.getAbsolutePath();
            }
        }

        if (path != null) {
            path += "/" + name;
            File dirFile = new File(path);
            dirFile.mkdirs();
        }
        return path;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(cropTask != null && !convertermp3Application.isLowMemoryDevice)
        {
            // Cancels the crop task and dismisses the dialog when the activity is destroyed. On a
            // low-memory device the activity finishes right after starting the crop, so there the
            // crop is left to save and scale the photos.
            cropTask.cancel(true);

        }

        if(progressDialog!= null){
            // Nulling the dialog lets the null check in DidProcessed skip it if the task finishes
            // after destruction.
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public void DidProcessed(Boolean bSuccess, int requestCode) {

        // Runs on the UI thread after every image has gone through BitmapHasCropped. bSuccess is
        // always true from the task, so the collected paths are passed on.
        Log.v("FH5ADActivity_TAG", croppedPaths.toString());
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (bSuccess) { // 处理成功
            onSaveFinished(croppedPaths);
        } else {
            Log.e("NativePhotoSelectorActivity", "ERROR!!! Crop bitmap failed");
        }
    }

    @Override
    public void BitmapHasCropped(Bitmap croppedBmp, int index) {     //保存到临时目录并记录此文件路径
        // A null bitmap means decoding or scaling failed, so it is logged and skipped. Otherwise
        // the bitmap is written to the swap directory with its index, and the returned path is
        // recorded.
        if(croppedBmp == null){
            Log.e("NativePhotoSelectorActivity", "ERROR!!! croppedBmp is null. Index : " + index);
        } else {

            String rootPathString = convertermp3Application.getSwapPath();
            String imagePath = savePhotoTool.getPathBySavePhoto(croppedBmp, rootPathString, index);
            croppedPaths.add(imagePath);
        }
    }
}
