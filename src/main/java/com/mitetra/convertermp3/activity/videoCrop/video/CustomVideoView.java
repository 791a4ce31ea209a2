/*
 * Composite view that inflates a layout holding a VideoView inside a FrameLayout, plus a play
 * icon, and passes playback, seeking and sizing calls through to the VideoView. Callers set a path
 * and then start, pause or seek. When playback completes, the icon reappears and pausePlay runs.
 * The int seek is bounded by the VideoView's own duration. The float seek is bounded by the value
 * given through setDuration, so setDuration must be called before that seek is useful.
 */
package com.mitetra.convertermp3.activity.videoCrop.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.mitetra.video.converter.mp3.R;

/**
 * <p>
 * <b>CustomVideoView</b>
 * </p>
 * <p>
 * 自定义的VideoView
 * </p>
 * 
 */
public class CustomVideoView extends RelativeLayout {

	public static final String	TAG	= CustomVideoView.class.getSimpleName();

	private Context				mContext;

	private ImageView			imgPlay;
	/** 视频 */
	private FrameLayout			videoViewParent;
	private VideoView			videoView;
	/**
	 * Supplied by the caller through setDuration and 0 until then; while it is 0, seekTo(float,
	 * float) accepts only a distance of 0, which ends up seeking to 1 ms.
	 */
	private long				videoDuration;

	public CustomVideoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * initView 初始化程序入口
	 */
	public void initView() {
		/** 引入View */
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_video_view, this, true);
		videoViewParent = (FrameLayout) view.findViewById(R.id.video_parent);
		videoView = (VideoView) view.findViewById(R.id.video_view);
		// The callback reads imgPlay, which is assigned just after this; it only runs once
		// playback completes, and playback cannot start before construction has finished.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				imgPlay.setVisibility(VISIBLE);
				pausePlay();
			}
		});

		imgPlay = (ImageView) view.findViewById(R.id.img_play);
	}

	public void setDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public void setVideoBackground(int color) {
		videoView.setBackgroundColor(color);
	}

	/**
	 * videoShown
	 * <p>
	 * 视频显示
	 * </p>
	 */
	public void videoShown() {
		// isShown is false when any ancestor is hidden too, so VISIBLE may be set again on a view
		// that is already visible; that call is harmless.
		if (!videoView.isShown()) {
			videoView.setVisibility(VISIBLE);
		}
	}

	public void videoHide() {
		if (videoView.isShown()) {
			videoView.setVisibility(GONE);
		}
	}

	public void imageShown() {
		if (!imgPlay.isShown()) {
			imgPlay.setVisibility(VISIBLE);
		}
	}

	/**
	 * imageHide
	 * <p>
	 * 隐藏播放图标
	 * </p>
	 */
	public void imageHide() {
		if (imgPlay.isShown()) {
			imgPlay.setVisibility(GONE);
		}
	}

	public void startPlay() {
		// Skips start when already playing, so repeated calls do not restart playback.
		if (!videoView.isPlaying()) {
			videoView.start();
		}
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void pausePlay() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * Does the same as pausePlay; the play icon is left as it is.
	 */
	public void browerStatusPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	/**
	 * releaseVideo
	 * <p>
	 * 释放
	 * </p>
	 */
	public void releaseVideo() {
		videoView.stopPlayback();
	}

	/** 设置播放的进度 */
	public void seekTo(int timeLine) {
		// Positions below 0 or beyond the VideoView's reported duration are ignored without any
		// feedback.
		if (timeLine < 0 || timeLine > videoView.getDuration()) {
			return;
		}
		videoView.seekTo(timeLine);
	}

	/**
	 * Converts a distance into milliseconds by multiplying it by secondRate, e.g. 120 × 25.0 =
	 * 3000 ms. It seeks only if both the distance and the product lie within videoDuration.
	 */
	public void seekTo(float disLength, float secondRate) {
		if (!(disLength >= 0 && disLength <= videoDuration)) {
			return;
		}
		// The cast truncates toward zero, so 2.5 × 10.3 = 25.75 becomes 25 ms.
		int disPx = (int) (disLength * secondRate);

		if (disPx > videoDuration) {
			Log.e(TAG, TAG + "disPx must <= videoView.getDuration()");
			return;
		} 
		// 0 会被替换为 1 毫秒
		if (disPx == 0) {
			disPx = 1;
		}
		videoView.seekTo(disPx);

	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/** 设置Path */
	public void setVideoPath(String path) {
		// A null path is ignored, so the previously set video stays loaded.
		if (path != null) {
			videoView.setVideoPath(path);
		}
	}

	public void videoRequestFocus() {
		videoView.requestFocus();
	}

	/** 设置 video 的大小 */
	public void restVideoViewParentParam(int screenWidth) {
		// The cast requires the FrameLayout's parent in the layout to be a RelativeLayout. The
		// height uses integer math: 1080 gives 720, while 1000 gives 666.
		RelativeLayout.LayoutParams videoParentParams = (RelativeLayout.LayoutParams) videoViewParent.getLayoutParams();
		videoParentParams.width = screenWidth;
		/** 宽高比 3:2 */
		videoParentParams.height = screenWidth * 2 / 3;
		videoViewParent.setLayoutParams(videoParentParams);
		videoViewParent.requestLayout();
	}

	public void restVideoParam(int screenWidth) {
		// Same sizing as the parent, applied to the VideoView itself, whose layout parent must be
		// a FrameLayout for this cast to succeed.
		FrameLayout.LayoutParams videoParentParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		videoParentParams.width = screenWidth;
		/** 宽高比 3:2 */
		videoParentParams.height = screenWidth * 2 / 3;
		videoView.setLayoutParams(videoParentParams);
		videoView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

}
