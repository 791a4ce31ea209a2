/*
 * The hosting activity must implement the callback, which onAttach casts to. onViewCreated fetches
 * the folder list once for the tag and sets an adapter over that list. Each row shows the cover
 * and a label such as "Camera (12)". A tap hands the row's folder object back together with the
 * same tag.
 */
package com.mitetra.photoselector.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitetra.fotophotoselector.R;
import com.mitetra.photoselector.uicomp.AbstractFileOperation;
import com.mitetra.photoselector.uicomp.PhotoCollectionOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photo folders, each with its cover, name and photo count; a tap hands the folder to the
 * activity.
 */
public class PhotoColletionListFragment extends ListFragment {

    public interface PhotoColletionListFragmentCallback {
        ArrayList<? extends AbstractFileOperation> getCollectionList(String tag);

        /**
         * obj is the adapter item at the tapped row, which is the folder object itself.
         */
        void collectionClicked(String tag, Object obj);
    }

    private static final String ARG_TAG = "tag";
    private PhotoColletionListFragmentCallback mCallback;

    public static PhotoColletionListFragment newInstance(String tag) {
        PhotoColletionListFragment fragment = new PhotoColletionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the activity does not implement the callback.
        mCallback = (PhotoColletionListFragmentCallback) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is captured once; a different list returned later is not shown until the view
        // is created again.
        final ArrayList<? extends AbstractFileOperation> folders = mCallback.getCollectionList(getArguments().getString(ARG_TAG));
        setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; otherwise photo_collection_row is inflated without
                // being attached.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_collection_row, parent, false);
                // Items must be PhotoCollectionOperation objects, or this cast fails; the label is
                // the name followed by the child count in parentheses.
                PhotoCollectionOperation folder = (PhotoCollectionOperation) folders.get(position);
                ((TextView) row.findViewById(R.id.collection_name)).setText(
                        folder.getName() + " (" + folder.getChildrenOperations().size() + ")");
                ImageLoader.getInstance().displayImage(folder.getCoverUri().toString(),
                        (ImageView) row.findViewById(R.id.collection_cover));
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag is read again from the arguments, and the item is the same object the row was
        // drawn from.
        mCallback.collectionClicked(getArguments().getString(ARG_TAG), getListAdapter().getItem(position));
    }
}
