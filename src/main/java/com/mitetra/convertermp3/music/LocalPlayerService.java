/*
 * Runs local-file playback as a started Android service, joining a shared MusicPlayManager to a
 * custom notification whose buttons control it. Start intents carry url, title and info extras
 * that begin a new track. The activity steers play/pause, title updates and exit through
 * ACTIVITY_TO_SERVICE broadcasts handled by PlayReceiver, while notification buttons send their
 * own action broadcasts to onClickReceiver. Most paths end in SendBroadcastToActivity, which
 * redraws the notification unless exiting and reports musicExit and changeMusic on
 * SERVICE_TO_ACTIVITY. The manager sits in a public static field until onDestroy destroys it.
 */
package com.mitetra.convertermp3.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mitetra.video.converter.mp3.R;

public class LocalPlayerService extends Service implements MusicPlayManager.MediaPlayerListener {
    public static final String START_ACTION = "Mp3ConverterPlayerService";
    /**
     * Starts true, and PlayReceiver reads the "isPause" extra with a default of true, so a
     * broadcast lacking that extra pauses playback.
     */
    private boolean isPause = true;
    /**
     * Set true only by the notification's previous and next buttons, reset to false by each start
     * command, and reported to the activity as "changeMusic".
     */
    private boolean isChangMusic = false;
    private String musicPath;
    private String musicTitle, musicInfo;
    private PlayReceiver playReceiver;
    public static final String ACTIVITY_TO_SERVICE = "ACTIVITY_CONVERTER_SERVICE";
    public static final String SERVICE_TO_ACTIVITY = "SERVICE_CONVERTER_ACTIVITY";
    public static MusicPlayManager musicPlayManager = null;
    private boolean isExitService = false;
    /**
     * One intent reused for every report, so extras persist between sends: "title" and "newMusic"
     * put by prepareListener stay on it for later play/pause reports.
     */
    private Intent intent_to_activity = new Intent(SERVICE_TO_ACTIVITY);
    private Notification myNotification;
    private NotificationManager myNotificationManager;
    /**
     * These action strings serve both as receiver filters in onStartCommand and as pending-intent
     * actions in initMyNotification, so the two must match for button clicks to arrive.
     */
    private String NOTIFICATION_PREVIOUS_MUSIC = "converter_previous";
    private String NOTIFICATION_NEXT_MUSIC = "converter_next";
    private String NOTIFICATION_PAUSE_MUSIC = "converter_pause";
    private String NOTIFICATION_EXIT = "converter_exit";
    private String notification_msg;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Id 50 is the one initMyNotification posts under, so the player notification is removed
        // when the task is swiped from recents.
        if (myNotificationManager != null)
            myNotificationManager.cancel(50);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notification_msg = null;
        // Registered once per service; onDestroy unregisters them.
        if (playReceiver == null) {
        playReceiver = new PlayReceiver();
        IntentFilter intentPlayFilter = new IntentFilter();
        intentPlayFilter.addAction(ACTIVITY_TO_SERVICE);
        registerReceiver(playReceiver, intentPlayFilter);
        IntentFilter previousMusicFilter = new IntentFilter();
        previousMusicFilter.addAction(NOTIFICATION_PREVIOUS_MUSIC);
        registerReceiver(onClickReceiver, previousMusicFilter);
        IntentFilter nextMusicFilter = new IntentFilter();
        nextMusicFilter.addAction(NOTIFICATION_NEXT_MUSIC);
        registerReceiver(onClickReceiver, nextMusicFilter);
        IntentFilter pauseMusicFilter = new IntentFilter();
        pauseMusicFilter.addAction(NOTIFICATION_PAUSE_MUSIC);
        registerReceiver(onClickReceiver, pauseMusicFilter);
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(NOTIFICATION_EXIT);
        registerReceiver(onClickReceiver, exitFilter);
        }
        // Attached on each start: a service started after an earlier one ended gets the callbacks.
        getMusicPlayManager().setMediaPlayerListener(this);

        // A null intent skips track loading; the receivers and listener set up above stay in
        // place.
        if (null != intent) {
            try {
                musicPath = intent.getStringExtra("url");
                musicTitle = intent.getStringExtra("title");
                musicInfo = intent.getStringExtra("info");
                isExitService = false;
                isChangMusic = false;
                // The flags are reset first so a fresh start clears any exit state left from a
                // previous exit request.
                playNewMusic();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Creates the manager lazily on first use and attaches this service as its listener, so every
     * caller below can use it without a null check.
     */
    private MusicPlayManager getMusicPlayManager() {
        if (null != musicPlayManager)
            return musicPlayManager;
        else {


            musicPlayManager = MusicPlayManager.getInstance(getApplicationContext());

            musicPlayManager.setMediaPlayerListener(this);

            return musicPlayManager;

        }
    }

    private void playNewMusic() {
        // A null or empty path leaves playback untouched instead of handing a blank source to the
        // manager.
        if (musicPath != null && !musicPath.equals("")) {
            getMusicPlayManager().playBackgroundMusic(musicPath, MusicPlayManager.MUSICTYPE.LOCAL);
        }
    }

    private void playMusic() {
        if (getMusicPlayManager().getmMediaPlayer() != null)
            getMusicPlayManager().getmMediaPlayer().start();
    }

    /**
     * Pauses rather than stops the MediaPlayer, so playMusic can resume from the same position.
     */
    private void stopMusic() {

        if (getMusicPlayManager().getmMediaPlayer() != null)
            getMusicPlayManager().getmMediaPlayer().pause();
    }

    @Override
    public void onDestroy() {
        // Both receivers are registered in the same block that creates playReceiver, so this one
        // check covers unregistering both.
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            unregisterReceiver(onClickReceiver);
        }
        if (getMusicPlayManager() != null) {
            MusicPlayManager.destory();
        }

    }

    private class PlayReceiver extends BroadcastReceiver {
        public PlayReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored in the field so SendBroadcastToActivity and later reports also see the exit
            // state.
            isExitService = intent.getBooleanExtra("musicExit", false);

            if (isExitService) {
                if (myNotificationManager != null)
                    myNotificationManager.cancelAll();

            } else {
                // A title update only redraws the notification; it neither changes playback nor
                // notifies the activity.
                boolean isUpdateTitle = intent.getBooleanExtra("updateTitle", false);
                if (isUpdateTitle) {
                    musicTitle = intent.getStringExtra("title");
                    initMyNotification();
                } else {
                    // Example: an intent with isPause=false calls playMusic, then the report
                    // redraws the notification, which shows the pause icon once isPlaying is true.
                    isPause = intent.getBooleanExtra("isPause", true);
                    if (isPause) {
                        stopMusic();
                    } else {
                        playMusic();
                    }
                    SendBroadcastToActivity();
                }
            }
        }
    }

    private void SendBroadcastToActivity(){
        if (!isExitService)
            initMyNotification();

        // The activity gets the current exit and track-change flags together with any extras left
        // from earlier sends.
        intent_to_activity.putExtra("musicExit", isExitService);
        intent_to_activity.putExtra("changeMusic", isChangMusic);
        sendBroadcast(intent_to_activity);
    }

    @Override
    public void prepareListener() {
        // Called back by the manager once a new track is prepared, this tells the activity the
        // title and that a new track started.
        intent_to_activity.putExtra("title", musicTitle);
        intent_to_activity.putExtra("newMusic", true);
        SendBroadcastToActivity();
    }

    private void initMyNotification() {
        // The notification is rebuilt from scratch on every call and posted under id 50, replacing
        // the previous one.
        myNotification = new Notification(R.drawable.iconapp, "Mp3 Converter", System.currentTimeMillis());
        myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        myNotification.flags = Notification.FLAG_SHOW_LIGHTS;

        RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentViews.setImageViewResource(R.id.notification_artist_image, R.drawable.iconapp);
        contentViews.setTextViewText(R.id.notification_music_title, musicTitle);
        contentViews.setTextViewText(R.id.notification_music_Artist, musicInfo);
        // The play button's icon mirrors the current state: a pause icon while playing, a play
        // icon otherwise.
        if (getMusicPlayManager().isPlaying())
            contentViews.setImageViewResource(R.id.notification_play_button, R.drawable.media_pause_n);
        else
            contentViews.setImageViewResource(R.id.notification_play_button, R.drawable.media_play_n);
        myNotification.contentView = contentViews;

        //Tạo pendingIntent
        Intent previousButtonIntent = new Intent(NOTIFICATION_PREVIOUS_MUSIC);
        // All broadcast pending intents share request code 0 but differ by action, so each button
        // keeps its own PendingIntent.
        PendingIntent pendPreviousButtonIntent = PendingIntent.getBroadcast(this, 0, previousButtonIntent, 0);
        //Gắn button vào 1 con id trong layout
        contentViews.setOnClickPendingIntent(R.id.notification_previous_song_button, pendPreviousButtonIntent);
        //end

        //Tạo pendingIntent
        Intent nextButtonIntent = new Intent(NOTIFICATION_NEXT_MUSIC);
        PendingIntent pendNextButtonIntent = PendingIntent.getBroadcast(this, 0, nextButtonIntent, 0);
        //Gắn button vào 1 con id trong layout
        contentViews.setOnClickPendingIntent(R.id.notification_next_song_button, pendNextButtonIntent);
        //end

        //Tạo pendingIntent
        Intent playButtonIntent = new Intent(NOTIFICATION_PAUSE_MUSIC);
        PendingIntent pendPlayButtonIntent = PendingIntent.getBroadcast(this, 0, playButtonIntent, 0);
        //Gắn button vào 1 con id trong layout
        contentViews.setOnClickPendingIntent(R.id.notification_play_button, pendPlayButtonIntent);
        //end

        //Tạo pendingIntent
        Intent exitButton = new Intent(NOTIFICATION_EXIT);
        // Swiping the notification away fires the exit action, handled like the exit button in
        // onClickReceiver.
        PendingIntent pendingExitButtonIntent = PendingIntent.getBroadcast(this, 0, exitButton, 0);
        //Gắn button vào notification
        myNotification.deleteIntent = pendingExitButtonIntent;

        // Tapping the notification body opens MusicListActivity, clearing any activities stacked
        // above it.
        Intent notificationIntent = new Intent(this, MusicListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        myNotification.contentIntent = contentIntent;

        myNotificationManager.notify(50, myNotification);

    }

    BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notification_msg = intent.getAction();
            // The checks are separate ifs, but each action string matches only one of them.
            if (notification_msg.equals(NOTIFICATION_PREVIOUS_MUSIC)) {
                isChangMusic = true;
                getMusicPlayManager().previousNusic();
            }

            if (notification_msg.equals(NOTIFICATION_NEXT_MUSIC)) {
                isChangMusic = true;
                getMusicPlayManager().nextPlayMusic();
            }

            if (notification_msg.equals(NOTIFICATION_PAUSE_MUSIC)) {
                // An index of -1 is what the exit branch below sets, so after an exit the pause
                // button only marks exit and returns, skipping the report and notification redraw.
                if (getMusicPlayManager().getListstIndex() == -1) {
                    isExitService = true;
                    return;
                } else {
                    if (getMusicPlayManager().isPlaying())
                        stopMusic();
                    else
                        playMusic();
                }

            }

            // Exit pauses playback, removes notification 50 and resets the list index, which
            // disables the pause button above.
            if (notification_msg.equals(NOTIFICATION_EXIT)) {
                isExitService = true;
                stopMusic();
                if (myNotificationManager != null)
                    myNotificationManager.cancel(50);

                getMusicPlayManager().setListsIndex(-1);

            }

            // After an exit, isExitService is true here, so the report goes out without reposting
            // the cancelled notification.
            SendBroadcastToActivity();
        }
    };

}
