package com.mitetra.photoselector.uicomp;

import android.net.Uri;

/**
 * One photo of MediaStore, known by its content Uri.
 */
public class MediaStoreFileOperation extends AbstractFileOperation {
    private final Uri mPhotoUri;

    public MediaStoreFileOperation(Uri photoUri) {
        mPhotoUri = photoUri;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    @Override
    public Uri getCoverUri() {
        return mPhotoUri;
    }
}
