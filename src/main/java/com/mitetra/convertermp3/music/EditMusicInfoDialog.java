/*
 * Lets the user edit a song's singer, album, genre and year, changing the model it was given in
 * place. onCreate inflates the layout, wires both buttons to onClick and fills the four fields
 * from the model, remembering each value it shows. On OK the dialog closes and each trimmed entry
 * that differs from its remembered value is written to the model. If any entry was written, the
 * model goes to MusicListManager, the list is saved and the context, which must be a
 * MusicListActivity, redraws its view. Cancel only closes the dialog.
 */
package com.mitetra.convertermp3.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mitetra.video.converter.mp3.R;

public class EditMusicInfoDialog extends Dialog implements View.OnClickListener {
	Button cancel;
	Button ok;
	EditText Singer;
	EditText Album;
	EditText Genger;
	EditText Year;
	/**
	 * These hold the values first shown in the fields. One stays null when initDatas skips its
	 * field; then any entry on OK, even an empty one, differs from it and is written to the model.
	 */
	String oldSinger;
	String oldAlbum;
	String oldGenger;
	String oldYear;
	Context context;
	BTMusicModel model;

	public EditMusicInfoDialog(Context context, BTMusicModel model) {
		super(context, R.style.SelectFiledialog);
		this.context = context;
		this.model = model;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_music_info);
		initView();
	}

	private void initView() {
		Singer = (EditText) findViewById(R.id.new_songer);
		Album = (EditText) findViewById(R.id.new_album);
		Genger = (EditText) findViewById(R.id.new_genre);
		Year = (EditText) findViewById(R.id.new_year);

		cancel = (Button) findViewById(R.id.btn_cancle);
		cancel.setOnClickListener(this);
		ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		initDatas();
	}

	private void initDatas() {
		if (model != null) {
			if (model.singerName != "") {
				Singer.setText(model.singerName);
				oldSinger = model.singerName;
			}
			if (model.albumName != "") {
				Album.setText(model.albumName);
				oldAlbum = model.albumName;
			}
			if (model.albumGenre != "") {
				Genger.setText(model.albumGenre);
				oldGenger = model.albumGenre;
			}
			if (model.year != "") {
				Year.setText(model.year);
				oldYear = model.year;
			}
		}
	}

	public void onClick(View v) {
		// Every view in this dialog gives the same window token, so the keyboard is hidden on
		// every click, whichever button it was.
		hideKeyBoard(Singer);
		if (v.getId() == cancel.getId()) {
			dismiss();
		} else if (v.getId() == ok.getId()) {
			dismiss();
			boolean isChange = false;
			if (!Singer.getText().toString().trim().equals(oldSinger)) {
				model.singerName = Singer.getText().toString().trim();
				isChange = true;
			}
			if (!Album.getText().toString().trim().equals(oldAlbum)) {
				model.albumName = Album.getText().toString().trim();
				isChange = true;
			}
			if (!Genger.getText().toString().trim().equals(oldGenger)) {
				model.albumGenre = Genger.getText().toString().trim();
				isChange = true;
			}
			if (!Year.getText().toString().trim().equals(oldYear)) {
				model.year = Year.getText().toString().trim();
				isChange = true;
			}
			// Nothing is stored or redrawn when every entry matched its remembered value.
			if (isChange) {
				MusicListManager.instance().updateTemplate(model);
				MusicListManager.instance().saveTemplateStylesToDataFile();
				((MusicListActivity) context).doUpdateView();
			}
		}
	}

	public void hideKeyBoard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
