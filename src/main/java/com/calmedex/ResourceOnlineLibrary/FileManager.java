package com.calmedex.ResourceOnlineLibrary;

import android.graphics.Bitmap;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.utils.file.BitmapSerializer;

/**
 * Reads the online resources kept on the device. Each resource type has its own folder, named
 * after the type, in the app-private "onlineRes" directory, as ResFileCache lays them out.
 */
public class FileManager {
    private static FileManager instance = null;

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes the file fileName in the folder of resType. Returns null when the file is missing
     * or not an image.
     */
    public Bitmap getOnlineBitmapRes(EOnlineResType resType, String fileName) {
        ResFileCache cache = new ResFileCache(convertermp3Application.context, resType.name());
        return (Bitmap) cache.get(fileName, new BitmapSerializer());
    }
}
