/*
 * newInstance stores a tag in the arguments. onCreateView asks the activity for that tag's items
 * and builds a GridView in code with auto-fit 100dp columns. The adapter reads the mItems field on
 * every call, so setDisplayData swaps the data and refreshes the grid. A tap passes the tag back
 * with the item, so one activity can serve several grids.
 */
package com.mitetra.photoselector.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mitetra.comlib.TCommUtil;
import com.mitetra.photoselector.uicomp.AbstractFileOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of one folder as a grid of thumbnails; a tap hands the photo to the activity.
 */
public class PhotoSelectorGridFragment extends Fragment {

    public interface PhotoSelectorGridFragmentCallback {
        ArrayList<? extends AbstractFileOperation> getDisplayItems(String tag);

        void operationItemClicked(String tag, AbstractFileOperation clicked);
    }

    private static final String ARG_TAG = "tag";
    private PhotoSelectorGridFragmentCallback mCallback;
    private ArrayList<? extends AbstractFileOperation> mItems;
    private BaseAdapter mAdapter;

    public static PhotoSelectorGridFragment newInstance(String tag) {
        PhotoSelectorGridFragment fragment = new PhotoSelectorGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the activity does not implement the callback.
        mCallback = (PhotoSelectorGridFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String tag = getArguments().getString(ARG_TAG);
        mItems = mCallback.getDisplayItems(tag);
        // With AUTO_FIT and the default zero spacing, as many 100dp columns fit as the width
        // allows; a 360dp width gives 3.
        final int cellSize = TCommUtil.dip2px(inflater.getContext(), 100);
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        // The adapter reads mItems rather than a captured copy, so a list set later is what it
        // shows.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are; only new cells get the square size and
                // crop.
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(parent.getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Each cell shows the item's cover image, loaded asynchronously by ImageLoader.
                ImageLoader.getInstance().displayImage(mItems.get(position).getCoverUri().toString(), cell);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up at click time, so it comes from the current list.
                mCallback.operationItemClicked(tag, mItems.get(position));
            }
        });
        return grid;
    }

    /**
     * This needs onCreateView to have run, since mAdapter is created there.
     */
    public void setDisplayData(ArrayList<? extends AbstractFileOperation> items) {
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }
}
