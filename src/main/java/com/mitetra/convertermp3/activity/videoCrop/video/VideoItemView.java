/*
 * List row view that inflates a layout with a thumbnail and with text fields for name, duration,
 * MIME subtype and size, then exposes setters that format and fill them. Duration and size are
 * formatted by VideoTimeUtils. Null names and bitmaps are skipped, so a reused row keeps its
 * previous content for those fields.
 */
package com.mitetra.convertermp3.activity.videoCrop.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;
import com.mitetra.video.converter.mp3.R;

public class VideoItemView extends FrameLayout {

	private static final String	TAG					= VideoItemView.class.getSimpleName();

	/** 视频Icon */
	private ImageView			vedioIcon;
	private TextView vedioNameTV;
	private TextView videoTimeTV;
	private TextView videoMimeTypeTV;
	private TextView videoSize;
	private Context				mContext;

	public VideoItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Unlike the one-argument constructor, this leaves mContext and every child view unset, and
	 * the setters read those views.
	 */
	public VideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * initView 初始化程序入口
	 */
	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_video_item, this, true);
		vedioIcon = (ImageView) view.findViewById(R.id.img_icon);
		vedioNameTV = (TextView) view.findViewById(R.id.vedio_name_tv);
		videoTimeTV = (TextView) view.findViewById(R.id.time_tv);
		videoMimeTypeTV = (TextView) view.findViewById(R.id.mime_type);
		videoSize = (TextView) view.findViewById(R.id.item_video_size);
	}

	/**
	 * getWidth returns 0 until the row has been laid out.
	 */
	public int getIconWidth() {
		return vedioIcon.getWidth();
	}

	public void setVedioBitmap(Bitmap vedioBitmap) {
		// A null bitmap leaves whatever image the icon already shows.
		if (vedioBitmap != null) {
			vedioIcon.setImageBitmap(vedioBitmap);
		}
	}

	public void setDefaultImg() {
	}

	public void setVedioName(String name) {
		if (name != null) {
			vedioNameTV.setText(name);
		}
	}

	public void setVideoTime(long mVedioTime) {
		String duration = VideoTimeUtils.duration(mVedioTime);
		videoTimeTV.setText(duration);
	}

	/** 显示 MIME 类型中最后一个 "/" 之后的部分 */
	public void setVideoMimeType(String mVideoMimeType) {
		// Null gives an empty label, "video/mp4" gives "mp4", and "video/" gives "video" because
		// split drops trailing empty strings.
		String type = "";
		if (mVideoMimeType != null) {
			if (mVideoMimeType.indexOf("/") > -1) {
				String[] split = mVideoMimeType.split("/");
				type = split[split.length - 1];
			} else {
				type = mVideoMimeType;
			}
		}
		videoMimeTypeTV.setText(type);
	}

	public void setVideoSize(long mVideoSize) {
		String byte2KBSize = VideoTimeUtils.bytes2kb(mVideoSize);
		videoSize.setText(byte2KBSize);
	}

	public ImageView getVedioIcon() {
		return vedioIcon;
	}

}
