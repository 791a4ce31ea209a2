/*
 * Renames a song so that the new title also becomes the name of its audio file on disk. On OK, an
 * empty entry shows a toast and keeps the dialog open. Otherwise the dialog closes, and if the
 * trimmed entry differs from the old title, the file is renamed inside its folder and keeps its
 * extension. Only a successful rename updates the model, MusicListManager's stored list and the
 * view of the MusicListActivity context. If sendMsg was set, a broadcast then carries the new
 * title.
 */
package com.mitetra.convertermp3.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitetra.video.converter.mp3.R;

import java.io.File;

public class EditMusicNameDialog extends Dialog implements
		View.OnClickListener {
	private Button cancel;
	private Button ok;
	EditText layName;
	/**
	 * When true, a successful rename sends a broadcast with action "ACTIVITY_CONVERTER_SERVICE",
	 * extra updateTitle set to true and extra title holding the new name.
	 */
	private boolean sendMsg = false;
	BTMusicModel model;
	String oldname;
	Context context;

	public EditMusicNameDialog(Context context, BTMusicModel model,boolean sendMsg) {
		super(context, R.style.SelectFiledialog);
		this.model = model;
		this.context = context;
		this.sendMsg = sendMsg;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_music_name);
		layName = (EditText) findViewById(R.id.new_mp3_name);

		if (model != null && model.songName != "") {
			layName.setText(model.songName);
			// Stored trimmed because the entry is trimmed before it is compared. If this branch is
			// skipped, oldname stays null, so any non-empty entry counts as a new name.
			oldname = model.songName.trim();
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
	            Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layName.getWindowToken(), 0);
		
		cancel = (Button) findViewById(R.id.btn_cancle);
		cancel.setOnClickListener(this);
		ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
	}

	public void onClick(View v) {
		hideKeyBoard(layName);
		if (v.getId() == cancel.getId()) {
			dismiss();
		} else if (v.getId() == ok.getId()) {

			if (layName.getText().toString().trim().equals("")) {
				Toast.makeText(context, R.string.music_edit_name,
						Toast.LENGTH_SHORT).show();
			} else {
				dismiss();
				String newName = layName.getText().toString().trim();
				if (!newName.equals(oldname)) {
					String oldPath = model.musicUrl;
					// With no file path, nothing is renamed or saved, even though the dialog has
					// already closed.
					if (!oldPath.equals("")) {
						File oldfile = new File(model.musicUrl);
						// Keeps everything up to the last "/" and, below, from the last "." of the
						// file name, if it has one. For example, "/sdcard/Music/a.mp3" renamed to
						// "b" gives "/sdcard/Music/b.mp3".
						String newPath = oldPath.substring(0,
								oldPath.lastIndexOf("/") + 1);
						// A dot that appears only in a folder name lies before the file name and
						// gives no extension: "/sdcard/a.b/song" renamed to "x" gives
						// "/sdcard/a.b/x".
						String type = oldPath.lastIndexOf(".") < newPath.length() ? ""
								: oldPath.substring(oldPath.lastIndexOf("."), oldPath.length());
						String newnameurl = newPath + newName + type;

						File newFile = new File(newnameurl);
						// Another song's file is not replaced, and a failed rename leaves the entry.
						if (newFile.exists() || !oldfile.renameTo(newFile)) {
							return;
						}
						model.musicUrl = newnameurl;
						model.songName = newName;
						MusicListManager.instance().updateTemplate(model);
						MusicListManager.instance()
								.saveTemplateStylesToDataFile();
						((MusicListActivity) context).doUpdateView();
						if (sendMsg) {
							Intent intent = new Intent();
							intent.putExtra("updateTitle", true);
							intent.putExtra("title", newName);
							intent.setAction("ACTIVITY_CONVERTER_SERVICE");
							context.sendBroadcast(intent);
						}
					}
				}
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
