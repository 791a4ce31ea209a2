/*
 * Callbacks from the music list adapter for pausing, switching songs and opening an item's
 * actions.
 */
package com.mitetra.convertermp3.music;

public interface MusicPlayListener
{
	void onItemClickedForPause();
	void onChangMusic(BTMusicModel model);
	void onApplyClicked(BTMusicModel model, int index);
}
