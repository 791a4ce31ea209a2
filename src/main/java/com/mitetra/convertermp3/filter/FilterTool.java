/*
 * Applies named image filters or a Gaussian blur to photos through an ImageGLSurfaceView, and can
 * also downscale photos into the swap folder. Each public entry point starts a FilterAsyncTask on
 * the thread pool. In the background it decodes files and calls filterImage, which hands each
 * bitmap to the view and blocks on mHandler until IncomingHandler stores the result and notifies;
 * the result is then saved as a JPEG. The task builds its answer in this tool's JSON fields, and
 * onPostExecute passes the string to the callback of the selector activity that started it.
 */
package com.mitetra.convertermp3.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.photoselector.NativePhotoSelectorActivity;
import com.mitetra.convertermp3.photoselector.SinglePhotoSelectorActivity;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.utility.image.TBitmapUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTool {
    private static final String TAG = "FilterTool";
    /**
     * Holds the latest bitmap delivered by IncomingHandler. filterImage resets it before each
     * request and returns it after the wait.
     */
    private Bitmap mFilteredImage = null;

    //Task types handled by FilterAsyncTask.
    private final int FilterAllPages = 3000, FilterSinglePhoto = 3001, FilterMultyPhoto = 3002;
    /**
     * doInBackground handles this type, but onPostExecute passes its result to no activity.
     */
    private final int SwitchTemplateFilter = 3003;

    private ImageGLSurfaceView mFilterView;
    /**
     * Created together with the tool, so the no-argument Handler constructor binds it to the
     * Looper of the thread that builds the tool. Filter results are handled on that thread.
     */
    private IncomingHandler mHandler = new IncomingHandler(this);

    public FilterTool(ImageGLSurfaceView filterView) {
        mFilterView = filterView;
    }

    /**
     * Results are assembled in these fields, and each task reassigns them, so they hold the output
     * of whichever task wrote them last.
     */
    public JSONArray filterArray;
    public JSONArray allPathArray;
    public JSONArray singleDic;
    public JSONArray photoArray;

    /**
     * filterInfo must be a JSON array of file paths, and the local photoArray is separate from the
     * field of the same name. Each decodable image is scaled to 40% per side and saved in the swap
     * folder; for example, 4000x3000 becomes 1600x1200. Undecodable paths are logged and skipped,
     * and allPathArray ends up holding source file names, not full paths.
     */
    public void handleFilterImage(String filterInfo) {
        try {
            JSONArray photoArray = new JSONArray(filterInfo);
            allPathArray = new JSONArray();
            for (int i = 0; i < photoArray.length(); i++) {
                String imagePath = photoArray.getString(i);
                Bitmap srcImage = BitmapFactory.decodeFile(imagePath);
                if (srcImage == null) {
                    Log.e(TAG, photoArray.getString(i) + " is not decoded!");
                    continue;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(0.4f, 0.4f); //长和宽放大缩小的比例
                // The filter flag gives a smoothed rather than nearest-pixel downscale.
                Bitmap scaledImage = Bitmap.createBitmap(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), matrix, true);
                writeToFileEx(scaledImage, imagePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds photoArray with one inner array per input path: [path] when pageInfo has no filter
     * for that position, or [path, filteredPath] when it has one. The whole pageInfo object is
     * appended as the last element. For example, two paths with a filter only for the second give
     * [[p0], [p1, f1], pageInfo].
     */
    public void handleImageArray(String pageInfo, String photoArray) {
        try {
            //do filter
            JSONObject pageInfoDic = new JSONObject(pageInfo);
            JSONArray imageArray = new JSONArray(photoArray);
            this.photoArray = new JSONArray();
            for (int i = 0; i < imageArray.length(); i++) {
                // A fresh inner array is created for each image, so the entries added to
                // photoArray stay distinct.
                filterArray = new JSONArray();
                filterArray.put(imageArray.getString(i));
                JSONObject fi = indexFromPageInfo(pageInfoDic, i);
                if (fi != null) {
                    Bitmap srcImage = BitmapFactory.decodeFile(imageArray.getString(i));
                    if (srcImage == null)
                        Log.e(TAG, imageArray.getString(i) + " is not decoded!");
                    Bitmap filteredImage = filterImage(srcImage, fi);
                    String filteredFilePath = writeToFile(filteredImage);
                    filterArray.put(filteredFilePath);
                }
                this.photoArray.put(filterArray);
           }
            this.photoArray.put(pageInfoDic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter entries carry 1-based "index" values, so position 0 matches the entry whose index is
     * 1, and the first match wins. A missing "filter" array or field throws JSONException, which
     * is printed and yields null, the same result as finding no match.
     */
    public JSONObject indexFromPageInfo(JSONObject pageInfo, int index) {
        try {
            if (pageInfo.getJSONArray("filter") != null) {
                JSONArray filter = pageInfo.getJSONArray("filter");
                for (int i = 0, len = filter.length(); i < len; ++i) {
                    JSONObject jsonObject = filter.getJSONObject(i);
                    if (index == jsonObject.getInt("index") - 1) {
                        return jsonObject;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void filterAllPages(String filterInfo, NativePhotoSelectorActivity activity) {
        // The argument is a JSON array string of image paths. The task runs handleFilterImage and
        // returns allPathArray.
        FilterAsyncTask filter = new FilterAsyncTask(activity, FilterAllPages);
        filter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , filterInfo);
    }
    public void handleSinglePhotoFilter(String photoPath, String filterInfo, SinglePhotoSelectorActivity activity) {
        FilterAsyncTask filter = new FilterAsyncTask(activity, FilterSinglePhoto);
        // filterInfo is set before execute because doInBackground reads it. It must be a JSON
        // object with "filterType" and, optionally, "blur".
        filter.filterInfo = filterInfo;
        filter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoPath);

    }

    public void handleMultyPhotoFilter(String pageInfo, List<String> pathArray, NativePhotoSelectorActivity activity) {
        FilterAsyncTask filter = new FilterAsyncTask(activity, FilterMultyPhoto);
        filter.pageInfo = pageInfo;
        // The list is serialized to a JSON string because the task takes String parameters;
        // doInBackground parses it back.
        JSONArray path = new JSONArray(pathArray);
        filter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path.toString());
    }


    class FilterAsyncTask extends AsyncTask <String, Integer, String> {
        private final static String TAG = "ASYNC_TASK";
        // Flag to distinguish the filter type.
        private int FilterType = 0;
        private FragmentActivity activity;
        public String pageInfo;
        public String filterInfo;
        /**
         * The activity must match the flag: FilterAllPages and FilterMultyPhoto cast it to
         * NativePhotoSelectorActivity, and FilterSinglePhoto casts it to
         * SinglePhotoSelectorActivity.
         */
        public FilterAsyncTask(FragmentActivity activity, int flag) {
            this.activity = activity;
            FilterType = flag;
        }
        @Override
        protected void onPreExecute () {
            Log.i(TAG, "onPreExecute() called");
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG , "doInBackground(Params... params) called");
            try {
                // Runs on a pool thread, so filterImage can block here while the handler's thread
                // delivers the result. Any exception is printed and the method falls through to
                // return null, which onPostExecute still passes to the callback.
                switch (FilterType) {
                    case FilterAllPages:
                        handleFilterImage(params[0]);
                        return allPathArray.toString();
                    case FilterSinglePhoto: {
                        Bitmap srcImage = BitmapFactory.decodeFile(params[0]);
                        JSONObject dic = new JSONObject(filterInfo);
                        Bitmap filteredImage = filterImage(srcImage, dic);
                        String filteredFilePath = writeToFile(filteredImage);
                        singleDic = new JSONArray();
                        singleDic.put(params[0]);
                        // The result is a two-element array: the source path, then the filtered
                        // file path.
                        singleDic.put(filteredFilePath);
                        return singleDic.toString();
                    }
                    case FilterMultyPhoto: {
                        // Same per-image layout as handleImageArray, except that the trailing
                        // pageInfo object is not appended.
                        JSONObject pageDic = new JSONObject(pageInfo);
                        photoArray = new JSONArray();
                        JSONArray pathArray = new JSONArray(params[0]);
                        for (int i = 0; i < pathArray.length(); i++) {
                            filterArray = new JSONArray();
                            filterArray.put(pathArray.getString(i));
                            JSONObject fi = indexFromPageInfo(pageDic, i);
                            if (fi != null) {
                                Bitmap srcImage = BitmapFactory.decodeFile(pathArray.getString(i));
                                if (srcImage == null)
                                    Log.e(TAG, pathArray.getString(i) + " is not decoded!");
                                Bitmap filteredImage = filterImage(srcImage, fi);
                                String filteredFilePath = writeToFile(filteredImage);
                                filterArray.put(filteredFilePath);
                            }
                            photoArray.put(filterArray);
                        }
                        return photoArray.toString();
                    }
                    case  SwitchTemplateFilter:
                        handleImageArray(pageInfo, params[0]);
                        return photoArray.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            return ;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread, and which activity type is cast depends on the flag chosen at
            // construction.
            switch (FilterType) {
                case FilterAllPages:
                    ((NativePhotoSelectorActivity)activity).allFilterPhotoCallback(result);
                    break;
                case FilterSinglePhoto:
                    ((SinglePhotoSelectorActivity)activity).filterPhotoCallback(result);
                    break;
                case FilterMultyPhoto:
                    ((NativePhotoSelectorActivity)activity).multyFilterPhotoCallback(result);
                    break;
                case SwitchTemplateFilter:
                    break;
            }
        }
    }
    /**
     * Recycles the last delivered bitmap and drops the reference so it is not read again after
     * recycling. A bitmap returned earlier by filterImage must not be used after this call.
     */
    public void clear() {
        if (mFilteredImage != null) {
            mFilteredImage.recycle();
            mFilteredImage = null;
        }
    }

    private String writeToFileEx(Bitmap img, String srcPath) {
        if (img == null || srcPath == null)
            return null;
        String result = null;
        String customFolder = convertermp3Application.getSwapPath();
        File srcFile = new File(srcPath);
        // Requires allPathArray to exist already, as handleFilterImage sets it up before its loop.
        // The name is recorded before the save, whatever the outcome of the save.
        allPathArray.put(srcFile.getName());
        // The regex removes only the last extension: "IMG_1.png" becomes "IMG_1_scale.jpg",
        // "a.b.c" becomes "a.b_scale.jpg", and a name with no dot is kept whole.
        String filePath = customFolder + "/" + srcFile.getName().replaceAll("[.][^.]+$", "") + "_scale.jpg";
        result = TBitmapUtility.saveBitmapToFile(img, filePath, Bitmap.CompressFormat.JPEG, 80);

        return result;
    }

    private String writeToFile(Bitmap img) {
        if (img == null)
            return null;
        String result = null;
        String customFolder = convertermp3Application.getSwapPath();
        // Files are named image<millis>.jpg from the current time and saved as JPEG at quality 80,
        // the same setting writeToFileEx uses.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String filePath = customFolder + "/image" + timeStamp + ".jpg";
        result = TBitmapUtility.saveBitmapToFile(img, filePath, Bitmap.CompressFormat.JPEG, 80);

        return result;
    }

    private Bitmap filterImageGaussian(Bitmap srcImage) {
        if (srcImage == null)
            return null;
            // Uses the same request-and-wait pattern as filterImage, with a fixed blur value of
            // 4.0.
            synchronized (mHandler) {
                mFilteredImage = null;
                mFilterView.fastProcessGaussianImage(srcImage, 4.0f, mHandler);
                try{
                    mHandler.wait(5000);  //Block current thread for at most 5s waiting for the result of mFilterView.
                    Log.v(TAG, "Get the filtered image. Continue...");
                }  catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
          return mFilteredImage;
    }

    private Bitmap filterImage(Bitmap srcImage, JSONObject params) {
        String filterName = null;
        // This default applies when params has no "blur" key. A missing "filterType" leaves
        // filterName null, and the method then returns null.
        float blur = 4.0f;
        try {
        filterName = params.getString("filterType");
        if (params.has("blur"))
            blur = (float)params.getDouble("blur");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (srcImage == null || filterName == null)
            return null;
        synchronized (mHandler) {
            mFilteredImage = null;
            // The name is compared ignoring case, so "gaussian" also takes the blur path; any
            // other name goes to the view's named filter.
            if (filterName.equalsIgnoreCase("Gaussian"))
                mFilterView.fastProcessGaussianImage(srcImage, blur, mHandler);
            else
                mFilterView.fastProcessImage(srcImage, filterName, mHandler);
            try {
                // wait releases the mHandler monitor so handleMessage can take it and notify. On
                // the handler's own thread, the message cannot be handled until the 5 s wait ends.
                // Afterwards, mFilteredImage holds this call's result, or null if none came.
                mHandler.wait(5000);  //Block current thread for at most 5s waiting for the result of mFilterView.
                Log.v(TAG, "Get the filtered image. Continue...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mFilteredImage;
    }
    /**
     * Static, with a weak reference, so a pending message does not keep the tool alive; once the
     * tool has been collected, messages are ignored.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<FilterTool> mTool;

        IncomingHandler(FilterTool tool) {
            mTool = new WeakReference<FilterTool>(tool);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterTool tool = mTool.get();
            if (tool != null && msg != null) {
                // The result is stored before notify, so the woken thread reads it when it gets
                // the monitor back.
                tool.mFilteredImage = (Bitmap) msg.obj;
                // notify needs this handler's monitor, which is the same object the filter methods
                // wait on.
                synchronized (this) {
                    notify();
                }
            }
        }
    }

}
