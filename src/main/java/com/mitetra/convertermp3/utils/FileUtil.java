package com.mitetra.convertermp3.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Deletes the folder at path with everything inside it. Returns false when path is not a
     * folder or something in it could not be deleted.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        return deleteRecursive(dir);
    }

    private static boolean deleteRecursive(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursive(child);
            }
        }
        return file.delete() && deleted;
    }
}
