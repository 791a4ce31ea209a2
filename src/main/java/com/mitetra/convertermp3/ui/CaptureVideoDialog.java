/*
 * Full-screen progress dialog with a circular progress view, percentage text, an ad container and
 * an optional background button. Views are looked up in onCreate, so the progress, text and ad
 * setters do nothing before the dialog is created. Clicks on the button and every global layout of
 * the ad container are forwarded to one ViewChangeStateListener, which may resize the progress
 * view through setProgressParams.
 */
package com.mitetra.convertermp3.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;
import com.calmedex.view.CircleProgressView;

public class CaptureVideoDialog extends Dialog {
	private CircleProgressView mProgressBar = null;
	
	private TextView mProgressNum = null;
	private ViewGroup mAdContainer = null;
	private SAutoBgButton bgButton = null;
	
	/**
	 * Stays false with the one-argument constructor, so onCreate then makes no visibility change
	 * and sets no click handler.
	 */
	private boolean showBtn = false;


	public CaptureVideoDialog(Context context, int theme, boolean showBackgroundButton) {
		super(context, theme);
		this.showBtn = showBackgroundButton;
	}

	public CaptureVideoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_capture_video);
		// Applied after setContentView so the dialog window fills the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		mProgressBar = (CircleProgressView) findViewById(R.id.capturing_progress);
		mProgressNum = (TextView) findViewById(R.id.progress_num);
		mAdContainer = (ViewGroup) findViewById(R.id.adContainer);
		bgButton = (SAutoBgButton) findViewById(R.id.background_crop);
		if (showBtn) {
			bgButton.setVisibility(View.VISIBLE);
			bgButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onBackgroundCrop();
					}
				}
			});
		}
		
		correctVideoContainer();
	}

	public void setProgressNotInUiThread(int value) {
		if (mProgressBar != null) {
			mProgressBar.setProgressNotInUiThread(value);
		}
	}

	public void setProgress(int value) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(value);
		}
	}
	
	public void setProgressNum(String value) {
		if (mProgressNum != null) {
			mProgressNum.setText(value);
		}
	}

	public void setAdToContainer(View adView) {
		if (mAdContainer != null && adView != null)
			mAdContainer.addView(adView);
	}

	/**
	 * Returns 100 until onCreate has found the progress view.
	 */
	public int getMax() {
		return mProgressBar != null ? mProgressBar.getMaxProgress()
				: 100;
	}

	public ViewGroup getAdContainer() {
		return mAdContainer;
	}
	
	/**
	 * Needs onCreate to have run, and the progress view's layout params must be RelativeLayout
	 * params for the cast.
	 */
	public void setProgressParams(int progressWidth, int progressHeight, int topMargin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		// Called on every global layout: setting the same params again would start another layout.
		if (lp.width == progressWidth && lp.height == progressHeight && lp.topMargin == topMargin) return;
		lp.width = progressWidth;
		lp.height = progressHeight;
		lp.topMargin = topMargin;
		mProgressBar.setLayoutParams(lp);
	}
	
	private ViewChangeStateListener mListener;
	/**
	 * onViewChangeListener fires on every global layout of the ad container. onBackgroundCrop
	 * fires on the background button's clicks.
	 */
	public interface ViewChangeStateListener {
		public void onViewChangeListener();
		public void onBackgroundCrop();
	}
	public void setViewListener(ViewChangeStateListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * The listener is never removed, so it fires on every layout pass for as long as the dialog
	 * lives.
	 */
	private void correctVideoContainer() {
		mAdContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mListener != null){
                   mListener.onViewChangeListener();
                }
            }
        });
	}
	
}
