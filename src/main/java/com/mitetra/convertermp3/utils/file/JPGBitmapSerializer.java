package com.mitetra.convertermp3.utils.file;

import android.graphics.Bitmap;

/**
 * Keeps a Bitmap as a JPEG (no alpha, smaller files).
 */
public class JPGBitmapSerializer extends BitmapSerializer {

    @Override
    protected Bitmap.CompressFormat format() {
        return Bitmap.CompressFormat.JPEG;
    }
}
