/*
 * Turns a list of image URIs into downscaled, upright bitmaps on a background thread and passes
 * each one to a delegate. The caller sets the delegate, the media items and the maximum side with
 * the setters, then calls execute. StartProcessing runs first on the UI thread. The background
 * loop decodes, rotates and scales each URI, calling BitmapHasCropped with the list index.
 * DidProcessed follows on the UI thread. A failed image reaches the delegate as a null bitmap, not
 * as a false result.
 */
package com.mitetra.convertermp3.photoselector;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.mitetra.comlib.TBitmapUtility;
import com.mitetra.comlib.util.UgentAsyncTask;
import com.mitetra.convertermp3.application.convertermp3Application;

import java.util.ArrayList;

public class AsynCropImagsTask extends
		UgentAsyncTask<ArrayList<Uri>, Void, Boolean> {

	private String TAG = "AsynCropImagsTask"; // 日志tag

	private ArrayList<Uri> sourceItems;
	private int requestCode;
	/**
	 * Upper bound in pixels for the longer side of each output bitmap; it is also passed as the
	 * decode target size.
	 */
	public int KMaxPix = 612;
	private CropImagsDelegate mDelegate;

	public interface CropImagsDelegate {
		public void StartProcessing(int requestCode);

		public void ProcessFailed(int requestCode);

		public void DidProcessed(Boolean bSuccess, int requestCode);
		
		public void BitmapHasCropped(Bitmap croppedBmp, int index);
	}

	public CropImagsDelegate getmDelegate() {
		return mDelegate;
	}

	public void setmDelegate(CropImagsDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	public void setMaxPix(int pix) {
		this.KMaxPix = pix;
	}

	public void setMediaItems(ArrayList<Uri> items) {
		sourceItems = items;
	}

	public ArrayList<Uri> getMediaItems() {
		return sourceItems;
	}

	/**
	 * 处理图片剪切，缩放
	 */
	private Boolean process(ArrayList<Uri> items) {
		// Walks sourceItems as set through setMediaItems, not the parameter, and calls the
		// delegate from the background thread, once per index, in list order.
		for (int i = 0; i < sourceItems.size(); i++) {
			Bitmap bitmap = CropItemImage(sourceItems.get(i));
			if (mDelegate != null) {
				mDelegate.BitmapHasCropped(bitmap, i);
			}
		}
		// Always true; per-image failures show up only as null bitmaps in BitmapHasCropped.
		return true;
	}
	
	public Bitmap CropItemImage(Uri itemUri) {
		int orientation = getOrientation(convertermp3Application.context, itemUri);
		Uri url = itemUri;

		Log.v("url", url.toString());
		Bitmap sourceBmp = null;
		Bitmap destBmp = null;
		Bitmap retBmp = null;
		try {
			Log.v("orientation", "CropImageTask Orientation : " + orientation);
			// Two separate streams are opened on the same URI and both handed to the decoder,
			// which returns a bitmap sampled toward KMaxPix by KMaxPix.
			sourceBmp = TBitmapUtility.decodeSampledBitmapFromStream(convertermp3Application.context.getContentResolver().openInputStream(url),convertermp3Application.context.getContentResolver().openInputStream(url), KMaxPix, KMaxPix);

			// -1 means the orientation lookup found nothing, and 0 means already upright; any
			// other value is used as a rotation in degrees.
			if (orientation == -1 || orientation == 0) {
				// Remains sourceBmp
			} else {
				Matrix m = new Matrix();
				m.setRotate(orientation, (float) sourceBmp.getWidth(), (float) sourceBmp.getHeight());
				destBmp = Bitmap.createBitmap(sourceBmp, 0, 0, sourceBmp.getWidth(), sourceBmp.getHeight(), m, true);
				// The rotated copy replaces the source, and the old bitmap is recycled at once so
				// two full-size bitmaps are not held.
				if (destBmp != null) {
					if (sourceBmp != null && !sourceBmp.isRecycled()) {
						sourceBmp.recycle();
					}
					sourceBmp = destBmp;
				}
			}


			retBmp = sourceBmp;

			int cropWidth = sourceBmp.getWidth();
			int cropHeight = sourceBmp.getHeight();
			// Keeps the aspect ratio while capping the longer side: 1200x800 gives ratio 1.5, so
			// 612 wide and 612/1.5 = 408 high; 800x1200 gives 408x612.
			if (sourceBmp != null
					&& Math.max(sourceBmp.getWidth(), sourceBmp.getHeight()) > KMaxPix) { // 判断图片是否大于KMaxPix
				float ratio = (float) sourceBmp.getWidth()/ sourceBmp.getHeight();
				if (ratio > 1) {
					if (cropWidth > KMaxPix) {
						cropWidth = KMaxPix;
					}
					cropHeight = (int) (cropWidth / ratio);
				} else {
					if (cropHeight > KMaxPix) {
						cropHeight = KMaxPix;
					}
					cropWidth = (int) (cropHeight * ratio);
				}

			}

			// Each odd side drops by one, so a 301x200 image that is under the limit still becomes
			// 300x200.
			if (cropWidth % 2 != 0 || (cropHeight % 2 != 0)) {//照片裁剪的尺寸要保持是偶数
				if (cropWidth % 2 != 0) {
					cropWidth = cropWidth - 1;
				}
				if (cropHeight % 2 != 0) {
					cropHeight = cropHeight - 1;
				}
			}

			Bitmap scaledBmp = Bitmap.createScaledBitmap(sourceBmp, cropWidth, cropHeight, true);
			retBmp = scaledBmp;
			Log.v(TAG, "cropWidth:" + cropWidth + "cropHeight:" + cropHeight);
			// createScaledBitmap can hand back the same object when the size is unchanged, so the
			// source is recycled only when it differs from the result.
			if (sourceBmp != scaledBmp && !sourceBmp.isRecycled()) {
				Log.v(TAG, TAG + " cropWidth recycle");
				sourceBmp.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retBmp;
	}

	@Override
	protected void onPreExecute() {
		Log.v(TAG, "start processing");
		if (mDelegate != null) {
			mDelegate.StartProcessing(requestCode);
		}
	}

	@Override
	protected Boolean doInBackground(ArrayList<Uri>... params) {
		return process(sourceItems);
	}

	@Override
	protected void onPostExecute(Boolean bSuccess) {
		Log.v(TAG, "End processing");
		if (mDelegate != null) {
			mDelegate.DidProcessed(bSuccess, requestCode);
		}
	}

	/**
	 * Reads the MediaStore orientation column for the URI. It returns -1 when the query yields no
	 * cursor or no row, and the cursor is closed in every case.
	 */
	protected int getOrientation(Context context, Uri photoUri) {
		String[] columns = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = context.getContentResolver().query(photoUri, columns, null, null, null);
		if (cursor == null) {
			return -1;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return -1;
	}

}
