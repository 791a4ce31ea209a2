/*
 * Lets the user choose a time range of a video with two sliders over a strip of frame thumbnails,
 * preview that range, and hand it to JobIntentService along with the source path, save path,
 * bitrate and a BTMusicModel record. onCreate first restores saved fields and reads the launching
 * intent. It then builds either the full cut screen or the "not found" layout. A worker thread
 * reads frames and posts them to VideoHandler, which runs on the UI thread. Slider positions are
 * pixel offsets that secondPxRate turns into milliseconds. The service reports back through
 * "notification_progress" broadcasts to ProgressReceiver, which drives the progress dialog and, on
 * success, opens MusicListActivity.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetra.ads.wallmode.FotoMode3Wall;
import com.mitetra.comlib.TCommUtil;
import com.mitetra.convertermp3.activity.DirChooserDialog;
import com.mitetra.convertermp3.activity.FullscreenActivity;
import com.mitetra.convertermp3.activity.videoCrop.video.CustomVideoView;
import com.mitetra.convertermp3.activity.videoCrop.video.VideoSelectBean;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.music.BTMusicModel;
import com.mitetra.convertermp3.music.MusicListActivity;
import com.mitetra.convertermp3.service.JobIntentService;
import com.mitetra.convertermp3.ui.CaptureVideoDialog;
import com.mitetra.convertermp3.ui.CustomStyleDialog;
import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.convertermp3.ui.VideoLinearLayout;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.mitetra.photoselector.utility.fileUtility;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCutActivity extends FullscreenActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Package-private so that VideoCutAdListener can use it as its log tag.
     */
    static final String TAG = VideoCutActivity.class.getSimpleName();
    /**
     * Request codes for the storage permission. onRequestPermissionsResult uses them to resume
     * either the save (0) or the folder chooser (1).
     */
    private static final int PERMISSION_REQUEST_WRITE = 0;
    private static final int PERMISSION_REQUEST_SELECT = 1;
    private SAutoBgButton btnBack;
    private CustomVideoView customVideoView;
    private TextView statrTimeTv, passTimeTv, endTimeTv, selectPath;
    private VideoSelectBean videoSelectBean;
    private VideoLinearLayout videoLinearLayout;
    private ImageView leftShade, rightShade;
    private CustomSilder leftSilderView, rightSilderView;

    private RelativeLayout videoSliderRelative;
    private View lineTop, lineBottom;
    private VideoHandler videoHandler;

    /**
     * Read by the thumbnail thread before each frame. onDestroy sets it so the thread stops
     * reading frames after the screen is gone.
     */
    private boolean isStopThread = false;
    /**
     * Shared between the UI thread and the polling thread in playSpecifySegmentVideo. While it is
     * false, that thread keeps watching for the end of the range.
     */
    private boolean isStopPlay = true;
    private String savePath = "";
    /**
     * Seconds between thumbnails, one tenth of the duration. A 50 000 ms video gives 5, so frames
     * are taken at 5, 10, … 45 s, nine in all.
     */
    private float second_Z;
    private float minLength;
    /**
     * Widest span, in pixels, the two sliders may enclose. This is the full strip unless the video
     * is longer than MAX_TIME.
     */
    private int maxLength = 0;

    private int widthScreenPx;
    private int videoLinearLayoutWidth;

    /**
     * Milliseconds of video per pixel of the thumbnail strip. For example, 60 000 ms over a 600 px
     * strip gives 100 ms per pixel.
     */
    private float secondPxRate;

    private View moveLine;

    private FotoMode3Wall nativeWall = null;
    /**
     * Both are written by VideoCutAdListener when an ad load succeeds, fails or is delayed.
     */
    boolean isReloadAd = true;
    long  preRequestTime = 0;

    public FotoMode3Wall curFbView = null;

    private SAutoBgButton complete_frame = null;

    public Spinner kbsType;
    public Spinner newType;
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Bitrate label from the bitrate spinner, passed to the service unchanged as "kbs_string".
     */
    public String kbsTypeString = "128k";
    public TextView newPath;
    public View imgNotFind;

    public String videoPath = "";
    public String newPathString = "";
    /**
     * App-private files directory where the first thumbnail is written as a JPEG icon for the
     * saved track.
     */
    public String iconSavePath = convertermp3Application.context.getFilesDir().getAbsolutePath();
    public String newNameString = "";
    /**
     * Extension of the output file. Most spinner labels are used as they are, but "AAC" becomes
     * "m4a".
     */
    public String newTypeString = "mp3";

    /**
     * SharedPreferences table and key that may hold a default output folder chosen earlier.
     */
    private static final String kSaveTable = "MusicDefaultPath";
    private static final String kMusicSaveKey = "MyMusicSavePath";

    /**
     * Length of the selected range in milliseconds, set in cropVideoThread. It is stored in the
     * saved record and decides whether background saving is offered.
     */
    public int cutLangTime = 0;

    public boolean isSupportVideo = true;
    /**
     * Path of the saved thumbnail icon, or empty when none was written. getSaveData only sets
     * iconUrl when it is non-empty.
     */
    public String mp3IconPath = "";

    public String  videoMimeType = "";
    public long  videoSize = 0, videoDuration = 0;
    private Intent ffmpegService;
    /**
     * Message code the thumbnail thread sends to errorHandler when the video can't be opened,
     * which switches the screen to the "not found" layout.
     */
    private final int VIDOE_ERROR_CODE = 0x02;
    VideoErrorHandler errorHandler = null;
    private int progress;
    private boolean isFailed = false, isFinished = false;
    private ProgressReceiver progressReceiver;

    /**
     * Last pixel margins written through updateView for the left and right slider. They are saved
     * across recreation and used to place the sliders and shades again.
     */
    private int leftSilder = 0, rightSilder = 0;
    protected String mStartType;
    private boolean isSdcard = true;
    private boolean isMoveLeft = false;

    /**
     * Shortest allowed range in milliseconds. MAX_TIME is the longest, in the same unit.
     */
    public static final long MIN_TIME = 2000;
    public static final long MAX_TIME = 864000000;
    /**
     * isBackgroundCrop is true while a save runs with its dialog hidden, and it blocks a new save.
     * allowBgCrop is passed to the dialog when it is built, to offer that option.
     */
    private boolean isBackgroundCrop = false, allowBgCrop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_cut_view);

        // Restored values win. initIntentData only fills fields that are still empty or zero, so a
        // recreated screen keeps the user's name, folder and format.
        if(savedInstanceState != null) {
            videoPath = savedInstanceState.getString("videoPath");
            kbsTypeString =  savedInstanceState.getString("kbsTypeString");
            videoMimeType  =  savedInstanceState.getString("videoMimeType");
            mp3IconPath =  savedInstanceState.getString("mp3IconPath");

            videoSize =  savedInstanceState.getLong("videoSize", 0);
            videoDuration =  savedInstanceState.getLong("videoDuration", 0);
            cutLangTime =  savedInstanceState.getInt("cutLangTime", 0);

            newPathString =  savedInstanceState.getString("newPathString");
            newNameString =  savedInstanceState.getString("newNameString");
            newTypeString =  savedInstanceState.getString("newTypeString");
            leftSilder =  savedInstanceState.getInt("leftSilder");
            rightSilder =  savedInstanceState.getInt("rightSilder");


            isBackgroundCrop = savedInstanceState.getBoolean("isBackgroundCrop");
        }
        // Must run before the views are built, because initCommonView needs widthScreenPx and the
        // frame thread needs errorHandler.
        initScreenAttribute();
        // initIntentData returns true only when the intent carries "video_path". Otherwise the
        // screen shows only the placeholder image and the save controls.
        if(initIntentData()) {
            initView();
        }else{
            initHideView();
        }

        // The receiver stays registered for the whole life of the screen and is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notification_progress");
        progressReceiver = new ProgressReceiver();
        registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys here must match the ones onCreate reads back.
        outState.putString("kbsTypeString", kbsTypeString);
        outState.putString("videoPath", videoPath);
        outState.putLong("videoSize", videoSize);
        outState.putLong("videoDuration", videoDuration);
        outState.putInt("cutLangTime", cutLangTime);
        outState.putString("videoMimeType", videoMimeType);

        outState.putString("newPathString", newPathString);
        outState.putString("newNameString", newNameString);
        outState.putString("newTypeString", newTypeString);
        outState.putInt("leftSilder", leftSilder);
        outState.putInt("rightSilder", rightSilder);
        outState.putString("mp3IconPath", mp3IconPath);
        outState.putBoolean("isBackgroundCrop", isBackgroundCrop);
    }

    /**
     * Fills every still-unset field from the intent extras, chooses the list of output formats
     * from the MIME type or file ending, picks the output folder, and builds videoSelectBean.
     * Returns true only when "video_path" is present and the bean was built without an exception.
     */
    private boolean initIntentData() {
        boolean isHasVideo = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing or null "video_title" leaves the name empty. initCommonView later replaces
            // an empty name with a nanoTime value.
            if(newNameString.equals("")) {
                this.newNameString = intent.getStringExtra("video_title");
                if(newNameString == null || newNameString.equals("")) {
                    this.newNameString = "";
                }
            }

            mStartType = intent.getStringExtra("video_type");

            if(videoPath == null || videoPath.equals("")) {
                this.videoPath = intent.getStringExtra("video_path");
            }

            // tailname holds the last three characters of the path. For example, "clip.mp4" gives
            // "mp4" and "clip.webm" gives "ebm", which the checks below match.
            String tailname = "";
            if(videoPath != null) {
                tailname = videoPath.substring(videoPath.length() - 3, videoPath.length());
            }

            if(videoDuration == 0 && intent.hasExtra("video_time")) {
                this.videoDuration = intent.getLongExtra("video_time", 0);
            }

            if(videoMimeType.equals("") && intent.hasExtra("video_mimeType")) {
                 this.videoMimeType = intent.getStringExtra("video_mimeType");
            }

            // The adapter exists only when a MIME type is known. Otherwise the type spinner gets a
            // null adapter in initCommonView.
            if (!videoMimeType.equals("")) {
                String[] strArrModel;
                // An MP4 type or ending offers the AAC list, a ".webm" ending offers the OGG list,
                // and anything else offers the MP3 list.
                if (videoMimeType.equals("video/mp4") || tailname.equals("mp4")) {
                    strArrModel = getResources().getStringArray(R.array.spingtypeaac);

                } else if (tailname.equals("ebm")){
                    strArrModel = getResources().getStringArray(R.array.spingtypeogg);

                }else {
                    strArrModel = getResources().getStringArray(R.array.spingtypemp3);
                }

                spinnerAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, strArrModel);
                spinnerAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }

            if(videoSize == 0 && intent.hasExtra("video_size")) {
                this.videoSize = intent.getLongExtra("video_size", 0);
            }

            // A stored folder is preferred. Otherwise the default folder ends with "/" because
            // updatePath appends the file name directly.
            if(newPathString.equals("")) {
                String path = SharedPreferencesUtil.get(this, kSaveTable, kMusicSaveKey);
                if (null != path) {
                    this.newPathString = path;
                 }else {
                    newPathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Mp3Converter/";
                }
            }

            // Any exception while filling the bean marks the video as unsupported and leaves
            // isHasVideo false, so onCreate builds the hidden layout.
            if (intent.hasExtra("video_path")) {
                try {
                    videoSelectBean = new VideoSelectBean();
                    videoSelectBean.setVideoPath(videoPath);
                    videoSelectBean.setVideoDuration(videoDuration);
                    videoSelectBean.setVideoMimeType(videoMimeType);
                    videoSelectBean.setVideoSize(videoSize);
                    isHasVideo = true;
                }catch (IllegalArgumentException ex) {
                    isSupportVideo = false;
                }catch (Exception ex) {
                    isSupportVideo = false;
                }
            }
        }
        return isHasVideo;
    }

    private void initScreenAttribute() {

        widthScreenPx = TCommUtil.screenWidth(this);
        errorHandler = new VideoErrorHandler();

        // When external storage isn't mounted, selectSavePath shows a toast instead of the folder
        // chooser.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            isSdcard = false;
        }
    }

    /**
     * Needs videoLinearLayoutWidth, so it runs after the strip width is read. Example: 60 000 ms
     * on 600 px gives secondPxRate 100, second_Z 6 s, maxLength 600 and minLength round(2000 /
     * 100) = 20 px. Without a bean, all four stay 0.
     */
    private void initBaseData() {
        if (videoSelectBean != null) {
            secondPxRate = (float) videoSelectBean.getVideoDuration() / videoLinearLayoutWidth;
            second_Z = (videoSelectBean.getVideoDuration() / 1000f) / 10f;
            if(videoSelectBean.getVideoDuration() > MAX_TIME){
                maxLength = Math.round(MAX_TIME / secondPxRate);
            }else{
                maxLength = videoLinearLayoutWidth;
            }
            minLength = Math.round(MIN_TIME / secondPxRate);
        }
    }

    /**
     * Setup shared by the full screen and the "not found" screen: it binds the buttons, the two
     * format spinners, the thumbnail strip, the sliders, the shades and the guide lines, and sets
     * the sizes that map pixels to time.
     */
    private void initCommonView() {
        btnBack = (SAutoBgButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        selectPath = (TextView)findViewById(R.id.mp3_path);
        selectPath.setOnClickListener(this);
        complete_frame = (SAutoBgButton)findViewById(R.id.complete_frame);
        complete_frame.setOnClickListener(this);
        newPath = (TextView)findViewById(R.id.save_path);
        // A title gets the last four digits of nanoTime appended, for example "song_4821", so
        // repeated cuts get different names. Without a title, the whole nanoTime value is the
        // name. A name restored on a recreated screen is kept as it is.
        String currentSysTime = String.valueOf(System.nanoTime());
        if(newNameString.equals("")) {
            this.newNameString = currentSysTime;
        }else if(newNameString.equals(getIntent().getStringExtra("video_title"))){
            this.newNameString  = newNameString + "_" + currentSysTime.substring(currentSysTime.length() - 4, currentSysTime.length());
        }

        // The bitrate spinner gets no adapter here. Its entries come from the layout, and each
        // selection is stored trimmed.
        kbsType = (Spinner)findViewById(R.id.spinner3);
        kbsType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                kbsTypeString = kbsType.getSelectedItem().toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        newType = (Spinner)findViewById(R.id.spinner2);
        newType.setAdapter(spinnerAdapter);
        // Choosing "AAC" writes m4a and disables and greys the bitrate spinner. Any other label
        // becomes the extension and re-enables it. In both cases updatePath, the only writer of
        // the save-path label in this class, rebuilds the path.
        newType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String selectStr = newType.getSelectedItem().toString().trim();
                if(selectStr.equals("AAC")){
                    newTypeString = "m4a";
                    if(kbsType != null){
                        kbsType.setEnabled(false);
                        kbsType.setBackgroundColor(getResources().getColor(R.color.little_gray_75_parent));
                    }
                }else{
                    newTypeString = selectStr;
                    if(kbsType != null){
                        kbsType.setEnabled(true);
                        kbsType.setBackgroundResource(R.drawable.bg_edittext);
                    }
                }
                updatePath();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        imgNotFind = findViewById(R.id.imgnotfind);

        // Sizes the placeholder image to the screen width with a height of two thirds. For
        // example, 1080 px wide gives 720 px high.
        this.restImgViewParentParam(widthScreenPx);

        videoLinearLayout = (VideoLinearLayout)findViewById(R.id.video_linearlayout);
        // The strip must know the screen width before getThisWidth is read, since initBaseData and
        // every slider limit are computed from that width.
        videoLinearLayout.setScreenWidth(widthScreenPx);
        videoLinearLayoutWidth = videoLinearLayout.getThisWidth();

        initBaseData();

        statrTimeTv = (TextView)findViewById(R.id.start_time);
        passTimeTv = (TextView)findViewById(R.id.pass_time);
        endTimeTv = (TextView)findViewById(R.id.end_time);

        videoSliderRelative = (RelativeLayout)findViewById(R.id.video_cut_relative);
        // The slider container is given the strip's width, so slider margins and thumbnail
        // positions use the same pixel scale.
        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)videoSliderRelative.getLayoutParams();
        layoutParams.width = videoLinearLayoutWidth;
        videoSliderRelative.setLayoutParams(layoutParams);

        leftSilderView = (CustomSilder)findViewById(R.id.left_silder);
        rightSilderView = (CustomSilder)findViewById(R.id.right_silder);
        // These limits are set on the class rather than on one slider, so both sliders share the
        // same maximum span, minimum span and full width in pixels.
        CustomSilder.setCropMaxLength(maxLength);
        CustomSilder.setCropMinLength((int)minLength);
        CustomSilder.setMaxLength(videoLinearLayoutWidth);
        // Puts the sliders back at the margins saved before recreation. On a fresh screen both
        // values are 0.
        leftSilderView.setFirstLeftMargin(leftSilder);
        leftSilderView.onAttachedToActivity(this);
        rightSilderView.setFirstRightMargin(videoLinearLayoutWidth - rightSilder);
        rightSilderView.onAttachedToActivity(this);

        leftShade = (ImageView)findViewById(R.id.left_shade);
        leftShade.setOnTouchListener(onTouchListener);
        // Makes both shades partly see-through, at alpha 150 out of 255, so the thumbnails outside
        // the range stay visible.
        leftShade.getBackground().setAlpha(150);
        updateView(R.id.left_shade, leftSilder);

        rightShade = (ImageView)findViewById(R.id.right_shade);
        rightShade.setOnTouchListener(onTouchListener);
        rightShade.getBackground().setAlpha(150);
        updateView(R.id.right_shade, rightSilder);

        lineTop = findViewById(R.id.line_top);
        // The top and bottom guide lines are as wide as the largest allowed span.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lineTop.getLayoutParams();
        params1.width = maxLength;
        lineTop.setLayoutParams(params1);

        lineBottom = findViewById(R.id.line_bottom);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lineBottom.getLayoutParams();
        params2.width = maxLength;
        lineBottom.setLayoutParams(params2);
        moveLine = findViewById(R.id.move_line);

        // Created here on the UI thread, so messages from the worker threads are handled on the UI
        // thread.
        videoHandler = new VideoHandler();
        setStartTime();
    }

    /**
     * Full screen: runs the shared setup, shows the total duration, prepares the video view, and
     * starts reading thumbnails last, because the thread needs second_Z and videoHandler to be
     * ready.
     */
    private void initView() {
        this.initCommonView();

        endTimeTv.setText(VideoTimeUtils.duration(videoSelectBean.getVideoDuration()));

        customVideoView = (CustomVideoView)findViewById(R.id.custom_video);
        customVideoView.setVideoPath(videoSelectBean.getVideoPath());
        customVideoView.setDuration(videoSelectBean.getVideoDuration());
        customVideoView.restVideoViewParentParam(widthScreenPx);
        customVideoView.restVideoParam(widthScreenPx);
        customVideoView.videoRequestFocus();
        customVideoView.setOnClickListener(this);

        getBitmapsFromVideo(videoSelectBean.getVideoPath(), videoSelectBean.getVideoDuration());
    }

    /**
     * Shown when the intent has no usable video, and also later through errorHandler when the
     * frame thread can't open the file.
     */
    private void initHideView() {
        // After a failed load the shared setup has already run in initView.
        if (videoLinearLayout == null) this.initCommonView();

        imgNotFind.setVisibility(View.VISIBLE);
        videoLinearLayout.setVisibility(View.GONE);
        statrTimeTv.setVisibility(View.GONE);
        passTimeTv.setVisibility(View.GONE);
        endTimeTv.setVisibility(View.GONE);
        videoSliderRelative.setVisibility(View.GONE);
        leftSilderView.setVisibility(View.GONE);
        rightSilderView.setVisibility(View.GONE);
        lineTop.setVisibility(View.GONE);
        lineBottom.setVisibility(View.GONE);
        moveLine.setVisibility(View.GONE);
    }

    /**
     * Android 10 and later declare release() as throwing IOException; a failed release is only
     * logged.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads thumbnails off the UI thread. Each failure to open the file releases the retriever,
     * clears isSupportVideo and posts VIDOE_ERROR_CODE. Otherwise each frame is sent to
     * videoHandler as message 1, in order.
     */
    private void getBitmapsFromVideo(final String videoPath, final long videoDuration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = null;
                try {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(videoPath);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    releaseRetriever(mediaMetadataRetriever);
                    isSupportVideo = false;
                    errorHandler.sendEmptyMessage(VIDOE_ERROR_CODE);

                    return;
                }catch (RuntimeException e) {
                    e.printStackTrace();
                    releaseRetriever(mediaMetadataRetriever);
                    errorHandler.sendEmptyMessage(VIDOE_ERROR_CODE);
                    isSupportVideo = false;
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    releaseRetriever(mediaMetadataRetriever);
                    errorHandler.sendEmptyMessage(VIDOE_ERROR_CODE);
                    isSupportVideo = false;
                    return;
                }


                // The duration is divided as a long before the float conversion, so 59 999 ms
                // becomes 59 s. A video under one second gives 0, and the loop takes no frames.
                float tempDuration = (videoDuration / 1000);
                for (float times = second_Z; times < tempDuration; times += second_Z) {
                    if (isStopThread) {
                        break;
                    }
                    // getFrameAtTime takes microseconds, so seconds are multiplied by 1 000 000.
                    // For example, 5 s becomes 5 000 000. The nearest sync frame is used.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime((long) (times * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    videoHandler.sendMessage(HandlerUtil.createMessage(1, bitmap));
                }
                releaseRetriever(mediaMetadataRetriever);
            }
        }).start();
    }

    /**
     * Called with pixel position 0 when the first thumbnail arrives. It shows the video view,
     * pauses it, and lets seekTo convert pixels to time with secondPxRate.
     */
    private void sendVideo(float nowMove) {
        if(!customVideoView.isShown()){
            customVideoView.setVisibility(View.VISIBLE);
        }
        customVideoView.pausePlay();
        customVideoView.seekTo(nowMove, secondPxRate);
    }

    /**
     * Handles a slider drag: it stops playback and the polling loop, then shows the frame at the
     * dragged position for the left slider. For the right slider it returns to the left edge, so
     * previews always start at the range start.
     */
    private void browseCutContent(float moveX) {
        if(customVideoView != null){
            customVideoView.pausePlay();
            customVideoView.imageShown();
            isStopPlay = true;
            if(isMoveLeft) {
                customVideoView.seekTo(moveX, secondPxRate);
            }else{
                customVideoView.seekTo(getLeftMargin(R.id.left_silder), secondPxRate);
            }
        }
    }

    /**
     * Records which slider moved, then posts message 2 from a short-lived thread so that
     * browseCutContent runs on the UI thread. The handler reads the pixel position from arg1.
     */
    public void updateVideoThread(final int sliderWidth, final int id) {
        if(id == R.id.left_silder){
            isMoveLeft = true;
        }else{
            isMoveLeft = false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                videoHandler.sendMessage(HandlerUtil.createMessage(2, sliderWidth));
            }
        }).start();
    }

    public void restImgViewParentParam(int widthScreenPx) {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams)imgNotFind.getLayoutParams();
        videoParams.width = widthScreenPx;
        videoParams.height = widthScreenPx * 2 /3;
        imgNotFind.setLayoutParams(videoParams);
        imgNotFind.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // isFfmpegJobEnd is an application-wide flag. If the job ended while this screen was in
        // the background, the dialog is closed and the result list opens instead of restoring the
        // preview.
        isFinished = convertermp3Application.getInstance().isFfmpegJobEnd;
        if(isFinished) {
            convertermp3Application.getInstance().isFfmpegJobEnd = false;
            this.cancelDialog();
            startVideoEditProduceActivity();
        }else {
            if(!isFinished) {
                long currentTime = System.currentTimeMillis();
                long passTime = currentTime - preRequestTime;
                if (passTime > 20 * 1000) {

                }
            }

            // Seeks to the range start at once, then after 300 ms shows a still image with a
            // transparent background and playback paused.
            if (isSupportVideo && customVideoView != null) {
                if (!customVideoView.isShown()) {
                    customVideoView.setVisibility(View.VISIBLE);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customVideoView.videoShown();
                        customVideoView.setVideoBackground(getResources().getColor(R.color.transparent));
                        customVideoView.imageShown();
                        customVideoView.pausePlay();
                    }
                }, 300);
                customVideoView.seekTo(getLeftMargin(R.id.left_silder), secondPxRate);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After 100 ms, gives the video view a black background and leaves it paused on a still
        // image.
        if (isSupportVideo) {
            isStopPlay = true;
            if(customVideoView != null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customVideoView.setVideoBackground(getResources().getColor(R.color.black));
                        customVideoView.imageShown();
                        customVideoView.pausePlay();
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        if(progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }

        this.cancelDialog();

        // Stops the thumbnail and playback threads through their flags, then releases the player
        // and the thumbnail bitmaps. This only happens while the video is marked as supported.
        if (isSupportVideo) {
            isStopThread = true;
            isStopPlay = true;
            if( customVideoView != null ){
                customVideoView.browerStatusPause();
                customVideoView.releaseVideo();
            }
            if(videoLinearLayout != null){
                videoLinearLayout.releaseBitmap();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold,R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.custom_video:
                playAndStopControl();
                break;
            // Both the folder chooser and the save need WRITE_EXTERNAL_STORAGE. The request code
            // records which of the two to resume once permission is granted.
            case R.id.mp3_path:
                int havePermissionvs5 = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(havePermissionvs5 == PackageManager.PERMISSION_GRANTED) {
                    selectSavePath();
                }else{
                    requestWritePermission(PERMISSION_REQUEST_SELECT);
                }
                break;
            case R.id.complete_frame:
                int havePermissionv5 = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(havePermissionv5 == PackageManager.PERMISSION_GRANTED) {
                    checkFileIsExist();
                }else{
                    requestWritePermission(PERMISSION_REQUEST_WRITE);
                }
                break;
        }
    }

    /**
     * Builds folder + name + "." + extension. For example, ".../Download/Mp3Converter/" +
     * "song_4821" + "mp3" gives ".../Download/Mp3Converter/song_4821.mp3".
     */
    public void updatePath() {
        this.savePath = newPathString + newNameString + "." + newTypeString;
        newPath.setText(savePath);
    }

    private void selectSavePath() {
        if(isSdcard) {
            // The chooser starts from the path currently shown and gets the current file name. The
            // 2 and the single empty extension are passed as they are.
            String oldPath = newPath.getText().toString();
            String[] exts = {""};
            DirChooserDialog dlg = new DirChooserDialog(this, 2, exts, oldPath, newNameString);
            dlg.show();
        }else{
            Toast.makeText(this, R.string.notfind_sdcard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point of a save. It refuses while a background save runs, pauses the preview, takes
     * the target from the path label, and only starts when no file exists there yet, so existing
     * files are never overwritten.
     */
    private void checkFileIsExist() {
        if(isBackgroundCrop) {
            Toast.makeText(this, R.string.save_crop_ing, Toast.LENGTH_LONG).show();
        }else {
            if(isSupportVideo && customVideoView != null){
                customVideoView.pausePlay();
                customVideoView.imageShown();
            }
            isFailed = false;
            savePath = newPath.getText().toString();
            File file = new File(savePath);
            if (file.exists()) {
                Toast.makeText(this, R.string.find_file, Toast.LENGTH_SHORT).show();
            } else {
                cropVideoThread();
            }
        }
    }

    /**
     * Runs on the UI thread. An empty target file is created first. Example: left edge 100 px and
     * right edge 400 px at 100 ms/px give 10 000 000 and 40 000 000 µs, so cutLangTime is 30 000
     * ms.
     */
    private void cropVideoThread() {
        if (!isExist(savePath)) {
            createFile();
        }

        long srcTime = (long)(getLeftMargin(R.id.left_silder) * secondPxRate) * 1000;
        long dstTime = (long)(getLeftMargin(R.id.right_silder) * secondPxRate) * 1000;
        cutLangTime = (int)((dstTime - srcTime) / 1000);

        // Background saving is offered only for MP3 output of at least 300 000 ms. It must be set
        // before setDialogProgress, because the dialog reads it when it is first built.
        if(cutLangTime >= 300000 && newTypeString.equals("mp3")) {
            allowBgCrop = true;
        }else{
            allowBgCrop = false;
        }

        // The dialog is shown at 1% before the service starts, so it is on screen when the first
        // progress broadcast arrives.
        setDialogProgress(1);
        registAdView();
        transcode(srcTime, dstTime);
    }

    /**
     * Clears the icon path, so a later cut saves a new icon, then opens the music list marked as
     * coming from a cut and closes this screen.
     */
    private void startVideoEditProduceActivity() {
        mp3IconPath = "";

        Intent intent = new Intent(this, MusicListActivity.class);
        intent.putExtra("isFromCut", true);
        intent.putExtra("type", "isVideo");
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.hold);
        finish();
    }

    private BTMusicModel getSaveData() {
        BTMusicModel saveData = new BTMusicModel();
        // The ID is the current nanoTime, which is distinct for each save made in one process.
        saveData.musicId = String.valueOf(System.nanoTime());
        saveData.songName = newNameString;
        saveData.musicUrl = savePath;
        saveData.length = cutLangTime;
        saveData.mimeType = newTypeString;
        if(!"".equals(mp3IconPath)) {
            saveData.iconUrl = mp3IconPath;
        }
        return saveData;
    }

    private void transcode( long srcTime, long dstTime) {
        // Empty video or save paths mark the job as failed before anything starts.
        if(videoPath.equals("") || savePath.equals("")) {
            isFailed = true;
        }

        BTMusicModel saveData = getSaveData();
        if(saveData == null) {
            isFailed = true;
        }
        // if failed ...
        if(isFailed) {
            convertermp3Application.getInstance().isFfmpegJobEnd = false;
            cancelDialog();
            Toast.makeText(this, R.string.not_find_audio, Toast.LENGTH_LONG).show();
        }else {
            // Both times are in microseconds. ffmpegService is kept so the receiver can stop it
            // and the cancel listener knows a job was started.
            ffmpegService = new Intent(this, JobIntentService.class);
            ffmpegService.setAction("com.video.mp3.converterjobservice");
            ffmpegService.putExtra("src_time", srcTime);
            ffmpegService.putExtra("dst_time", dstTime);
            ffmpegService.putExtra("video_path", videoPath);
            ffmpegService.putExtra("save_path", savePath);
            ffmpegService.putExtra("kbs_string", kbsTypeString);
            ffmpegService.putExtra("save_data", saveData);
            startService(ffmpegService);
        }
    }

    /**
     * Tapping the video toggles playback. Starting clears isMoveLeft and starts the range preview.
     */
    private void playAndStopControl() {
        if(customVideoView.isPlaying()) {
            customVideoView.pausePlay();
            customVideoView.imageShown();
            isStopPlay = true;
        }else{
            isStopPlay = false;
            isMoveLeft = false;
            playSpecifySegmentVideo();
        }
    }

    /**
     * Plays from the current position to the right edge. dstTime is in microseconds, so
     * getCurrentPosition in milliseconds is multiplied by 1000 to compare. At or past the end,
     * playback first returns to the left edge.
     */
    private void playSpecifySegmentVideo() {
        final long dstTime = (long) (getLeftMargin(R.id.right_silder) * secondPxRate) * 1000;

        long position = customVideoView.getCurrentPosition()* 1000L;
        if (position >= dstTime){
            customVideoView.seekTo(getLeftMargin(R.id.left_silder), secondPxRate);
        }

        customVideoView.startPlay();
        customVideoView.imageHide();

        // Checks continuously until isStopPlay is set. When the right edge is reached, it sets the
        // flag and posts message 3 so that the pause happens on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopPlay) {
                    if (customVideoView != null &&
                            customVideoView.isPlaying() &&
                            customVideoView.getCurrentPosition()* 1000L >= dstTime) {
                        isStopPlay = true;
                        videoHandler.sendMessage(HandlerUtil.createMessage(3));
                    }
                }
            }
        }).start();
    }

    private boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Creates the output folder and an empty file at savePath. An IOException is only logged, and
     * transcode is still called afterwards.
     */
    private void createFile() {
        try {
             fileUtility.createDir(newPathString);
             File file = new File(savePath);
             file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a slider edge as an x position in pixels: the left slider's leftMargin, or the strip
     * width minus the right slider's rightMargin. With a 600 px strip and rightMargin 200, the
     * right edge is 400. Any other id gives 0.
     */
    public int getLeftMargin(int id) {
        int width = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(id).getLayoutParams();
        switch (id) {
            case R.id.left_silder:
                width = layoutParams.leftMargin;
                break;
            case R.id.right_silder:
                width = videoLinearLayoutWidth - layoutParams.rightMargin;
                break;
        }
        return width;
    }

    /**
     * Shades take the value as their width. Sliders take it as a margin and also store it in
     * leftSilder or rightSilder for the saved state.
     */
    public void updateView(int id, int value) {
        View view = findViewById(id);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        switch (id) {
            case R.id.left_shade:
                params.width = value;
                view.setLayoutParams(params);
                break;
            case R.id.right_shade:
                params.width = value;
                view.setLayoutParams(params);
                break;
            case R.id.left_silder:
                params.leftMargin = value;
                leftSilder = value;
                view.setLayoutParams(params);
                break;
            case R.id.right_silder:
                params.rightMargin = value;
                rightSilder = value;
                view.setLayoutParams(params);
                break;
        }
    }

    /**
     * secondPxRate is rounded to whole milliseconds per pixel, so labels can differ from the times
     * sent to the service. At 2.6 ms/px, 100 px shows 300 ms, while the service gets 260 ms. A
     * negative length shows as 0.
     */
    public void setStartTime() {
        long start_time = (getLeftMargin(R.id.left_silder) * Math.round(secondPxRate));
        long end_time  = (getLeftMargin(R.id.right_silder) * Math.round(secondPxRate));

        statrTimeTv.setText(VideoTimeUtils.duration(start_time));
        if ((end_time - start_time) >= 0) {
            passTimeTv.setText(VideoTimeUtils.duration(end_time - start_time));
        } else {
            passTimeTv.setText(VideoTimeUtils.duration(0));
        }
    }

    /**
     * Same calculation as setStartTime, but only the length label is updated.
     */
    public void setPassTime() {
        long start_time = (getLeftMargin(R.id.left_silder) * Math.round(secondPxRate));
        long end_time   = (getLeftMargin(R.id.right_silder) * Math.round(secondPxRate));
        if ((end_time - start_time) >= 0) {
            passTimeTv.setText(VideoTimeUtils.duration(end_time - start_time));
        } else {
            passTimeTv.setText(VideoTimeUtils.duration(0));
        }
    }

    // Forwards touches on a shaded area to the slider on the same side
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            CustomSilder viewSilder;
            if (view.getId() == R.id.left_shade) {
                viewSilder = leftSilderView;
            } else if (view.getId() == R.id.right_shade) {
                viewSilder = rightSilderView;
            } else {
                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    viewSilder.onTouchEvent(motionEvent);
                    break;
                case MotionEvent.ACTION_DOWN:
                    viewSilder.onTouchEvent(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    viewSilder.onTouchEvent(motionEvent);
                    break;
            }
            return true;
        }
    };

    /**
     * Runs on the UI thread. Message 1 carries a thumbnail, 2 carries the pixel position of a
     * moved slider, and 3 marks the end of the previewed range.
     */
    private class VideoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null && msg.obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap)msg.obj;
                        videoLinearLayout.setChildItem(bitmap);
                        // Only the first thumbnail seeks the preview to the start. It is also
                        // saved as the track icon, at JPEG quality 50, and only when no icon
                        // exists yet.
                        if(videoLinearLayout.getChildCount() == 1) {
                            sendVideo(TCommUtil.dip2px(VideoCutActivity.this, 0));
                            if(bitmap != null && mp3IconPath.equals("")) {
                                File file = new File(iconSavePath);
                                if(!file.exists()) {
                                    file.mkdir();
                                }

                                mp3IconPath = iconSavePath + "/mp3converter_icon_" + System.nanoTime() + ".jpg";
                                File iconFile = new File(mp3IconPath);
                                try {
                                    iconFile.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(iconFile);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                    mp3IconPath = "";
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    browseCutContent(msg.arg1);
                    break;
                case 3:
                    if(customVideoView != null) {
                        customVideoView.pausePlay();
                        customVideoView.imageShown();
                    }
                    break;
            }
        }
    }

    /**
     * Created on the UI thread in initScreenAttribute, so initHideView runs there even when the
     * error comes from the frame thread.
     */
    private class VideoErrorHandler extends Handler {
        public VideoErrorHandler() {
            super();
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case VIDOE_ERROR_CODE:
                    initHideView();
                    break;
            }
        }
    }

    /**
     * Reads progress, failure, finish and stop flags from the service broadcast. A stop closes the
     * dialog and stops the service. A finish shows a failure or background toast, or opens the
     * list, and clears isBackgroundCrop so a new save is allowed. Anything else updates the
     * dialog, or hides it once the job runs in the background.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress = intent.getIntExtra("progress", 0);
            isFailed = intent.getBooleanExtra("isFailed", false);
            isFinished = intent.getBooleanExtra("isFinishedJob", false);
            boolean isBackStop = intent.getBooleanExtra("isStopJob", false);

            if(isBackStop) {
                cancelDialog();
                if( ffmpegService != null ) {
                    stopService(ffmpegService);
                }
            }else if(isFinished) {
                convertermp3Application.getInstance().isFfmpegJobEnd = false;
                cancelDialog();
                if(isFailed) {
                    Toast.makeText(VideoCutActivity.this, R.string.not_find_audio, Toast.LENGTH_LONG).show();
                }else if(isBackgroundCrop) {
                    Toast.makeText(VideoCutActivity.this, R.string.conver_msg, Toast.LENGTH_LONG).show();
                }else{
                     startVideoEditProduceActivity();
                }
                isBackgroundCrop = false;
            }else{
                isBackgroundCrop = intent.getBooleanExtra("isBgCrop", false);
                if(!isBackgroundCrop) {
                    setDialogProgress(progress);
                }else{
                   cancelDialog();
                }
            }
        }
    }

    /**
     * Tells the service, by broadcast, that the dialog was dismissed, including whether it moved
     * to the background. Nothing is sent before a job is started. cancelDialog dismisses through
     * cancel(), so this listener fires there too.
     */
    public class DialogOnKeyListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(ffmpegService != null) {
                Intent intent = new Intent();
                intent.putExtra("isBgCrop", isBackgroundCrop);
                intent.setAction("videocutActivity_jobservice");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Takes the new ad view, detaches the previous one from its parent, reloads the new one, and
     * puts it into the progress dialog if one is open.
     */
    public void applyAdView(FotoMode3Wall adView) {
        if (adView != null) {
            if (curFbView != null) {
                if (curFbView.getParent() != null) {
                    ((ViewGroup) curFbView.getParent()).removeView(curFbView);
                    curFbView = null;
                }
            }
            adView.reloadView(this, 1);
            this.curFbView = adView;
            registAdView();
        }
    }

    public void registAdView() {
        // Does nothing unless a progress dialog with an ad container exists and nativeWall is set.
        if (mProcessDialog != null && mProcessDialog.getAdContainer() != null && nativeWall != null ) {
            removeFbView();

            if (curFbView != null) {
                mProcessDialog.setAdToContainer(curFbView);
                curFbView.registerImpression(this, mProcessDialog.getAdContainer());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the action that asked for permission, or explains the denial with a toast.
        if (requestCode == PERMISSION_REQUEST_WRITE) {
             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                checkFileIsExist();
            }else{
                 Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == PERMISSION_REQUEST_SELECT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                selectSavePath();
            }else{
                Toast.makeText(this, R.string.notfind_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void requestWritePermission(final int codel) {
         // If the system says to explain the request first, a custom dialog does that before
         // asking. Otherwise the system prompt opens directly.
         boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(shouldShowRationale) {
            permissionDialog(codel);
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, codel);
        }
    }

    private void permissionDialog(final int codel) {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.permission_dialog);
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The negative slot holds the OK button that asks for permission, and the positive slot
        // holds cancel, which only closes.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ActivityCompat.requestPermissions(VideoCutActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, codel);
            }
        });

        builder.setPositiveButton(com.mitetra.fotophotoselector.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CustomStyleDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private CaptureVideoDialog mProcessDialog;

    /**
     * Built lazily and kept until cancelDialog clears it. The dialog reads allowBgCrop only at
     * construction, so each new save gets a fresh dialog with the current value.
     */
    private CaptureVideoDialog getProgressDialog() {
        if (mProcessDialog == null) {
            mProcessDialog = new CaptureVideoDialog(this, R.style.CaptureVideoDialog, allowBgCrop);
            mProcessDialog.setViewListener(mViewListener);
            mProcessDialog.setCancelable(true);
            mProcessDialog.setOnCancelListener(new DialogOnKeyListener());
        }
        return mProcessDialog;
    }

    /**
     * Shows the dialog if it is hidden. A value of 0 leaves the numbers alone. 42 sets the bar and
     * the text "42%".
     */
    private void setDialogProgress(int progressValue) {
        final CaptureVideoDialog progressDialog = getProgressDialog();
        if (progressDialog == null) {
            Log.e(TAG, "Progress dialog is null");
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            if (progressValue != 0) {
                progressDialog.setProgressNotInUiThread(progressValue);
                progressDialog.setProgressNum(progressValue + "%");
            }
        }
    }

    /**
     * Sizes the square progress view at three fifths of the screen width. With an ad, the free
     * height is the screen height minus the ad container minus 50 dp, and the view is centered in
     * it. For example, 1920 − 900 − 150 = 870 and a 648 px square leaves an offset of 111. Without
     * an ad, the offset is (1920 − 648) / 2 − 150 = 486.
     */
    private CaptureVideoDialog.ViewChangeStateListener mViewListener = new CaptureVideoDialog.ViewChangeStateListener() {
        @Override
        public void onViewChangeListener() {
            if(mProcessDialog != null && mProcessDialog.getAdContainer() != null
                    && curFbView != null && nativeWall != null){
                int width = TCommUtil.screenWidth(VideoCutActivity.this)*3/5;
                int height = width;
                int progressTotalHeight = TCommUtil.screenHeight(VideoCutActivity.this);
                int adContainerHeight = mProcessDialog.getAdContainer().getHeight();
                int spacingHeight = TCommUtil.dip2px(VideoCutActivity.this, 50);
                int surplusHeight = progressTotalHeight - adContainerHeight - spacingHeight;
                if(surplusHeight - height > 0){
                    int surplus = (surplusHeight - height)/2;
                    mProcessDialog.setProgressParams(width, height, surplus);
                }else{
                    // shrink the progress view until it fits above the ad
                    while (true) {
                        width = width - TCommUtil.dip2px(VideoCutActivity.this, 5);
                        height = width;
                        if (surplusHeight - height > 0) {
                            int surplus = (surplusHeight - height) / 2;
                            mProcessDialog.setProgressParams(width, height, surplus);
                            break;
                        }
                    }
                }
            }else if( mProcessDialog != null){
                int width = TCommUtil.screenWidth(VideoCutActivity.this)*3/5;
                int height = width;
                int progressTotalHeight = TCommUtil.screenHeight(VideoCutActivity.this);
                int surplus = ((progressTotalHeight - height)/2) - TCommUtil.dip2px(VideoCutActivity.this, 50);
                mProcessDialog.setProgressParams(width, height, surplus);
            }
        }

        @Override
        public void onBackgroundCrop() {
            isBackgroundCrop = true;
            cancelDialog();
            Toast.makeText(VideoCutActivity.this, R.string.find_crop_ing, Toast.LENGTH_LONG).show();
        }
    };

    public void cancelDialog() {
        if (mProcessDialog != null) {
            // Clearing the field makes the next save build a new dialog.
            mProcessDialog.cancel();
            mProcessDialog = null;
        }
        removeFbView();
    }

    /**
     * Detaches the ad view from its container but keeps the reference, so applyAdView and
     * registAdView can reuse it.
     */
    private void removeFbView() {
        if (curFbView != null) {
            if (curFbView.getParent() != null) {
                ((ViewGroup) curFbView.getParent()).removeView(curFbView);
            }
        }
    }
}
