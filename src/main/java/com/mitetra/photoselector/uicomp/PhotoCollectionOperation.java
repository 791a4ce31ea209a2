package com.mitetra.photoselector.uicomp;

import android.net.Uri;

import java.util.ArrayList;

/**
 * A folder (MediaStore bucket) and its photos, in scan order; its first photo is its cover.
 */
public class PhotoCollectionOperation extends AbstractFileOperation {
    private final String mName;
    private final ArrayList<MediaStoreFileOperation> mChildren = new ArrayList<MediaStoreFileOperation>();

    public PhotoCollectionOperation(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<MediaStoreFileOperation> getChildrenOperations() {
        return mChildren;
    }

    @Override
    public Uri getCoverUri() {
        return mChildren.isEmpty() ? null : mChildren.get(0).getPhotoUri();
    }
}
