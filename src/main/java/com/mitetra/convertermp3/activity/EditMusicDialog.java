/*
 * Shows a menu of actions for one music item and turns each tap into a string code that is passed,
 * with the dialog itself, to the MusicListActivity.DialogListener set through setListener. The
 * dialog neither acts on a choice nor closes itself; the listener decides what follows. Views are
 * bound in initView when onCreate runs, so they exist only once the dialog has been shown.
 */
package com.mitetra.convertermp3.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.video.converter.mp3.R;

public class EditMusicDialog extends Dialog {

	BTMusicModel model;
	Context context;
	FrameLayout cancel;
	TextView m_Name, m_Delete, m_Id3Tag, m_Infos, m_getPath, m_CutEdit;
	View m_line;

	public EditMusicDialog(Context context, BTMusicModel btMusicModel) {
		super(context, R.style.SelectFiledialog);
		this.context = context;
		this.model = btMusicModel;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_music_list);
		initView();
	};

	/**
	 * Every row follows one pattern: a tap is forwarded only if a listener is set, so taps before
	 * setListener are ignored. The codes sent are "cancel", "editName", "cutEdit", "delete",
	 * "tagIDE3", "showInfo" and "getPath", and a listener tells the choices apart only by these
	 * strings.
	 */
	private void initView() {
		cancel = (FrameLayout) findViewById(R.id.cut_frame);
		m_Name = (TextView) findViewById(R.id.m_name);
		m_CutEdit = (TextView) findViewById(R.id.m_cut_edit);
		m_line = findViewById(R.id.cut_view_line);
		m_Delete = (TextView) findViewById(R.id.m_delete);
		m_Id3Tag = (TextView) findViewById(R.id.m_id3tag);
		m_Infos = (TextView) findViewById(R.id.m_showinfo);
		m_getPath = (TextView) findViewById(R.id.m_getpath);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "cancel");
				}
			}
		});

		m_Name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "editName");
				}
			}
		});

		// The cut option and its divider are made visible and wired only on API 16 and above; on
		// older devices they keep the layout's visibility and send no code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			m_line.setVisibility(View.VISIBLE);
			m_CutEdit.setVisibility(View.VISIBLE);
			m_CutEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.dimissCallListener(EditMusicDialog.this, "cutEdit");
					}
				}
			});
		}

		m_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "delete");
				}
			}
		});

		m_Id3Tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "tagIDE3");
				}
			}
		});

		m_Infos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "showInfo");
				}
			}
		});

		m_getPath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.dimissCallListener(EditMusicDialog.this, "getPath");
				}
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Null until setListener is called.
	 */
	private MusicListActivity.DialogListener mListener;

	// dismiss回调接口的set方法
	public void setListener(MusicListActivity.DialogListener listener) {
		mListener = listener;
	}
}
