/*
 * Callback through which RingCropAdapter hands over a tapped song, an action tag and the view.
 */
package com.mitetra.convertermp3.activity.musicCrop;

import android.view.View;

import com.mitetra.convertermp3.music.BTMusicModel;

public interface MusicSelectListener {

	public void onSelectedMusic(BTMusicModel model, String TAG, View v);
}
