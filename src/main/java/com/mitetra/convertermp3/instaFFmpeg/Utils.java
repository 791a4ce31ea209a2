package com.mitetra.convertermp3.instaFFmpeg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the ffmpeg binary shipped as a raw resource.
 */
public class Utils {
    private static final String TAG = "FfmpegUtils";

    /**
     * Copies the raw resource into file, replacing what it held. A failed copy is only logged;
     * the caller sets the executable bit.
     */
    public static void installBinaryFromRaw(Context context, int rawId, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Failed to install binary into " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close " + file, e);
                }
            }
        }
    }
}
