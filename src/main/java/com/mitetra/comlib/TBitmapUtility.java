package com.mitetra.comlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding that keeps memory low.
 */
public class TBitmapUtility {

    /**
     * Reads the image's size from boundsStream, then decodes decodeStream (the same image) with
     * the largest power-of-two sample size that keeps both sides at least reqWidth x reqHeight,
     * e.g. 2600x1300 for 640x640 decodes at 1300x650. Both streams are closed. Returns null when
     * the image does not decode.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream boundsStream, InputStream decodeStream,
            int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            int inSampleSize = 1;
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(decodeStream, null, options);
        } finally {
            close(boundsStream);
            close(decodeStream);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
