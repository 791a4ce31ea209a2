package com.mitetra.convertermp3.utils;

import android.graphics.Bitmap;

import com.calmedex.utility.image.TBitmapUtility;

import java.io.File;

/**
 * Saves bitmaps as JPEG files.
 */
public class savePhotoTool {
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes bm as a JPEG into file, replacing its content. Returns the file's path, or null when
     * the write failed.
     */
    public static String getPathBySavePhoto(Bitmap bm, File file) {
        return TBitmapUtility.saveBitmapToFile(bm, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, JPEG_QUALITY);
    }

    /**
     * Saves bm as "image<index>.jpg" in folder, which must exist, replacing an earlier file of
     * that name. Returns the file's path, or null when the write failed.
     */
    public static String getPathBySavePhoto(Bitmap bm, String folder, int index) {
        return getPathBySavePhoto(bm, new File(folder, "image" + index + ".jpg"));
    }
}
