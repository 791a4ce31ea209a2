/*
 * The hosting activity must implement PhotoSelectScrollFragmentCallBack, which onAttach casts to.
 * onCreateView rebuilds the strip from getSelectedItems(). AddItem appends one thumbnail and
 * scrolls to the end, and tapping a thumbnail removes it and reports its position. The strip's
 * child order therefore has to match the activity's selection list for the reported index to mean
 * the same photo.
 */
package com.mitetra.photoselector.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetra.comlib.TCommUtil;
import com.mitetra.fotophotoselector.R;
import com.mitetra.photoselector.uicomp.MediaStoreFileOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The strip of chosen photos under the selector, with its title and next button (next_btn). A
 * tap on a photo of the strip removes it; next asks the activity to finish the choice.
 */
public class PhotoSelectScrollFragment extends Fragment {

    public interface PhotoSelectScrollFragmentCallBack {
        /** index: the Integer position of the photo removed from the strip. */
        void ItemDelete(Object index);

        /**
         * This is read only when the view is built, to refill the strip.
         */
        ArrayList<MediaStoreFileOperation> getSelectedItems();

        void FinishChoose();

        /** The photo given to AddItem is shown. */
        void singlePhotoSelectDone();
    }

    private PhotoSelectScrollFragmentCallBack mCallback;
    private TextView mTitle;
    private LinearLayout mStrip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the activity does not implement the callback.
        mCallback = (PhotoSelectScrollFragmentCallBack) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_select_scroll, container, false);
        mTitle = (TextView) view.findViewById(R.id.photo_select_title);
        mStrip = (LinearLayout) view.findViewById(R.id.photo_select_strip);
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.FinishChoose();
            }
        });
        // Refilling here keeps the strip in step with the selection when the view is recreated.
        for (MediaStoreFileOperation item : mCallback.getSelectedItems()) {
            addThumbnail(item);
        }
        return view;
    }

    /**
     * Call this only after onCreateView, because getView() is used. It shows the photo but does
     * not add it to the activity's selection list.
     */
    public void AddItem(MediaStoreFileOperation item) {
        addThumbnail(item);
        final HorizontalScrollView scroll = (HorizontalScrollView) getView().findViewById(R.id.photo_select_scroll);
        // Posting waits until the new thumbnail has been laid out; scrolling at once would use the
        // old width and stop short of it.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
        mCallback.singlePhotoSelectDone();
    }

    /**
     * mTitle exists only after onCreateView.
     */
    public void setSelectPhotoTextTiltle(String title) {
        mTitle.setText(title);
    }

    private void addThumbnail(MediaStoreFileOperation item) {
        ImageView thumbnail = new ImageView(getActivity());
        // Thumbnails are 64dp squares with a 4dp gap, e.g. 128px with an 8px gap at density 2.
        int size = TCommUtil.dip2px(getActivity(), 64);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = TCommUtil.dip2px(getActivity(), 4);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(item.getPhotoUri().toString(), thumbnail);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read before removal; later thumbnails then shift left by one, so
                // each tap reports the current position, boxed as an Integer.
                int index = mStrip.indexOfChild(v);
                mStrip.removeView(v);
                mCallback.ItemDelete(index);
            }
        });
        mStrip.addView(thumbnail, lp);
    }
}
