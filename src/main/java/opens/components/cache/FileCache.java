/*
 * Stores cached objects as one file per key under the app's cache directory, in a subfolder fixed
 * at construction. get, put and remove each join rootDir with the key to form the file path. A
 * caller-supplied serializer converts objects to and from buffered streams. I/O errors are printed
 * and swallowed, so a failed get returns null. All three operations synchronize on the instance.
 */
package opens.components.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.mitetra.convertermp3.utils.file.Cache;
import com.mitetra.convertermp3.utils.file.CacheSerializer;

public class FileCache extends Cache {

    protected String rootDir;


    public FileCache(Context context, String cacheName) {
        rootDir = createRootDir(context, cacheName);
    }

    protected String createRootDir(Context ctx, String cacheName) {
        Context context = ctx.getApplicationContext();
        File dir = context.getCacheDir();
        String root = dir.getAbsolutePath();
        // Example: cacheName "img" gives <cacheDir>/opens/img.
        root = root + "/" + "opens" + "/" + cacheName;

        File dirFile = new File(root);
        dirFile.mkdirs();

        return root;
    }


    @Override
    public synchronized void remove(String key) {
        File file = new File(rootDir + "/" + key);

        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public synchronized Object get(String key, CacheSerializer serializer) {
        Object ret = null;

        File file = new File(rootDir + "/" + key);
        // A missing file counts as a cache miss, so the serializer is never called.
        if (!file.exists()) {
            return null;
        }

        BufferedInputStream bis = null;

        try {
            InputStream is = new FileInputStream(file);
            bis = new BufferedInputStream(is);

            ret = serializer.deserializeFromInputStream(bis);
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            // bis is still null only if opening the file failed; closing it also closes the
            // wrapped FileInputStream.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }

        return ret;
    }

    @Override
    public synchronized void put(String key, Object value, CacheSerializer serializer) {
        File file = new File(rootDir + "/" + key);
        BufferedOutputStream bos = null;

        try {
            // createNewFile does nothing if the file exists, and FileOutputStream then truncates
            // it, so put replaces the old entry.
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            bos = new BufferedOutputStream(os);

            serializer.serializeToOutputStream(bos, value);
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
