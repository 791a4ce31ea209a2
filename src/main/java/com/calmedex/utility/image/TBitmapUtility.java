package com.calmedex.utility.image;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class TBitmapUtility {
    private static final String TAG = "TBitmapUtility";

    /**
     * Compresses bitmap into the file at path (replacing it) in the given format and quality.
     * Returns path, or null when the file could not be written.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out) ? path : null;
        } catch (IOException e) {
            Log.e(TAG, "Failed to save " + path, e);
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
}
