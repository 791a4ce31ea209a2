/*
 * Backs a list of BTMusicModel rows. setItems stores the list and refreshes, and getView inflates
 * or recycles a row, fills in its title, time and size, and singer and album, then stamps the row
 * position as a tag on the icon, row and apply views. Taps on those views come back to onClick,
 * which reads the tag to find the model and passes it to the MusicSelectListener, with "showMenu"
 * for the apply button and an empty action otherwise. The highlighted row index lives in
 * mCurrentCropPosition, and getView compares every position with it to choose the background and a
 * play or pause icon.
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

public class selectListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private ArrayList<BTMusicModel> items;
    private MusicSelectListener lisener;

    public void setCellLisener(MusicSelectListener lisener) {
        this.lisener = lisener;
    }

    /**
     * Index of the highlighted row, or -1 for none; row and icon taps set it through
     * getCropPosition, and setCropPosition sets it from outside.
     */
    private int mCurrentCropPosition = -1;
    private BTMusicModel mCurrentCropModel = null;
    /**
     * Holder currently bound to the highlighted position, captured during binding by
     * updateMusicPlayingState.
     */
    private Holder mCurrentCropHolder = null;
    /**
     * True after an apply tap and false after a row or icon tap.
     */
    private boolean btnIsApply = false;

    /**
     * View references looked up once per inflated row and kept in the row's tag, so recycled rows
     * skip findViewById.
     */
    private static class Holder {
        public LinearLayout musicCell;
        public TextView musicName;
        public ImageView imgIcon;
        public LinearLayout apply;
        public RelativeLayout musicLineBg;
        public TextView musicSinger;
        public TextView musicInfo;
    }

    public selectListAdapter(Context context) {
        mContext = context;

    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<BTMusicModel> getDataList() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BTMusicModel info = items.get(position);

        Holder holder = null;
        // Inflate and wire a row only when no recycled view is given; the adapter is the click
        // listener for all three clickable views, so onClick tells them apart by view id.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.music_select_row, parent, false);
            holder = new Holder();

            holder.musicCell = (LinearLayout) convertView
                    .findViewById(R.id.music_item);

            holder.musicLineBg = (RelativeLayout) convertView
                    .findViewById(R.id.music_line);

            holder.musicName = (TextView) convertView
                    .findViewById(R.id.txt_title);

            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);

            holder.musicSinger = (TextView) convertView
                    .findViewById(R.id.music_singer);

            holder.musicInfo = (TextView) convertView
                    .findViewById(R.id.music_info);

            holder.apply = (LinearLayout) convertView.findViewById(R.id.apply);
            holder.imgIcon.setOnClickListener(this);

            holder.apply.setOnClickListener(this);
            holder.musicCell.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (info != null) {
            // Only the highlighted row shows play or pause from info.isPlay; every other row gets
            // the default background and a plain music icon, which also resets a recycled view
            // that was highlighted before.
            if (position == mCurrentCropPosition) {
                holder.musicLineBg.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.music_uodown));
                if (info.isPlay) {
                    holder.imgIcon.setImageResource(R.drawable.btn_pause);
                } else {
                    holder.imgIcon.setImageResource(R.drawable.btn_play_n);
                }
            } else {
                holder.musicLineBg.setBackgroundResource(R.drawable.btn_background);
                holder.imgIcon.setImageResource(R.drawable.gr_default_music);
            }
            setHoldViewByInfo(holder, info, position);
        }

        return convertView;
    }

    private void setHoldViewByInfo(Holder holder, BTMusicModel info, int postion) {
        if (info == null || holder == null)
            return;
        // The shown title gets an extension: mimeType with a leading dot if set, otherwise
        // musicUrl from its last dot, so "/a/b.mp3" gives ".mp3"; a dot at index 0 or no dot gives
        // none.
        String extension = "";
        try {
            if (info.mimeType != null && !info.mimeType.equals("")) {
                extension = "." + info.mimeType;
            } else if (info.musicUrl != null && !info.musicUrl.equals("")) {
                int index = info.musicUrl.lastIndexOf(".");
                if (index > 0)
                    extension = info.musicUrl.substring(index, info.musicUrl.length());
            }
        } catch (StringIndexOutOfBoundsException e){
            extension = "";
            e.printStackTrace();
        }catch (Exception e) {
            extension = "";
            e.printStackTrace();
        }
        holder.musicName.setText(info.songName+extension);
        String infoOne = "";
        // Second line is the duration, a bar, then the size, both formatted by VideoTimeUtils.
        infoOne = VideoTimeUtils.duration(info.length)
                + " | "+ VideoTimeUtils.bytes2kb(info.size);

        holder.musicInfo.setText(infoOne);
        String infoTwo = "";
        // Singer is skipped when empty or the literal "<unknown>"; when present it is followed by
        // " | " even if no album follows.
        if (info.singerName != null && !info.singerName.equals("")
                && !info.singerName.equals("<unknown>"))
            infoTwo += info.singerName + " | ";
        if (info.albumName != null && !info.albumName.equals(""))
            infoTwo += info.albumName;
        holder.musicSinger.setText(infoTwo);
        // Tags are rewritten on every bind because a recycled row can land on a new position;
        // getModel and getCropPosition read them back on click.
        holder.imgIcon.setTag(postion);
        holder.musicCell.setTag(postion);
        holder.apply.setTag(postion);

        updateMusicPlayingState(holder, info, postion);
    }

    private void updateMusicPlayingState(Holder holder, BTMusicModel model, int position) {
        if (model == null) {
            return;
        }
        if (mCurrentCropPosition == position) {
            mCurrentCropHolder = holder;
        }
    }

    public void setItems(ArrayList<BTMusicModel> items) {
        // A null list is ignored and the old data kept; otherwise the given list object itself is
        // held and shown.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Reports the tapped row with "showMenu" but leaves the highlighted position as it was; a bad
     * tag or a null musicUrl means no callback, yet the list still refreshes.
     */
    private void editMusic(View v) {
        mCurrentCropModel = getModel(v);

        if (lisener != null && mCurrentCropModel != null && mCurrentCropModel.musicUrl != null){
            lisener.onSelectedMusic(mCurrentCropModel,"showMenu",v);
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the position stamped on the view by setHoldViewByInfo; a missing, non-Integer or
     * out-of-range tag gives -1, which in onItemClicked clears the highlight.
     */
    public int getCropPosition(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            int index = (Integer) tag;
            if (index >= 0 && index < items.size())
                return index;
        }
        return -1;
    }

    /**
     * Highlights the tapped row before notifying the listener, then refreshes so getView repaints
     * both the old and new highlighted rows.
     */
    private void onItemClicked(View v) {
        mCurrentCropPosition = getCropPosition(v);
        mCurrentCropModel = getModel(v);
        if (lisener != null && mCurrentCropModel != null && mCurrentCropModel.musicUrl != null){
            lisener.onSelectedMusic(mCurrentCropModel,"",v);

        }

        notifyDataSetChanged();
    }

    /**
     * Same tag check as getCropPosition, but returns the model at that index, or null.
     */
    public BTMusicModel getModel(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            int index = (Integer) tag;
            if (index >= 0 && index < items.size())
                return items.get(index);
        }
        return null;
    }

    /**
     * Changes the highlight without calling notifyDataSetChanged, so it shows on the next redraw
     * of the list.
     */
    public void setCropPosition(int position) {
        mCurrentCropPosition = position;

    }
}
