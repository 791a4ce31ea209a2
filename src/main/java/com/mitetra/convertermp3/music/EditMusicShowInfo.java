/*
 * Shows a song's title, singer, album, genre, year and file path as read-only text. Its length is
 * formatted by VideoTimeUtils.duration and its size by VideoTimeUtils.bytes2kb. The views are
 * bound once in onCreate from the model given to the constructor, and the only button closes the
 * dialog.
 */
package com.mitetra.convertermp3.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;
import com.mitetra.video.converter.mp3.R;

public class EditMusicShowInfo extends Dialog implements View.OnClickListener {
	Button ok;
	TextView musicName;
	TextView singer;
	TextView album;
	TextView genre;
	TextView musicLong;//时长
	TextView musicSize;//文件大小
	TextView year;//年份
	TextView musicPath;//文件路径
	Context context;
	BTMusicModel model;

	public EditMusicShowInfo(Context context, BTMusicModel model) {
		super(context, R.style.SelectFiledialog);
		this.context = context;
		this.model = model;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_music_showinfo);
		initView();
	}

	private void initView() {
		// The song title goes into the view with id m_songer.
		musicName = (TextView) findViewById(R.id.m_songer);
		singer = (TextView) findViewById(R.id.m_singer);
		album = (TextView) findViewById(R.id.m_album);
		genre = (TextView) findViewById(R.id.m_genre);
		musicLong = (TextView) findViewById(R.id.m_lang);
		musicSize = (TextView) findViewById(R.id.m_size);
		year = (TextView) findViewById(R.id.m_year);
		musicPath = (TextView) findViewById(R.id.m_path);
		ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		// With a null model, the text views keep whatever the layout gives them.
		if (model != null) {
			musicName.setText(model.songName);
			singer.setText(model.singerName);
			album.setText(model.albumName);
			genre.setText(model.albumGenre);
			musicLong.setText(VideoTimeUtils.duration(model.length));
			musicSize.setText(VideoTimeUtils.bytes2kb(model.size));
			year.setText(model.year);
			musicPath.setText(model.musicUrl);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Only the OK button has this listener; a click with any other id is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == ok.getId()) {
			dismiss();
		}
	}

}
