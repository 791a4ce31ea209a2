/*
 * Feeds a list view with one row per BTMusicModel: the file name with its extension, singer and
 * album, length and size, and a cover image. Each row's cell and apply button carry the row
 * position as a tag. This adapter is their click listener: it turns a click back into a position
 * and model and passes them to the MusicPlayListener. mCurrentCropPosition ties clicks to drawing,
 * since a click on another row makes that row current and getView highlights it. A click on the
 * current row asks the listener to pause instead.
 */
package com.mitetra.convertermp3.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;

	private ArrayList<BTMusicModel> items;
	/**
	 * Index of the highlighted, current row. -1 means no row is current, and getCurrentIndex
	 * reports that as 0.
	 */
	private int mCurrentCropPosition = -1;
	private BTMusicModel mCurrentCropModel = null;
	private Holder mCurrentCropHolder = null;
	private MusicPlayListener lisener;
	private boolean btnIsApply = false;

	public LocalMusicListAdapter(Context context) {
		this.mContext = context;
	}

	public void setCellLisener(MusicPlayListener lisener) {
		this.lisener = lisener;
	}

	/**
	 * Returns zero when no list has been set.
	 */
	public int getCount() {
		return ((items != null && items.size() > 0) ? items.size() : 0);
	}

	public Object getItem(int position) {
		return (items != null && items.size() > 0) ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the list the adapter holds, so changes made through it show after the next
	 * notifyDataSetChanged.
	 */
	public List<BTMusicModel> getDataList() {
		return this.items;
	}

	public View getView(int position, View convertview, ViewGroup parent) {

		Holder holder = null;
		BTMusicModel info = items.get(position);

		// A row is inflated only when no recycled view is offered. Its holder and click listeners
		// are set once and then reused, while the tags that identify the row are reset on every
		// bind.
		if ((convertview == null)) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.view_music_cell, parent, false);

			holder = new Holder();

			holder.lyHeader = (LinearLayout) convertview
					.findViewById(R.id.ly_title);

			holder.musicCell = (LinearLayout) convertview
					.findViewById(R.id.music_item);
			holder.lyMusicLineBg = (RelativeLayout) convertview
					.findViewById(R.id.music_line);
			holder.lblMusicName = (TextView) convertview
					.findViewById(R.id.txt_title);
			holder.imgIcon = (ImageView) convertview
					.findViewById(R.id.img_icon);
			holder.lbMusicSize = (TextView) convertview
					.findViewById(R.id.music_size);
			holder.apply = (LinearLayout) convertview
					.findViewById(R.id.apply);
			holder.lblMusicTime = (TextView) convertview
					.findViewById(R.id.music_time);
			holder.cropMusicItem = (LinearLayout) convertview
					.findViewById(R.id.crop_music_item);
			holder.lblMusicName.setTextColor(Color.BLACK);
			holder.apply.setOnClickListener(this);
			holder.musicCell.setOnClickListener(this);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}

		if (holder.lyHeader != null) {
			holder.lyHeader.setVisibility(View.GONE);
		}
		if (info != null) {
			if (position == mCurrentCropPosition) {
				holder.lyMusicLineBg.setBackgroundColor(mContext
						.getResources().getColor(R.color.music_uodown));
			} else {
				holder.lyMusicLineBg
						.setBackgroundResource(R.drawable.btn_background);
			}
			setHoldViewByInfo(holder, info, position);
		}
		return convertview;
	}

	private void setHoldViewByInfo(Holder holder, BTMusicModel info,
			int postion) {
		if (info == null || holder == null) {
			return ;
		}
		String ext = "";
		// A mimeType of "mp3" gives ".mp3". Without a mimeType, the last four characters of the
		// path are used, so "/x/song.mp3" also gives ".mp3".
		if (info.mimeType != null && !info.mimeType.equals("")) {
			ext = "." + info.mimeType;
		} else {
			ext = info.musicUrl.substring(info.musicUrl.length() - 4,
					info.musicUrl.length());
		}
		holder.lblMusicName.setText(info.songName + ext);
		String musicAlbum = "";
		// Singer "A" and album "B" give "A | B". Only one of them gives that one name, and neither
		// gives "Mp3_Converter".
		if (!info.singerName.equals("")) {
			musicAlbum = info.singerName;
		}
		if (!info.albumName.equals("")) {
			if ((musicAlbum.equals(""))) {
				musicAlbum = info.albumName;
			} else {
				musicAlbum = musicAlbum + " | " + info.albumName;
			}
		}
		if (musicAlbum.equals("")) {
			musicAlbum = "Mp3_Converter";
		}
		holder.lblMusicTime.setText(musicAlbum);
		holder.lbMusicSize.setText(VideoTimeUtils.duration(info.length)
				+ " | " + VideoTimeUtils.bytes2kb(info.size));
		
		try {
			if (!(info.iconUrl).equals("")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes a downsampled image instead of the full-size cover.
				options.inSampleSize = 10;
				Bitmap bitmap = BitmapFactory.decodeFile(info.iconUrl.toString(), options);
			
				holder.imgIcon.setImageBitmap(bitmap);
			}else {
				holder.imgIcon.setImageResource(R.drawable.default_icon_bg);
			}
		} catch (Exception e) {
			holder.imgIcon.setImageResource(R.drawable.default_icon_bg);
			e.printStackTrace();
		}
		holder.apply.setVisibility(View.VISIBLE);
		holder.musicCell.setTag(postion);
		holder.apply.setTag(postion);
		updateMusicPlayingState(holder, info, postion);
	}

	private void updateMusicPlayingState(Holder holder, BTMusicModel model,
			int position) {
		if (model != null && mCurrentCropPosition == position) {
			mCurrentCropHolder = holder;
		}
	}

	/**
	 * A null or empty list is ignored, so the previous list stays shown.
	 */
	public void setItems(ArrayList<BTMusicModel> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// A click on a row cell selects or pauses; a click on the apply button passes the row to
		// onApplyClicked.
		switch (view.getId()) {
		case R.id.music_item:
			btnIsApply = false;
			onItemClicked(view);
			break;
		case R.id.apply:
			btnIsApply = true;
			editMusic(view);
			break;
		}
	}

	private void editMusic(View view) {
		int editIndex = getCropPosition(view);
		mCurrentCropModel = getModel(view);
		if (lisener != null && mCurrentCropModel != null) {
			lisener.onApplyClicked(mCurrentCropModel,editIndex);
		}
	}


	/**
	 * Returns -1 when the view has no Integer tag or the tag lies outside the current list.
	 */
	public int getCropPosition(View view) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			if (position >= 0 && position < items.size()) {
				return position;
			}
		}
		return -1;
	}


	private void onItemClicked(View view) {
		int index = getCropPosition(view);
		mCurrentCropModel = getModel(view);
		if (lisener != null && mCurrentCropModel != null
				&& mCurrentCropModel.musicUrl != null) {
			// The current row is paused instead of restarted. Any other row becomes current even
			// when its songName is null, but onChangMusic is then not called.
			if(index == mCurrentCropPosition){
				lisener.onItemClickedForPause();
			} else {
				mCurrentCropPosition = index;
				if(mCurrentCropModel.songName != null){
					lisener.onChangMusic(mCurrentCropModel);
				}
			}
		}
		// Redraws every row so the highlight moves to the new current row.
		notifyDataSetChanged();
	}

	/**
	 * Lets the caller set the current row without a click. The highlight moves only on the next
	 * redraw.
	 */
	public void setCurrentIndex(int index) {
		mCurrentCropPosition = index;
	}

	public int getCurrentIndex() {
		return mCurrentCropPosition > -1 ? mCurrentCropPosition : 0;
	}


	public BTMusicModel getModel(View view) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
		}
		return null;
	}

	private static class Holder {
		public ImageView imgIcon;
		public LinearLayout musicCell;
		public TextView lblMusicName;
		public TextView lbMusicSize;
		public TextView lblMusicTime;
		public LinearLayout apply;
		public LinearLayout lyHeader;
		public RelativeLayout lyMusicLineBg;
		public LinearLayout cropMusicItem;
	}
}
