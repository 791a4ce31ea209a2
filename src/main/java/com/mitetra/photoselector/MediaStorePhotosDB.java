/*
 * A process-wide holder for the folder list. The scanner thread swaps in a whole new list, and
 * readers on other threads get whichever list is current.
 */
package com.mitetra.photoselector;

import com.mitetra.photoselector.uicomp.PhotoCollectionOperation;

import java.util.ArrayList;

/**
 * The photo folders found by the last MediaStoreScannerService scan.
 */
public class MediaStorePhotosDB {
    private static final MediaStorePhotosDB sInstance = new MediaStorePhotosDB();
    /**
     * volatile so that a list set on the scan thread is seen by readers on other threads; getters
     * return this list itself.
     */
    private volatile ArrayList<PhotoCollectionOperation> mCollections = new ArrayList<PhotoCollectionOperation>();

    public static MediaStorePhotosDB get() {
        return sInstance;
    }

    public ArrayList<PhotoCollectionOperation> getPhotoCollectionOperation() {
        return mCollections;
    }

    /**
     * Package-private; it replaces the list rather than adding to it.
     */
    void setPhotoCollectionOperation(ArrayList<PhotoCollectionOperation> collections) {
        mCollections = collections;
    }
}
