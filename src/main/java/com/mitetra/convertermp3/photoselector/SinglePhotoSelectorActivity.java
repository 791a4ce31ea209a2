package com.mitetra.convertermp3.photoselector;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calmedex.imagerender.ImageGLSurfaceView;
import com.mitetra.convertermp3.filter.FilterTool;
import com.mitetra.photoselector.utility.fileUtility;

/**
 * Picks one photo and filters it through FilterTool with the intent's "filterInfo" JSON, e.g.
 * {"filterType":"Gaussian","blur":4}. filterPhotoCallback gets the [source, filtered] paths as a
 * JSON array and closes the screen with RESULT_OK and that array as the "filterResult" extra.
 */
public class SinglePhotoSelectorActivity extends PhotoSelectActivity {
    public final static String FilterInfo = "filterInfo";
    public final static String FilterResult = "filterResult";
    private FilterTool filterTool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxPhoto(1);
        // As in NativePhotoSelectorActivity, the filter view sits in the window at 4x4 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;
        ImageGLSurfaceView filterView = new ImageGLSurfaceView(this);
        addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);
    }

    @Override
    public void FinishChoose() {
        if (mClickedPhotos.isEmpty()) {
            return;
        }
        try {
            String photoPath = fileUtility.getFilePath(this, mClickedPhotos.get(0).getPhotoUri());
            filterTool.handleSinglePhotoFilter(photoPath, getIntent().getStringExtra(FilterInfo), this);
        } catch (Exception e) {
            Log.e("SinglePhotoSelector", "No file for " + mClickedPhotos.get(0).getPhotoUri(), e);
        }
    }

    public void filterPhotoCallback(String pathArray) {
        setResult(RESULT_OK, new Intent().putExtra(FilterResult, pathArray));
        finish();
    }
}
