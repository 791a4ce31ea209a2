/*
 * Stores serialized objects as one file per key in a subdirectory of the app cache directory,
 * which the constructor creates once. Reads and writes go through a CacheSerializer supplied by
 * the caller, over buffered file streams. get returns null when the file is missing or reading
 * fails, and put only prints its failures. All three operations synchronize on the instance, so
 * calls on one FileCache do not interleave.
 */
package com.mitetra.convertermp3.utils.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * cache with file
 *
 */
public class FileCache extends Cache {
    protected String rootDir; // cache root directory inside the app cache dir

    /**
     * @param cachePrefix name of the sub directory in the app cache dir
     */
    public FileCache(Context context, String cachePrefix) {
        rootDir = createRootDir(context, cachePrefix);
    }

    /**
     * create root dir under the application cache directory
     *
     * @param context
     * @param cachePrefix
     * @return
     */
    protected String createRootDir(Context context, String cachePrefix) {
        context = context.getApplicationContext();
        File cacheDir = context.getCacheDir();
        String cachePath = cacheDir.getAbsolutePath();
        // For example, the prefix thumbs gives <cacheDir>/thumbs.
        cachePath += ("/" + cachePrefix);
        File rootDir = new File(cachePath);
        // The result of mkdirs is ignored. If it fails, a later put hits an IOException in
        // createNewFile, and that exception is only printed.
        rootDir.mkdirs();
        return cachePath;
    }

    public String getFileCacheAbsoutePath() {
        return rootDir;
    }

    @Override
    public synchronized void remove(String key) {
        // Keys are used as file names unchanged, so each key must be a valid file name.
        File file = new File(rootDir + "/" + key);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public synchronized Object get(String key, CacheSerializer serializer) {
        Object cachedObj = null;

        File file = new File(rootDir + "/" + key);
        BufferedInputStream in = null;
        try {
            if (file.exists()) {
                in = new BufferedInputStream(new FileInputStream(file));
                // Exceptions from the serializer other than IOException are not caught here; they
                // propagate after finally closes the stream.
                cachedObj = serializer.deserializeFromInputStream(in);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return cachedObj;
    }

    @Override
    public synchronized void put(String key, Object cacheObj,
                                 CacheSerializer serializer) {
        File file = new File(rootDir + "/" + key);
        BufferedOutputStream out = null;
        try {
            // createNewFile does nothing when the file exists, and FileOutputStream then truncates
            // it, so put replaces the old content.
            file.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(file));
            serializer.serializeToOutputStream(out, cacheObj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Unlike get, put also catches runtime failures from the serializer, which can leave a
            // partly written file.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the buffered bytes to the file, and errors from close are
                    // ignored.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
