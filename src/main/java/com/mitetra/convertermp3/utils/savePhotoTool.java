package com.mitetra.convertermp3.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files.
 */
public class savePhotoTool {
    private static final String TAG = "savePhotoTool";
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes bm as a JPEG into file, replacing its content. Returns the file's path, or null when
     * the write failed.
     */
    public static String getPathBySavePhoto(Bitmap bm, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                Log.e(TAG, "JPEG compress failed for " + file);
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Failed to save " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves bm as "image<index>.jpg" in folder, which must exist, replacing an earlier file of
     * that name. Returns the file's path, or null when the write failed.
     */
    public static String getPathBySavePhoto(Bitmap bm, String folder, int index) {
        return getPathBySavePhoto(bm, new File(folder, "image" + index + ".jpg"));
    }
}
