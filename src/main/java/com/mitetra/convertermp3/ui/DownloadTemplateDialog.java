/*
 * Dialog showing a template's image, size and length, with a download button and a progress bar.
 * Callers set the image, strings and ModelState before the dialog is created. onCreate applies
 * them once, so later calls to those setters change nothing on screen. setProgressBarVisible and
 * setProgressState act on the views directly and need onCreate to have run. The position is only
 * stored for the caller to read back.
 */
package com.mitetra.convertermp3.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;

public class DownloadTemplateDialog extends Dialog {
	private Button mDownload = null;
	private ProgressBar mProgressBar = null;
	private ImageView mDownloadImage;
	private TextView videoSize, videoLength;

	public DownloadTemplateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_template);
		mDownload = (Button) findViewById(R.id.download_button);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		mDownloadImage = (ImageView) findViewById(R.id.download_image);
		videoSize = (TextView) findViewById(R.id.download_video_size);
		videoLength = (TextView) findViewById(R.id.download_video_length);
		// 0 means no image was set, so the layout's own image stays.
		if (currentImageId != 0) {
			mDownloadImage.setImageResource(currentImageId);
		}
		videoSize.setText(curSizeStr);
		videoLength.setText(curSecStr);
		// While downloading the bar shows the progress; the button serves a template not yet downloaded.
		setProgressBarVisible(curModelState == ModelState.DOWNING);
		// A state never set (null) counts as not yet downloaded. DOWNCONPLETE hides the bar and
		// disables the button.
		mDownload.setEnabled(curModelState == null || curModelState == ModelState.NORMAL);
	}

	public void setProgressBarVisible(boolean visible) {
		if (visible) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setProgressState(int progress) {
		mProgressBar.setProgress(progress);
	}

	/**
	 * Not used by the dialog itself; it keeps the value only for getPosition.
	 */
	public void setPosition(int position) {
		currentDownPosition = position;
	}

	public int getPosition() {
		return currentDownPosition;
	}

	public void setBackgroundRes(int resid) {
		currentImageId = resid;
	}

	public void setVideoSecStr(String secStr) {
		this.curSecStr = secStr;
	}

	public void setVideoSizeStr(String sizeStr) {
		this.curSizeStr = sizeStr;
	}

	public void setModelCurState(ModelState state) {
		this.curModelState = state;
	}

	private int currentImageId;
	private String curSecStr;
	private String curSizeStr;
	private int currentDownPosition;
	private ModelState curModelState;

	public enum ModelState {
		NORMAL, DOWNING, DOWNCONPLETE
	}

}
