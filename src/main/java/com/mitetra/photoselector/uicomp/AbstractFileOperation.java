package com.mitetra.photoselector.uicomp;

import android.net.Uri;

/**
 * An item the selector shows: a photo or a folder of photos.
 */
public abstract class AbstractFileOperation {

    /** The image that stands for the item in the lists, or null when it has none. */
    public abstract Uri getCoverUri();
}
