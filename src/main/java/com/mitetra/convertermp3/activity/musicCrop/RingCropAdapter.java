/*
 * Backs a scrolling list of songs. setItems keeps the full list as copyItems and a shallow copy as
 * items; filterMusic rebuilds items by song or singer name, and getView renders it through
 * recycled Holders. Each row's icon, body and apply button carry their position as a tag and share
 * this adapter as click listener, so onClick maps a tap back to a BTMusicModel. Icon or body taps
 * make that row the highlighted crop row and report it with tag "Cut". The apply button reports it
 * with "showMenu". Either report reaches the MusicSelectListener only when the song has a
 * musicUrl, and the list is then redrawn.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;
import java.util.List;

public class RingCropAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context mContext;
	/**
	 * Rows currently shown, possibly filtered.
	 */
	private ArrayList<BTMusicModel> items;
	/**
	 * Full unfiltered list, held by reference from setItems.
	 */
	private ArrayList<BTMusicModel> copyItems;
	/**
	 * Index into items of the highlighted row, or -1 for none; filterMusic remaps it after each
	 * rebuild.
	 */
	private int mCurrentCropPosition = -1;
	private BTMusicModel mCurrentCropModel = null;
	/**
	 * Holder that last rendered the highlighted row, updated in updateMusicPlayingState.
	 */
	private Holder mCurrentCropHolder = null;
	private MusicSelectListener lisener;
	
	public RingCropAdapter(Context context) {
		mContext = context;
	}
	public void setCellLisener(MusicSelectListener linser){
		this.lisener = linser;
	}
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && items.size() > 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when filtering moves rows.
		return position;
	}
	
	public List<BTMusicModel> getDataList(){
		return items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(position > items.size()){
			position = 0;
		}
		BTMusicModel info = items.get(position);
		// A new row is inflated and its views cached in a Holder on the row's tag; a recycled row
		// reuses that Holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ring_crop_row, parent, false);
			holder = new Holder();
			holder.musicCell = (LinearLayout)convertView.findViewById(R.id.music_item);
			holder.musicLineBg = (RelativeLayout)convertView.findViewById(R.id.music_line);
			holder.musicName = (TextView)convertView.findViewById(R.id.txt_title);
			holder.imgIcon = (ImageView)convertView.findViewById(R.id.img_icon);
			holder.musicSinger = (TextView)convertView.findViewById(R.id.music_singer);
			holder.musicInfo = (TextView)convertView.findViewById(R.id.music_info);
			holder.apply = (LinearLayout)convertView.findViewById(R.id.apply);
			
			// Listeners are attached once per inflated row; the position they act on comes from
			// tags that are reset on each bind.
			holder.imgIcon.setOnClickListener(this);
			holder.apply.setOnClickListener(this);
			holder.musicCell.setOnClickListener(this);

			convertView.setTag(holder);
		}
		else {
			holder = (Holder)convertView.getTag();
		}

		if (info != null) {		
			// The highlighted row gets a solid color and a pause or play icon, chosen by
			// info.isPlay. Other rows show a type icon, tested in the order alarm, notification,
			// ringtone, so a song flagged as both alarm and ringtone shows the alarm icon.
			if(position == mCurrentCropPosition){
				holder.musicLineBg.setBackgroundColor(mContext.getResources().getColor(R.color.music_uodown));
				if(info.isPlay){
					holder.imgIcon.setImageResource(R.drawable.btn_pause);
				}
				else{
					holder.imgIcon.setImageResource(R.drawable.btn_play_n);
				}
			}
			else{
				holder.musicLineBg.setBackgroundResource(R.drawable.btn_background);
				if(info.isAlarm != 0){
					holder.imgIcon.setImageResource(R.drawable.type_alarm);
				}
				else if(info.isNotification != 0){
					holder.imgIcon.setImageResource(R.drawable.type_notification);
				}
				else if(info.isRing != 0){
					holder.imgIcon.setImageResource(R.drawable.type_ringtone);
				}
				else{
					holder.imgIcon.setImageResource(R.drawable.type_music);
				}
			}
			
			// info into holder view
			setHoldViewByInfo(holder, info, position);
		}

		return convertView;
	}
	
	private void setHoldViewByInfo(Holder holder, BTMusicModel info,
			int postion) {
		if(info == null || holder == null){
			return;
		}
		
		// The extension comes from mimeType when it is non-empty, else from musicUrl after its
		// last dot, else .mp3. Example: musicUrl /a/b.m4a with no mimeType shows songName plus
		// .m4a; a dot at index 0 is ignored.
		String ext=".mp3";
		if(info.mimeType!=null && !info.mimeType.equals("")){
			ext="."+info.mimeType;
		}else if(info.musicUrl!=null && !info.musicUrl.equals("")){
			int pos=info.musicUrl.lastIndexOf(".");
			if(pos>0)ext=info.musicUrl.substring(pos,info.musicUrl.length());
		}
		holder.musicName.setText(info.songName+ext);

		String infoOne = VideoTimeUtils.bytes2kb(info.size);			
		holder.musicInfo.setText(infoOne);
		
		String infoTwo = "";
		// The second line reads "singer | album"; an empty or "<unknown>" singer is left out, so
		// only the album shows.
		if(info.singerName!=null && !info.singerName.equals("") && !info.singerName.equals("<unknown>"))infoTwo+=info.singerName+" | ";
		if(info.albumName!=null && !info.albumName.equals(""))infoTwo+=info.albumName;
		holder.musicSinger.setText ( infoTwo );

		// These tags are what getModel and getCropPosition read back on a click.
		holder.imgIcon.setTag(postion);
		holder.musicCell.setTag(postion);
		holder.apply.setTag(postion);
		updateMusicPlayingState(holder, info, postion);
	}
	
	/**
	 * Points mCurrentCropHolder at whichever recycled Holder last rendered the highlighted
	 * position.
	 */
	private void updateMusicPlayingState(Holder holder, BTMusicModel model, int position) {
		if(model ==null){
			return;
		}
		if(mCurrentCropPosition==position){
			mCurrentCropHolder = holder;
		}
	}

	private static class Holder {
		public LinearLayout musicCell;
		public ImageView imgIcon;
		public LinearLayout apply;
		public RelativeLayout musicLineBg;
		public TextView musicName;
		public TextView musicSinger;
		public TextView musicInfo;
	}
	
	/**
	 * A null list is ignored and the current rows stay. The given list becomes the filter source
	 * by reference, while items gets a shallow copy.
	 */
	public void setItems(ArrayList<BTMusicModel> items) {
		if (items == null) {
			return;
		}
		copyItems = items;
		copyList ( items );
		this.notifyDataSetChanged();
	}
	/**
	 * items gets its own list object, so clearing it in filterMusic never empties copyItems.
	 */
	private void copyList(ArrayList<BTMusicModel> lists){
		items = new ArrayList<BTMusicModel>();
		for(BTMusicModel mode:lists){
			items.add(mode);
		}
	}
	
	/**
	 * Rebuilds items from copyItems. An empty filter restores every row; otherwise a row is kept
	 * only if its songName or singerName contains the text, case-sensitive. Rows missing either
	 * name are dropped. filter must not be null once copyItems is set, and callers refresh the
	 * view themselves. The highlighted row follows its song to its new index, or is cleared when
	 * the filter drops it.
	 */
	public void filterMusic(String filter){
		// The highlighted song is captured before items is cleared so its new index can be found
		// afterwards. Example: song X highlighted at index 3 that lands at index 0 after filtering
		// moves the highlight to 0, and if X is filtered out, indexOf gives -1.
		BTMusicModel cropModel = mCurrentCropPosition >= 0 && mCurrentCropPosition < items.size() ? items.get(mCurrentCropPosition) : null;
		if(items == null){
			items = new ArrayList<BTMusicModel>();
		}
		else{
			items.clear();
		}
		// With no source list nothing can be shown; copyItems becomes empty and the highlight
		// index is left unchanged.
		if(copyItems == null){
			copyItems = new ArrayList<BTMusicModel>();
			return;
		}
		else if(filter.equals("")){
			for(BTMusicModel mode:copyItems){
				items.add(mode);
			}
			mCurrentCropPosition = items.indexOf(cropModel);
			return;
		}
		else{
			for(BTMusicModel model : copyItems){
				if(model != null && model.songName != null && model.singerName != null){
					if(model.songName.contains(filter) || model.singerName.contains(filter)){
						items.add(model);
					}
				}
			}
			mCurrentCropPosition = items.indexOf(cropModel);
		}
	}

	private boolean btnIsApply = false;
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The icon and the row body share one path: both highlight the row and report "Cut".
		case R.id.img_icon:
		case R.id.music_item:
			btnIsApply = false;
			onItemClicked(v);
			break;
		case R.id.apply:
			btnIsApply = true;
			editMusic(v);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Reports the tapped song with tag "showMenu" and leaves the highlight where it is, then
	 * redraws.
	 */
	private void editMusic(View v){
		mCurrentCropModel = getModel(v);
		if(lisener!=null && mCurrentCropModel!=null && mCurrentCropModel.musicUrl!=null){
			lisener.onSelectedMusic(mCurrentCropModel, "showMenu", v);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the Integer tag when it is a valid index into the current items, else -1.
	 */
	public int getCropPosition(View v){
		Object tag = v.getTag();
		if( tag != null && tag instanceof Integer  ){
			int tagInt = (Integer) tag;
			if(tagInt >= 0 && tagInt < items.size()){
				return tagInt;
			}
		}
		return -1;
	}
	
	// listView item call func
	private void onItemClicked(View v){
		// A tag outside the current items sets the highlight to -1, which clears it.
		mCurrentCropPosition = getCropPosition(v);
		mCurrentCropModel = getModel(v);
		if(lisener!=null && mCurrentCropModel!=null && mCurrentCropModel.musicUrl!=null){
			lisener.onSelectedMusic(mCurrentCropModel, "Cut", v);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Uses the same tag check as getCropPosition but returns the song, or null.
	 */
	public BTMusicModel getModel(View v){
		Object tag = v.getTag();
		if( tag != null && tag instanceof Integer  ){
			int tagInt = (Integer) tag;
			if(tagInt >= 0 && tagInt < items.size()){
				return items.get(tagInt);
			}
		}
		return null;
	}
	
	/**
	 * Sets the highlighted index directly; there is no range check and no redraw, so callers
	 * refresh the rows themselves.
	 */
	public void setCropPosition(int postion){

		mCurrentCropPosition=postion;
	}
	
	
}
