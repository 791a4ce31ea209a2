/*
 * Plays one audio track at a time through a single reused MediaPlayer held by a process-wide
 * instance, and steps through a list of BTMusicModel tracks by handing each to LocalPlayerService.
 * playBackgroundMusic resets the player, loads an asset, local file or URL, attaches prepared,
 * completion and error listeners, and prepares it. Playback itself begins in the prepared
 * callback, which first seeks to the range start. The ranged variant also starts a 100 ms Timer
 * whose ticks pass through MusicPlayHandler to doUpdatePlayPosition, which stops playback once the
 * position passes the range end. When a track completes and the list holds more than one entry,
 * the next track goes to the service and a broadcast reports the new title; destory() releases the
 * player and timer and clears the instance.
 */
package com.mitetra.convertermp3.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayManager {
    private final static String TAG = "MusicPlayManager";
    /**
     * Static, unlike the other state, so the track position in musicLists is shared by every
     * instance and survives destory(); -1 means no track chosen yet, so the first nextPlayMusic()
     * lands on index 0.
     */
    private static int liststIndex = -1;
    private static MusicPlayManager mInstance = null;
    private Context mContext = null;
    private MusicPlayHandler mHandler = null;
    private Timer mPlayTimer = null;
    private MediaPlayer mMediaPlayer = null;
    private MediaPlayerListener mPlayerListener = null;
    /**
     * Stored here so each newly loaded source gets them; setBackgroundVolume always changes both
     * together.
     */
    private float mLeftVolume = 0.5f;
    private float mRightVolume = 0.5f;
    /**
     * Set only when pause or stop acted on a playing player; resumeBackgroundMusic acts only while
     * mIsPaused is set.
     */
    private boolean mIsPaused = false;
    private boolean mIsStoped = false;
    /**
     * Range bounds in milliseconds: onPrepared and rewindBackgroundMusic seek to mLeftIndex, and
     * the timer check stops playback past mRightIndex.
     */
    private int mLeftIndex;
    private int mRightIndex;

    private MusicPlayManager(Context context) {
        mContext = context;
        // Handler() binds to the Looper of the calling thread, so the first getInstance call must
        // come from a thread with a Looper; timer ticks are then handled on that thread rather
        // than on the Timer thread.
        mHandler = new MusicPlayHandler();
    }

    /**
     * Only the first call's context is kept; later contexts are ignored until destory() clears the
     * instance.
     */
    public static MusicPlayManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MusicPlayManager(context);
        }
        return mInstance;
    }

    public void setMediaPlayerListener(MediaPlayerListener playerListener) {
        this.mPlayerListener = playerListener;
    }

    public void setListsIndex(int liststIndex) {
        // Writes the static field, so the value applies to every instance.
        this.liststIndex = liststIndex;
    }

    /**
     * Playlist used by next, previous and the completion listener; null or a single entry turns
     * off automatic advance.
     */
    List<BTMusicModel> musicLists = null;

    public void setMusicLists(List<BTMusicModel> list) {
        this.musicLists = list;
    }


    public MediaPlayer getmMediaPlayer() {
        // This manager's own player: after destory() the service and the list still hold it.
        return mMediaPlayer;
    }

    public int getListstIndex() {
        return liststIndex;
    }

    public static void destory() {
        // The singleton is cleared only when a player exists; otherwise the same instance is
        // returned by later calls. reset() stops it in any state, idle or preparing too.
        if (mInstance != null) {
            if (mInstance.mMediaPlayer != null) {
                try {
                    mInstance.mMediaPlayer.reset();
                    mInstance.mMediaPlayer.release();
                    mInstance.mMediaPlayer = null;


                    // The timer is cancelled only in this branch, together with an existing
                    // player.
                    if (mInstance.mPlayTimer != null) {
                        mInstance.mPlayTimer.cancel();
                        mInstance.mPlayTimer = null;
                    }
                    mInstance = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Created lazily and reused for every track; each create method calls reset() before loading a
     * new source.
     */
    private MediaPlayer getPlayerInstance() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public void playBackgroundMusic(String filePath, MUSICTYPE type) {
        // This form keeps mLeftIndex and mRightIndex from any earlier ranged call, or 0 on a fresh
        // instance, so onPrepared seeks there.
        this.mIsStoped = false;
        this.mIsPaused = false;
        if (type == MUSICTYPE.ASSET) {
            createMediaplayerFromAssets(filePath);
        } else if (type == MUSICTYPE.LOCAL) {
            createMediaplayerFromFilePath(filePath);
        } else if (type == MUSICTYPE.ONLINE) {
            createMediaplayerFromUrl(filePath);
        }
    }

    public void playBackgroundMusic(String filePath, MUSICTYPE type, double mleftIndex, double mRigtIndex) {
        // Seconds to milliseconds with truncation: 1.5 and 2.25 give 1500 and 2250.
        this.mLeftIndex = (int) (mleftIndex * 1000);
        this.mRightIndex = (int) (mRigtIndex * 1000);
        this.mIsStoped = false;
        this.mIsPaused = false;
        if (type == MUSICTYPE.ASSET) {
            createMediaplayerFromAssets(filePath);
        } else if (type == MUSICTYPE.LOCAL) {
            createMediaplayerFromFilePath(filePath);
        } else if (type == MUSICTYPE.ONLINE) {
            createMediaplayerFromUrl(filePath);
        }
        // The timer posts MSG_PLAY_POSITION, which stops the range's playback past mRightIndex.
        if (mPlayTimer == null) {
            // Timer(true) runs on a daemon thread; the first tick comes after 100 ms, then every
            // 100 ms. It is created once and kept until destory(), so later ranged calls only
            // change the bounds.
            mPlayTimer = new Timer(true);
            mPlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MusicPlayHandler.MSG_PLAY_POSITION);
                }
            }, 100, 100);
        }
    }


    /**
     * Seconds, e.g. 4.9 becomes 4900 ms.
     */
    public void setRightIndex(double right) {
        this.mRightIndex = (int) (right * 1000);
    }

    public void stopBackgroundMusic() {
        // Acts only while playing: a paused player stays paused and mIsStoped stays false.
        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.stop();
            this.mIsStoped = true;
        }
    }

    public void pauseBackgroundMusic() {
        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            this.mIsPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        // Restarts only after a pause made by pauseBackgroundMusic; a stopped player needs
        // prepare() first, which rewindBackgroundMusic does.
        if (this.mMediaPlayer != null && this.mIsPaused) {
            this.mMediaPlayer.start();
            this.mIsStoped = false;
            this.mIsPaused = false;
        }
    }

    public boolean isPlaying() {
        return (this.mMediaPlayer != null) ? this.mMediaPlayer.isPlaying() : false;
    }

    public void rewindBackgroundMusic() {
        // A playing player is stopped, prepared again synchronously (blocking for a URL source),
        // sought to mLeftIndex and started; when not playing nothing happens. A failure is logged
        // and leaves the player stopped.
        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.stop();
            try {
                this.mMediaPlayer.prepare();
                this.mMediaPlayer.seekTo(mLeftIndex);
                this.mMediaPlayer.start();
                this.mIsStoped = false;
                this.mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "rewindBackgroundMusic: error state");
            }
        }
    }

    public float getBackgroundVolume() {
        // Average of the stored channel volumes, 0.5 and 0.5 giving 0.5; returns 0 while no player
        // exists even though values are stored.
        return (this.mMediaPlayer != null) ? (mLeftVolume + mRightVolume) / 2.0f : 0.0f;
    }

    public void setBackgroundVolume(float pVolume) {
        // Stored even without a player; each create method applies them after loading.
        this.mLeftVolume = pVolume;
        this.mRightVolume = pVolume;
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        }
    }

    /**
     * dibuat untuk membuat background media dari assets
     */

    private void createMediaplayerFromAssets(String fileName) {
        try {
            // openFd needs an uncompressed asset, and the offset and length select the asset
            // inside the package file. Any failure is logged and playback does not start.
            AssetFileDescriptor assetFileDescritor = mContext.getAssets().openFd(fileName);
            MediaPlayer mediaPlayer = getPlayerInstance();

            // reset() returns the reused player to idle so setDataSource is accepted after a
            // previous track.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            // The MediaPlayer API allows closing the descriptor once setDataSource has returned.
            assetFileDescritor.close();
            initPrepareLisener(mediaPlayer);
            initOnCompletionListener(mediaPlayer);
            initErrorListener(mediaPlayer);
            // Synchronous prepare; playback starts in the onPrepared callback, not here.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        }catch (Exception e){
            Log.e(TAG, "MusicPlayManagererror: " + e.getMessage(), e);
        }
    }

    /**
     * dibuat untuk membuat background media dari file
     */
    private void createMediaplayerFromFilePath(String filePath) {
        try {

            File audioFile = new File(filePath);
            // A missing file is skipped without logging, and the player keeps whatever state it
            // had.
            if (audioFile.exists()) {
                File file = new File(filePath);
                final FileInputStream fis = new FileInputStream(file);
                final MediaPlayer mediaPlayer = getPlayerInstance();
                mediaPlayer.reset();
                initPrepareLisener(mediaPlayer);
                initOnCompletionListener(mediaPlayer);
                initErrorListener(mediaPlayer);
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
                mediaPlayer.prepare();
                mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
            }

        } catch (IllegalStateException e) {
            Log.e(TAG, "MusicPlayManagererror: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "MusicPlayManagererror: " + e.getMessage(), e);
        }
    }

    /**
     * dibuat untuk membuat background media dari url
     */

    private void createMediaplayerFromUrl(String url) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            try {
                MediaPlayer mediaPlayer = getPlayerInstance();
                mediaPlayer.reset();
                initPrepareLisener(mediaPlayer);
                initOnCompletionListener(mediaPlayer);
                initErrorListener(mediaPlayer);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once and onPrepared starts playback when the stream is
                // ready; setVolume is accepted while preparing.
                mediaPlayer.prepareAsync();
                mediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
            } catch (IllegalStateException e) {
                // getPlayerInstance returns the same player here, since one was created above.
                mMediaPlayer = getPlayerInstance();
                Log.e(TAG, "MusicPlayManagererror: " + e.getMessage(), e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Position in milliseconds, passed straight through with no clamp to the range.
     */
    public void seekTo(int index) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(index);
        }
    }

    private void initPrepareLisener(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Uses the field rather than mp, so once destory() has cleared it the callback
                    // does nothing.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(mLeftIndex);
                        mMediaPlayer.start();
                        if (mPlayerListener != null) {
                            mPlayerListener.prepareListener();
                        }
                    }

                }
            });
        }
    }

    private void initErrorListener(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener; the reset leaves the player idle until the next
                    // playBackgroundMusic.
                    mMediaPlayer.reset();
                    return true;
                }
            });
        }
    }


    private void initOnCompletionListener(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Auto-advance needs two or more entries; a single track just ends. With 3
                    // entries at index 2, nextPlayMusic wraps to 0, so the broadcast below carries
                    // the first song's title.
                    if (musicLists != null && musicLists.size()>1) {
                        nextPlayMusic();

                        // Sent after the service start, with the index already advanced, so the
                        // activity learns the new title; musicExit false and changeMusic true mark
                        // a track change rather than an exit.
                        Intent intent_to_activity = new Intent("SERVICE_CONVERTER_ACTIVITY");
                        String musicTitle = "";
                        if (musicLists != null && musicLists.size() > liststIndex) {
                            musicTitle = musicLists.get(liststIndex).songName;
                            intent_to_activity.putExtra("title", musicTitle);
                            intent_to_activity.putExtra("newMusic", true);
                        }
                        intent_to_activity.putExtra("musicExit", false);
                        intent_to_activity.putExtra("changeMusic", true);
                        mContext.sendBroadcast(intent_to_activity);
                    }
                }

            });
        }
    }

    private void doUpdatePlayPosition() {
        if (mMediaPlayer != null) {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            // With mRightIndex 2250, a reading of 2300 stops playback; later ticks call
            // stopBackgroundMusic again, which does nothing while not playing.
            if (currentPosition > mRightIndex) {
                stopBackgroundMusic();
                if (mPlayerListener != null) {
                }
            } else if (!mIsPaused && !mIsStoped) {
                if (mPlayerListener != null) {
                }
            }
        }
    }

    public void nextPlayMusic() {
        // Advance with wraparound: index 2 in a list of 3 becomes 3, then 0; the initial -1
        // becomes 0. The negative check covers an index set below -1 through setListsIndex.
        if (musicLists != null && musicLists.size() > 0) {
            liststIndex++;
            if (liststIndex < 0) {
                liststIndex = musicLists.size() - 1;
            }
            if (liststIndex >= musicLists.size()) {
                liststIndex = 0;
            }
            BTMusicModel model = musicLists.get(liststIndex);
            // A null entry is skipped, but the index has still moved.
            if (model != null) {
                starPlayService(model);
            }
        }
    }

    public void previousNusic() {
        if (musicLists != null && musicLists.size() > 0) {
            // From 0 or from the initial -1 the index drops below 0 and wraps to the last entry;
            // an index left past the end by a shorter list resets to 0.
            liststIndex--;
            if (liststIndex < 0) {
                liststIndex = musicLists.size() - 1;
            }
            if (liststIndex >= musicLists.size()) {
                liststIndex = 0;
            }
            BTMusicModel model = musicLists.get(liststIndex);
            if (model != null) {
                starPlayService(model);
            }
        }
    }

    public void starPlayService(BTMusicModel model) {
        try {
            Intent intent = new Intent("Mp3ConverterPlayerService");
            intent.putExtra("url", model.musicUrl);
            intent.putExtra("title", model.songName);
            intent.putExtra("id", model.musicId);
            // info is the mime type unless singerName is non-empty; a null singerName throws here,
            // is caught, and the service is not started.
            String info = model.mimeType;
            if (!model.singerName.equals("")) {
                info = model.singerName;
            }
            intent.putExtra("info", info);
            // The explicit class decides which service starts; the action string travels along
            // with the extras url, title, id and info.
            intent.setClass(mContext, LocalPlayerService.class);
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum MUSICTYPE {
        ASSET, LOCAL, ONLINE
    }

    @SuppressLint("HandlerLeak")
    private class MusicPlayHandler extends Handler {
        /**
         * The only code the timer posts.
         */
        public static final int MSG_PLAY_POSITION = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_POSITION:
                    doUpdatePlayPosition();
                    break;
                default:
                    break;
            }
        }
    }

    public interface MediaPlayerListener {
        /**
         * Called after each onPrepared has sought and started playback.
         */
        void prepareListener();
    }


}
