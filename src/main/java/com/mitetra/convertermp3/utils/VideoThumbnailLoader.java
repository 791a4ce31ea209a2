/*
 * Shows a video thumbnail in an ImageView by trying three sources in turn: the Universal Image
 * Loader memory cache, then a saved image file, then a frame taken from the video on a background
 * task. The single instance shares that memory cache with the image loader. The task puts each
 * frame it extracts into the cache and writes it to the thumbnail file. Each result reaches the
 * caller through ThumbnailListener, including a null result from the task. A placeholder icon is
 * shown while the task runs, and display must run on the main thread because it starts an
 * AsyncTask.
 */
package com.mitetra.convertermp3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * video缩略图加载
 */
public class VideoThumbnailLoader {

    private static final String TAG = "VideoThumbnailLoader";

    private MemoryCache mMCache;

    /**
     * Created when the class is first loaded, so the memory cache is fetched from ImageLoader at
     * that moment.
     */
    private static VideoThumbnailLoader ins = new VideoThumbnailLoader();

    public static VideoThumbnailLoader getIns() {
        return ins;
    }

    private VideoThumbnailLoader() {

        mMCache = ImageLoader.getInstance().getMemoryCache();
    }

    /**
     * 显示视频缩略图
     *
     * @param thumPath          缩略图文件路径
     * @param videoUrl          视频赋值路径
     * @param iv                显示缩略图iv
     * @param width             宽
     * @param height            高
     * @param thumbnailListener 缩率图加载完成监听器回调
     */
    public void display(String thumPath, String videoUrl, ImageView iv, int width,
                        int height, ThumbnailListener thumbnailListener) {

        if (iv == null || videoUrl == null || videoUrl.length() <= 0) {
            return;
        }

        // Tags the view with the requested video, replacing any earlier request made for the same
        // view.
        iv.setTag(R.id.image_loader_url, videoUrl);

        if (!TextUtils.isEmpty(videoUrl)) {
            // The key is the whole path plus "_", so same-named videos in different folders
            // keep their own entries.
            String key = getMemoryKey(videoUrl);

            Bitmap bitmap = mMCache.get(key);

            // A recycled bitmap can no longer be drawn, so it is treated like a cache miss.
            if (bitmap == null || bitmap.isRecycled()) {
                final File file = new File(thumPath);
                if (file != null && file.exists()) {

                    bitmap = BitmapFactory.decodeFile(file.getPath());

                    // The file exists but does not decode, so it is deleted and a frame is
                    // regenerated, which the task then saves in its place.
                    if (bitmap == null) {
                        iv.setImageResource(R.drawable.icon_video);
                        file.delete();
                        try {
                            // If the pool rejects the task, the placeholder stays and the listener
                            // is never called.
                            new ThumbnailLoadTask(file, videoUrl, key, iv, width, height,
                                    thumbnailListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The decoded bitmap is passed on but not stored in the memory cache, so
                        // the next call decodes the file again.
                        thumbnailListener.onThumbnailLoadCompleted(videoUrl, iv, bitmap);
                    }
                } else {
                    // 再加载bitmap
                    iv.setImageResource(R.drawable.icon_video);
                    try {
                        // The thumbnail file is missing, so the task extracts a frame, creates the
                        // file and saves the frame into it.
                        new ThumbnailLoadTask(file, videoUrl, key, iv, width, height,
                                thumbnailListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (RejectedExecutionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                thumbnailListener.onThumbnailLoadCompleted(videoUrl, iv, bitmap);
            }
        }
    }

    /**
     * create  video thumbnail png path
     */
    private void saveVideoThumPath(Bitmap bm, File file) {

        // A null bitmap is logged and nothing is written, which leaves the newly created file
        // empty.
        if (bm == null) {
            // 没有缩略图bitmap
            Log.e("VideoProvider", "ERROR!!! bitmap is null");
        } else {
            savePhotoTool.getPathBySavePhoto(bm, file);

        }
    }

    /**
     * 获取视频格式文件的缩率图
     *
     * @param videoUrl 视频路径
     * @param width    宽
     * @param height   高
     * @param kind     'MINI_KIND': 512 x 384，'MICRO_KIND' 96 x 96
     * @return Bitmap
     */
    private Bitmap getVideoThumbnail(String videoUrl, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        //ThumbnailUtils工具类
        bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, kind);
        // extractThumbnail scales and center-crops the frame to width x height and recycles the
        // full-size frame. A null frame from createVideoThumbnail gives a null result here.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private File file;
        private String videoUrl;
        private String key;
        private ImageView iv;
        private int width;
        private int height;
        private ThumbnailListener thumbnailListener;

        public ThumbnailLoadTask(File file, String videoUrl, String key, ImageView iv, int width, int height,
                                 ThumbnailListener thumbnailListener) {

            this.file = file;
            this.videoUrl = videoUrl;
            this.key = key;
            this.iv = iv;
            this.width = width;
            this.height = height;
            this.thumbnailListener = thumbnailListener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Takes a MINI_KIND frame, which getVideoThumbnail then cuts to the requested size.
            Bitmap bitmap = getVideoThumbnail(videoUrl, width, height,
                    MediaStore.Images.Thumbnails.MINI_KIND);

            if (bitmap != null) {
                try {
                    // createNewFile returns false when the file already exists, so an existing
                    // file is never overwritten. In the path where the file could not be decoded,
                    // display deletes it first, so the new frame replaces it.
                    if (file.createNewFile()) {

                        // 保存到指定路径
                        saveVideoThumPath(bitmap, file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            if (bitmap != null) {
                // Stored under the same key display looks up, so the next call skips both the file
                // and the video.
                mMCache.put(key, bitmap);
            }


            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the main thread. The result is null when no frame could be extracted, and
            // the listener still receives it.
            thumbnailListener.onThumbnailLoadCompleted(videoUrl, iv, result);
        }
    }

    /**
     * For example, "/sdcard/a/clip.mp4" gives "/sdcard/a/clip.mp4_".
     */
    private String getMemoryKey(String filePath) {
        return filePath + "_";
    }

    public interface ThumbnailListener {
        public void onThumbnailLoadCompleted(String videoUrl, ImageView view, Bitmap bitmap);
    }
}
