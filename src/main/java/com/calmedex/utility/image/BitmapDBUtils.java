/*
 * Loads bitmaps from files, app resources and the device's external media store, shrinking them
 * while decoding. Each decode runs in two passes on one BitmapFactory.Options: a bounds-only pass
 * fills outWidth and outHeight, a sample size is worked out from them, and the same options object
 * then decodes the pixels. The query helpers read the Thumbnails and Images tables through the
 * activity's ContentResolver. They take the DATA file path from the first matching row, close the
 * cursor and pass the path to a decode method. Thumbnails decode to exactly 100x100, and full
 * images take the power-of-two path capped near 320.
 */
package com.calmedex.utility.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BitmapDBUtils {
	/**
	 * Stretches the result to exactly displayWidth x displayHeight, so the aspect ratio is not
	 * kept. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, int displayWidth, int displayHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
        // filled in.
        Bitmap bmp = BitmapFactory.decodeFile(path, op); // 获取尺寸信息

        // 获取比例大小
        int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth);
        // Ratios round up, so a 1600x1200 file with a 100x100 target gives wRatio 16 and hRatio
        // 12.
        int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight);

        // 如果超出指定大小，则缩小相应的比例
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        op.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, op);
        if (bmp == null) {
        	return null;
        }
        Bitmap result = Bitmap.createScaledBitmap(bmp, displayWidth, displayHeight, true);
        if (bmp != null && bmp.isRecycled()) {
        	bmp.recycle();
        }
        return result;
    }
	
	/**
	 * Resource version of the same two-pass decode. The sample size comes from
	 * calculateInSampleSize, and the result is then scaled to exactly reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	    Bitmap bmp = null;
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    bmp = BitmapFactory.decodeResource(res, resId, options);
	    Log.v("lb", "image width = " + bmp.getWidth() + " image height = " + bmp.getHeight());
	    Bitmap result = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
	    Log.v("lb", "image width = " + result.getWidth() + " image height = " + result.getHeight());
	    if (bmp != null && bmp.isRecycled()) {
	    	bmp.recycle();
	    }
	    return result;
	}
	
	/**
	 * Reads outWidth and outHeight, so it needs options already filled by a bounds-only decode.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // If neither side exceeds the request, the factor stays 1 and there is no subsampling.
	    if (height > reqHeight || width > reqWidth) {

	        // Use the ratio of the shorter side as inSampleSize
	        if (width > height) {
	        	// Uses the shorter side, rounded to nearest. For 2000x1000 at 200x200, the height
	        	// ratio is 5.0, giving 5. For 300x250, 250/200 = 1.25 rounds to 1.
	        	inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	        	inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	        
	    }

	    return inSampleSize;
	}
	
	/**
	 * Nothing is decoded here: an existing bitmap is only rescaled to the exact size.
	 */
	public static Bitmap decodeBitmap(Bitmap bitmap, int displayWidth, int displayHeight) {
        bitmap = Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, true);
        return bitmap;
    }
	
	/**
	 * Keeps the aspect ratio and does no final rescale, so the longest side only lands near
	 * maxImageSize.
	 */
	public static Bitmap decodeBitmap(String path, int maxImageSize)
	{
	    // 解码 Bitmap 原始尺寸
	    BitmapFactory.Options op = new BitmapFactory.Options();
	    op.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, op);
	    int scale = 1;
	 
	    // BitmapFactory.Options.inSampleSize 必须为 2 的幂，否则向下取最近的 2 的幂
	    if (op.outWidth > maxImageSize || op.outHeight > maxImageSize)
	    {
	        // Works out 2 to the power of round(log2(longest side / maxImageSize)). A 4000px side
	        // at 320 gives log2(12.5) = 3.64, which rounds to 4, so the scale is 16 and the side
	        // is 250. A 3000px side gives log2(9.375) = 3.23, which rounds to 3, so the scale is 8
	        // and the side is 375, above the cap.
	        scale = (int) Math.pow(2, (int) Math.round(Math.log(maxImageSize /
	            (double) Math.max(op.outWidth, op.outHeight)) / Math.log(0.5)));
	    }
	 
	    // 解码 Bitmap 指定尺寸
	    op.inJustDecodeBounds = false;
	    op.inSampleSize = scale;
	    return BitmapFactory.decodeFile(path, op);
	}
	
	public static Cursor queryThumbnails(Activity context)
	{
	    // Columns are later found by name, so their order does not matter. Rows are sorted by
	    // IMAGE_ID ascending.
	    String[] columns = new String[] { Media.DATA,Thumbnails._ID, Thumbnails.IMAGE_ID};
	    ContentResolver cr = context.getContentResolver();
	    return cr.query(Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, Thumbnails.IMAGE_ID + " ASC");
	}
	
	public static Cursor queryThumbnails(Activity context, String where, String[] args)
	{
		String[] proj = new String[] { Thumbnails._ID, Media.DATA, Thumbnails.IMAGE_ID };
		ContentResolver cr = context.getContentResolver();
	    return cr.query(Thumbnails.EXTERNAL_CONTENT_URI, proj, where, args, Thumbnails.IMAGE_ID + " ASC");
	}

	/**
	 * Returns null when no thumbnail row matches. The cursor is closed on both branches before any
	 * decoding.
	 */
	public static Bitmap queryThumbnailById(Activity context, int thumbId)
	{
	    String where = Thumbnails._ID + " = ?";
	    String[] args = new String[]{thumbId + ""};
	    Cursor cursor = queryThumbnails(context, where, args);
	    Bitmap small = null;
	    if (cursor.moveToFirst())
	    {
	        String data = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
	        cursor.close();
	        small = decodeBitmap(data, 100, 100);
	    }
	    else
	    {
	        cursor.close();
	    }
	    return small;
	}

	/**
	 * 根据Thumbnails表的id得到缩略图的Bitmap数组
	 */
	public static Bitmap[] queryThumbnailsByIds(Activity context, Integer[] ids)
	{
	    // One slot per id, with null where a thumbnail is missing. The Integer elements unbox to
	    // int, so they must be non-null.
	    Bitmap[] smalls = new Bitmap[ids.length];
	    for (int i = 0; i < smalls.length; i++)
	    {
	        smalls[i] = queryThumbnailById(context, ids[i]);
	    }
	    return smalls;
	}

	/**
	 * 得到所有缩略图的Bitmap列表
	 */
	public static List<Bitmap> queryThumbnailList(Activity context)
	{
	    List<Bitmap> smalls = new ArrayList<Bitmap>();
	    Cursor cursor = queryThumbnails(context);
	    // Each row is decoded in the cursor's IMAGE_ID order. A file that fails to decode adds a
	    // null entry, so the list size always equals the row count.
	    for (int i = 0; i < cursor.getCount(); i++)
	    {
	        cursor.moveToPosition(i);
	        String data = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
	        Bitmap b = decodeBitmap(data, 100, 100);
	        smalls.add(b);
	    }
	    cursor.close();
	    return smalls;
	}

	/**
	 * 根据Thumbnails表的id得到缩略图的Bitmap列表
	 */
	public static List<Bitmap> queryThumbnailListByIds(Activity context, int[] ids)
	{
	    List<Bitmap> smalls = new ArrayList<Bitmap>();
	    for (int i = 0; i < ids.length; i++)
	    {
	        // Missing ids add null, keeping list positions aligned with ids.
	        Bitmap small = queryThumbnailById(context, ids[i]);
	        smalls.add(small);
	    }
	    return smalls;
	}
	
	/************************* image query start *************************/

	public static Cursor queryImages(Activity context)
	{
	    String[] columns = new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME };
	    ContentResolver cr = context.getContentResolver();
	    // Sorted by folder (bucket) name, not by id.
	    return cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media.BUCKET_DISPLAY_NAME);
	}
	
	public static Cursor queryImages(Activity context, String where, String[] args)
	{
		String[] columns = new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.PICASA_ID };
		ContentResolver cr = context.getContentResolver();
	    return cr.query(Media.EXTERNAL_CONTENT_URI, columns, where, args, Media.BUCKET_DISPLAY_NAME);
	}
	
	/**
	 * 根据Images表的id得到图片的Bitmap
	 */
	public static Bitmap queryImageById(Activity context, int imageId)
	{
		Cursor cursor;
		String where = Media._ID + "=?";
	    String[] args = new String[] { "" + imageId };
		cursor = queryImages(context, where, args);
		// An id with no row gives null.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		}
		cursor.moveToPosition(0);
		String data = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
		cursor.close();
		
		File file = new File(data);
		// The stored path may name a file that no longer exists, and null is returned instead of
		// decoding.
		if (!file.exists()) {
			return null;
		}
	    
	    // The longest side is reduced by a power of two toward 320; see decodeBitmap(String, int).
	    return decodeBitmap(data, 320);
	}

	/**
	 * 根据图片id得到图片的路径
	 */
	public static String queryImagePathById(Activity context, int imageId)
	{
	    String where = Media._ID + "=?";
	    String[] args = new String[] { "" + imageId };
	    Cursor cursor = queryImages(context, where, args);
	    String image_path;
	    // Returns only the DATA path from the first row, or null when no row matches.
	    if (cursor.moveToFirst())
	    {
	    	image_path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
	        cursor.close();
	        return image_path;
	    }
	    else
	    {
	        cursor.close();
	    }
	    return null;
	}

	/**
	 * 根据Thumbnails表的id得到缩略图的大图
	 */
	public static Bitmap queryImageByThumbnailId(Activity context, Integer thumbId)
	{
	    // Two lookups: the thumbnail row gives IMAGE_ID, and queryImageById then decodes the full
	    // image.
	    String where = Thumbnails._ID + " = ?";
	    String[] args = new String[]{thumbId + ""};
	    Cursor cursor = queryThumbnails(context, where, args);

	    Bitmap image = null;
	    if (cursor.moveToFirst())
	    {
	        int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(Thumbnails.IMAGE_ID));
	        cursor.close();
	        image = queryImageById(context, imageId);
	    }
	    else
	    {
	        cursor.close();
	    }
	    return image;
	}

	/************************* image query end *************************/
	
	/**
	 * 根据Images表的id得到对应的缩略图的id
	 */
	public static int queryThumbIdByImageId(Activity context, Integer imageId)
	{
	    String where = Thumbnails.IMAGE_ID + " = ?";
	    String[] args = new String[]{imageId + ""};
	    Cursor cursor = queryThumbnails(context, where, args);

	    // Only the first matching row is used. -1 signals that no thumbnail exists for the image.
	    if (cursor.moveToFirst())
	    {
	        int idColumn = cursor.getColumnIndexOrThrow(Thumbnails._ID);
	        int thumbId = cursor.getInt(idColumn);
	        cursor.close();
	        return thumbId;
	    }
	    else
	    {
	        cursor.close();
	    }
	    return -1;
	}

	
	/**
	 * 根据Thumbnails表的id得到原始图片的id
	 */
	public static int queryImageIdByThumbnailId(Activity context, Integer thumbId)
	{
	    String where = Thumbnails._ID + " = ?";
	    String[] args = new String[]{thumbId + ""};
	    Cursor cursor = queryThumbnails(context, where, args);

	    // Returns -1 when the thumbnail id has no row; otherwise it returns the row's IMAGE_ID.
	    if (cursor.moveToFirst())
	    {
	        int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(Thumbnails.IMAGE_ID));
	        cursor.close();
	        return imageId;
	    }
	    else
	    {
	        cursor.close();
	    }
	    return -1;
	}
}
