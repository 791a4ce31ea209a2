/*
 * Clients bind, take the service from LocalBinder.getService(), and call startScan. Each scan
 * queries MediaStore on its own thread, newest images first, and groups the rows by bucket into
 * PhotoCollectionOperation objects. Because the map keeps insertion order, folders come out
 * ordered by their newest image. The result replaces the list held by MediaStorePhotosDB, and then
 * scanDone reports success or failure on that same thread.
 */
package com.mitetra.photoselector;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.mitetra.photoselector.uicomp.MediaStoreFileOperation;
import com.mitetra.photoselector.uicomp.PhotoCollectionOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Bound service that reads MediaStore's images, newest first, into MediaStorePhotosDB, one
 * collection per folder (bucket), and tells the listener when done.
 */
public class MediaStoreScannerService extends Service {
    private static final String TAG = "MediaStoreScanner";

    public interface ScannerListner {
        /** Called on the scanning thread. */
        void scanDone(boolean bSuccess);
    }

    /**
     * The binder hands out the service object directly, so it works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public MediaStoreScannerService getService() {
            return MediaStoreScannerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Each call starts a separate thread, so overlapping scans both publish and the one that
     * finishes last wins. listener is called without a null check, so it must not be null.
     */
    public void startScan(final ScannerListner listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Cursor cursor = null;
                try {
                    String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                    // The query can return null; the loop guard then skips the rows, and success
                    // stays false.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    // Folders are keyed by BUCKET_ID, not by name, so two folders sharing a
                    // display name stay separate.
                    LinkedHashMap<String, PhotoCollectionOperation> folders = new LinkedHashMap<String, PhotoCollectionOperation>();
                    while (cursor != null && cursor.moveToNext()) {
                        String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                        PhotoCollectionOperation folder = folders.get(bucketId);
                        if (folder == null) {
                            // The folder's name comes from the first row seen for that bucket,
                            // which is its newest image.
                            folder = new PhotoCollectionOperation(cursor.getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                            folders.put(bucketId, folder);
                        }
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        // The URI is the images collection URI with the row id appended, e.g. id
                        // 42 gives .../images/media/42.
                        folder.getChildrenOperations().add(new MediaStoreFileOperation(
                                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
                    }
                    // This runs even when the cursor is null, which stores an empty list. An
                    // exception before this line leaves the previous list in place.
                    MediaStorePhotosDB.get().setPhotoCollectionOperation(new ArrayList<PhotoCollectionOperation>(folders.values()));
                    success = cursor != null;
                } catch (Exception e) {
                    Log.e(TAG, "MediaStore scan failed", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // This runs after the cursor is closed and still on the scan thread, so UI updates
                // must be posted to the main thread.
                listener.scanDone(success);
            }
        }).start();
    }
}
