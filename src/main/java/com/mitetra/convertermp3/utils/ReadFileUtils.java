/*
 * Static helpers read and write named files under the "instapage" directory of a shared file
 * cache. Serialized objects and bitmaps go through readCache with a serializer, while plain
 * strings use trinea FileUtils on the full path. Every name-based helper resolves through
 * getFileFullPath, so they all work in the same directory.
 */
package com.mitetra.convertermp3.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.FileUtils;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.utils.file.BitmapSerializer;
import com.mitetra.convertermp3.utils.file.JPGBitmapSerializer;
import com.mitetra.convertermp3.utils.ObjectSerializer;

public class ReadFileUtils {
    private final static String TAG = "ReadFileUtils";
    /**
     * This is created when the class is first used, so convertermp3Application.context must
     * already be set by then.
     */
    private static com.mitetra.convertermp3.utils.file.FileCache readCache = new com.mitetra.convertermp3.utils.file.FileCache(convertermp3Application.context, "instapage");

    public static String getRootPath() {
        return readCache.getFileCacheAbsoutePath();
    }

    public static String getFileFullPath(String filename) {
        // A null or empty name yields null instead of the bare root path.
        String filepath = null;
        if (!TextUtils.isEmpty(filename)) {
            String rootPath = getRootPath();
            filepath = rootPath + "/" + filename;
        }

        return filepath;
    }

    public static boolean fileExist(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            result = FileUtils.isFileExist(path);
        }

        return result;
    }

    public static boolean fileExistByName(String filename) {
        boolean result = false;
        if (!TextUtils.isEmpty(filename)) {
            String path = getFileFullPath(filename);
            result = fileExist(path);
        }

        return result;
    }

    public static void saveSerializableDataToFile(Object obj, String fileName) {
        try {
            // Null objects and empty names are skipped, and any exception is swallowed, so callers
            // get no signal that a write failed.
            if (obj != null && !TextUtils.isEmpty(fileName)) {
                readCache.put(fileName, obj, new ObjectSerializer());
            }
        } catch (Exception e) {
        }
    }

    public static Object readSerializableDataFromFile(String fileName) {
        try {
            if (!TextUtils.isEmpty(fileName)) {
                // Returns null on an empty name or an exception; otherwise it returns whatever
                // readCache.get yields.
                return readCache.get(fileName, new ObjectSerializer());
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getStringFromFile(String filename) {
        String result = null;
        if (fileExistByName(filename)) {
            String filepath = getFileFullPath(filename);
            // Existence is checked first, so a missing file gives null without calling readFile;
            // the content is decoded as UTF-8.
            StringBuilder sb = FileUtils.readFile(filepath, "UTF-8");
            if (sb != null) {
                result = sb.toString();
            }
        }

        return result;
    }

    public static void saveStringData(String data, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            String filepath = getFileFullPath(filename);
            FileUtils.writeFile(filepath, data);
        }

    }

    @SuppressLint("DefaultLocale")
    public void saveBitmap(String filename, Bitmap soureBitmap) {
        if (!TextUtils.isEmpty(filename)) {

            // Only a "png" extension, in any letter case, selects BitmapSerializer: "photo.PNG"
            // uses it, while "photo.jpg", "photo.webp" or a name with no extension use
            // JPGBitmapSerializer.
            String fileSuffix = FileUtils.getFileExtension(filename);
            if (fileSuffix != null && fileSuffix.toLowerCase().equalsIgnoreCase("png")) {
                readCache.put(filename, soureBitmap, new BitmapSerializer());
            } else {
                readCache.put(filename, soureBitmap, new JPGBitmapSerializer());
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public Bitmap getBitmap(String filename) {
        Log.v(TAG, "ReadFileUtilsfilename : " + filename);
        if (!TextUtils.isEmpty(filename)) {
            if (fileExistByName(filename)) {

                String fileSuffix = FileUtils.getFileExtension(filename);
                // This applies the same extension rule as saveBitmap, so a file must be read back
                // under the name it was saved with to get the matching serializer.
                if (fileSuffix != null && fileSuffix.toLowerCase().equalsIgnoreCase("png")) {
                    return (Bitmap) readCache.get(filename, new BitmapSerializer());
                } else {
                    return (Bitmap) readCache.get(filename, new JPGBitmapSerializer());
                }
            }
        }

        return null;
    }

}
