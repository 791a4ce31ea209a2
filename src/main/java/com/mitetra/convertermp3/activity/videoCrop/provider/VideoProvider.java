/*
 * Queries MediaStore's external video table and turns each row into a VideoSelectBean. A row is
 * kept only when it has a non-null path, a nonzero duration and a path without a fixed marker
 * string. The list is delivered to the listener through sendMediaList and also returned. Without a
 * Context nothing is queried, and the previous list is returned, which is null on the first call.
 */
package com.mitetra.convertermp3.activity.videoCrop.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.mitetra.convertermp3.activity.videoCrop.video.VideoSelectBean;
import com.mitetra.convertermp3.application.Constants;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider extends AbstractMediaProvider {
    private Context mContext;
    /**
     * A new list is built on each getList call.
     */
    private List<VideoSelectBean> list;

    /**
     * The counter is never reset, so thumbnail names keep growing across rows and calls
     * (image0.jpg, image1.jpg, and so on). Skipped rows also use up an index.
     */
    private int imgeIndex = 0;

    public VideoProvider() {
    }

    public VideoProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public List<?> getList() {
        if (mContext != null) {
            list = new ArrayList<VideoSelectBean>();
            Cursor cursor = null;
            try {
                // A null projection returns all columns. With no selection or sort order, rows
                // come in the provider's default order.
                cursor = mContext.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        int id = getIntegerFromColumn(cursor,
                                BaseColumns._ID);
                        String title = getStringFromColumn(cursor,
                                MediaStore.Video.Media.TITLE);
                        String album = getStringFromColumn(cursor,
                                MediaStore.Video.VideoColumns.ALBUM);
                        String artist = getStringFromColumn(cursor,
                                MediaStore.Video.VideoColumns.ARTIST);
                        String displayName = getStringFromColumn(
                                cursor, MediaStore.Video.Media.DISPLAY_NAME);
                        // The Images MIME_TYPE constant names the same mime_type column shared by
                        // all media tables.
                        String mimeType = getStringFromColumn(cursor,
                                MediaStore.Images.ImageColumns.MIME_TYPE);
                        String path = getStringFromColumn(cursor,
                                MediaStore.Video.VideoColumns.DATA);
                        // Read with getInt and widened to long; a zero duration excludes the row
                        // below.
                        long duration = getIntegerFromColumn(cursor,
                                MediaStore.Video.VideoColumns.DURATION);
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));

                        // Only the path is built here; no thumbnail file is written.
                        String thum_Path = Constants.VIDEO_THUM_DIR + "/" + "" + "image" + imgeIndex + ".jpg";
                        imgeIndex++;
                        try {
                            // A null path throws NullPointerException in contains before the null
                            // check runs. That exception is caught below, so such a row is skipped
                            // either way.
                            if (!path.contains("mp3.video.converter.mitetra.youtube.music.download") && path != null && duration != 0) {
                                VideoSelectBean videoSelectBean = new VideoSelectBean(
                                        id, title, album, artist, displayName,
                                        mimeType, path, duration, size, thum_Path);
                                list.add(videoSelectBean);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
                // An empty list is still delivered, so the listener sees size 0 and can show its
                // empty state.
                sendMediaList(list);
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                // If the query or delivery throws, the list built so far is returned without being
                // sent, so the listener is not called.
                return list;
            }
        }
        return list;
    }

}
