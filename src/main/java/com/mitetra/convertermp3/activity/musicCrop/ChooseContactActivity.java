/*
 * Shows the device's contacts sorted by display name and sets the chosen one's custom ringtone. It
 * reads the ringtone value from the "musicPath" extra and writes it through the contacts provider.
 * A cursor opened in onCreate backs the list until onDestroy closes it. A tap updates that
 * contact, confirms by toast, returns RESULT_OK and closes with a slide-out animation.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.video.converter.mp3.R;

/**
 * Lists the contacts by display name. A tap makes the audio passed in the extra "musicPath" (a
 * content URI string) that contact's custom ringtone, shows a toast naming the contact and
 * finishes with RESULT_OK.
 */
public class ChooseContactActivity extends ListActivity {
	/**
	 * Keeps its default when the extra is absent; whatever it holds is written as the ringtone on
	 * a tap.
	 */
	private String musicPath = "";
	/**
	 * Held in a field because the adapter reads rows from it while the list is shown, and
	 * onDestroy must close it.
	 */
	private Cursor contactCursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_contact);

		if (getIntent() != null && getIntent().hasExtra("musicPath")) {
			musicPath = getIntent().getStringExtra("musicPath");
		}

		SAutoBgButton backBtn = (SAutoBgButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// _ID is in the projection because a cursor adapter needs an _id column; it also supplies
		// the id passed to onListItemClick.
		contactCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		// Flags 0 means the adapter does not requery or observe changes; only DISPLAY_NAME is
		// bound, into text1.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, contactCursor,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME },
				new int[] { android.R.id.text1 }, 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A cursor adapter's getItem returns the shared cursor moved to that row, so the name is
		// read from the tapped contact.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		// The contact row is addressed by its URI, so no selection string is needed.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, musicPath);
		// The count of updated rows is not checked; the toast and RESULT_OK follow either way.
		getContentResolver().update(contactUri, values, null, null);

		Toast.makeText(this, getString(R.string.choose_contact_success, name), Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
		// Called after finish so the closing uses the same hold/push-right-out pair as the back
		// key.
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled after closing so a second pass cannot close it again.
		if (contactCursor != null) {
			contactCursor.close();
			contactCursor = null;
		}
	}
}
