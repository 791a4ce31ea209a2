package com.calmedex.ResourceOnlineLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitetra.convertermp3.application.convertermp3Application;

import java.io.File;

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
        // The same folder as new ResFileCache(context, resType.name()).gerRootDir().
        File rootDir = convertermp3Application.context.getDir("onlineRes", Context.MODE_PRIVATE);
        File file = new File(new File(rootDir, resType.name()), fileName);
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
