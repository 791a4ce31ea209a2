/*
 * ListView adapter that shows VideoSelectBean entries as VideoItemView rows and loads each row's
 * thumbnail through the shared VideoThumbnailLoader. getView reuses a row view when one is passed
 * in, fills its text fields, tags it with the video path and asks the loader for an 80dp square
 * thumbnail. The loader reports the result back through thumbnailListener. setItems appends to the
 * existing list.
 */
package com.mitetra.convertermp3.activity.videoCrop.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitetra.convertermp3.activity.videoCrop.VideoSelectActivity;
import com.mitetra.convertermp3.utils.TCommUtil;
import com.mitetra.convertermp3.utils.VideoThumbnailLoader;
import com.mitetra.convertermp3.utils.VideoThumbnailLoader.ThumbnailListener;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>VideoSelectAdapter</b>
 * </p>
 * <p>
 *使用 VideoThumbnailLoader 懒加载进行 Bitmap 缓存和获取
 * </p>
 */
public class VideoSelectAdapter extends BaseAdapter {

	public static final String		TAG			= VideoSelectAdapter.class.getSimpleName();

	private Context					mContext;
	private LayoutInflater			mInflater;
	private List<VideoSelectBean>	items;

	private VideoSelectActivity		mActivity;
	/** ImgLoader */
	private VideoThumbnailLoader	mThumLoader;
	/** ImgLoader Completed Listener */
	private ThumbnailListener		thumbnailListener	= new ThumbnailListener() {

															@Override
															public void onThumbnailLoadCompleted(String path, ImageView vv, Bitmap bitmap) {
																// The keyed tag on the ImageView is compared with
																// the path this load was for. A different value
																// means the view now belongs to another row, so the
																// result is dropped; a null tag is accepted.
																Object tag = vv.getTag(R.id.image_loader_url);
																//判断ImageView是否已被复用到其他条目
																if (tag == null || (tag != null && tag.equals(path))) {
																	// A failed or empty load falls back to the default
																	// video icon, so a reused row does not keep another
																	// video's picture.
																	if (bitmap != null) {
																		vv.setImageBitmap(bitmap);
																	} else {
																		vv.setImageResource(R.drawable.icon_video);
																	}
																}
															}
														};

	/**
	 * Leaves items, mInflater and mThumLoader null; getCount then returns 0.
	 */
	public VideoSelectAdapter() {
	}

	public VideoSelectAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		items = new ArrayList<VideoSelectBean>();
		// One loader instance is shared, so its cache is shared with any other user of getIns.
		mThumLoader = VideoThumbnailLoader.getIns();
	}

	public void attachActivity(VideoSelectActivity mActivity) {
		this.mActivity = mActivity;
	}

	public void setItems(List<VideoSelectBean> items) {
		// Null or empty input returns without notifying; otherwise the new beans are appended
		// after any existing ones rather than replacing them.
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	public List<VideoSelectBean> getListData() {
		return items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoSelectBean mVideoBean = items.get(position);
		// Only a missing view is created; a recycled row is refilled field by field below for the
		// new position.
		if (convertView == null) {
			convertView = new VideoItemView(mContext);
		}

		VideoItemView mVideoItem = (VideoItemView) convertView;
		mVideoItem.setVedioName(mVideoBean.getVideoTitle());
		mVideoItem.setVideoMimeType(mVideoBean.getVideoMimeType());
		mVideoItem.setVideoTime(mVideoBean.getVideoDuration());
		mVideoItem.setVideoSize(mVideoBean.getVideoSize());

		// The untagged view tag holds the video path of the row currently bound to this view.
		mVideoItem.setTag(mVideoBean.getVideoPath());
		/** 加载 Bitmap 图片 */
		setHolderByView(mVideoBean, mVideoItem);
		return convertView;
	}

	private void setHolderByView(VideoSelectBean mVideoBean, VideoItemView holder) {
		// Both sides are 80dp converted to pixels for the current screen density, giving a square
		// request to the loader.
		int thumbWidth = TCommUtil.dip2px(mContext, 80.0F);
		int thumbHeigth = TCommUtil.dip2px(mContext, 80.0F);
		mThumLoader.display(mVideoBean.getIconPath(), mVideoBean.getVideoPath(), holder.getVedioIcon(), thumbWidth, thumbHeigth, thumbnailListener);

	}

}
