package com.calmedex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;

import java.util.Locale;

/**
 * Music controller shown under MusicListActivity's list: play/pause button, seek bar, elapsed and
 * total time, and the track name. It acts only through its {@link MediaPlayerControl}; once
 * show() is called it refreshes the bar and times about once a second while attached.
 */
public class VideoControllerView extends FrameLayout {

    private static final int SHOW_PROGRESS = 1;
    /** The seek bar runs from 0 to this value over the whole track. */
    private static final int PROGRESS_MAX = 1000;

    private MediaPlayerControl mPlayer;
    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private TextView mMusicName;
    private boolean mShowing = false;
    private boolean mDragging = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS && mShowing && !mDragging) {
                int pos = setProgress();
                updatePausePlay();
                // Next tick on the next whole second of the track.
                sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);

        mPauseButton = (ImageButton) findViewById(R.id.media_pause);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlay();
            }
        });

        mProgress = (SeekBar) findViewById(R.id.media_progress);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);

        mCurrentTime = (TextView) findViewById(R.id.media_time_current);
        mEndTime = (TextView) findViewById(R.id.media_time_total);
        mMusicName = (TextView) findViewById(R.id.media_music_name);
    }

    /**
     * Adds this controller to the bottom of the given view.
     */
    public void setAnchorView(ViewGroup view) {
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Refreshes the controller and starts the once-a-second refresh.
     */
    public void show() {
        mShowing = true;
        updateCallbackUI();
        restartRefresh();
    }

    /**
     * Brings the play/pause button, seek bar and times up to the player's state.
     */
    public void updateCallbackUI() {
        setProgress();
        updatePausePlay();
    }

    /**
     * Pauses when playing, starts otherwise. A control that answers later (MusicListActivity's
     * goes through the player service) corrects the button through updateCallbackUI().
     */
    public void musicPlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    public void setMusicName(String name) {
        mMusicName.setText(name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShowing) {
            restartRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(SHOW_PROGRESS);
        super.onDetachedFromWindow();
    }

    /**
     * Keeps a single refresh tick pending.
     */
    private void restartRefresh() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.media_pause_n : R.drawable.media_play_n);
    }

    /**
     * Shows the player's position and duration; returns the position in milliseconds.
     */
    private int setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
        } else {
            mProgress.setProgress(0);
        }
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour up; negative times show as zero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * While the user drags, the refresh pauses and each move seeks the player.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            updateCallbackUI();
            if (mShowing) {
                restartRefresh();
            }
        }
    };

    /**
     * What the controller drives; times are in milliseconds.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();
    }
}
