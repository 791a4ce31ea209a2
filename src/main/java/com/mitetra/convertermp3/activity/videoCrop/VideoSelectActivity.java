/*
 * Lists the device's videos and opens the chosen one in VideoCutActivity for editing. onCreate
 * builds the views, then starts a worker thread in which VideoProvider queries the media store.
 * The provider hands its list back through its Handler to initListCall, which fills the adapter or
 * shows an empty-state image. A video can also be picked with the system document picker; that
 * result is turned into a VideoSelectBean by reading the file's metadata with
 * MediaMetadataRetriever. Both routes end in onListItemClick.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import a.a.AdConfig;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.mitetra.comlib.TCommUtil;
import com.mitetra.convertermp3.activity.FullscreenActivity;
import com.mitetra.convertermp3.activity.videoCrop.provider.AbstractMediaProvider;
import com.mitetra.convertermp3.activity.videoCrop.provider.VideoProvider;
import com.mitetra.convertermp3.activity.videoCrop.video.CacheBitmapManager;
import com.mitetra.convertermp3.activity.videoCrop.video.VideoSelectAdapter;
import com.mitetra.convertermp3.activity.videoCrop.video.VideoSelectBean;
import com.mitetra.convertermp3.application.Constants;
import com.mitetra.convertermp3.ui.SAutoBgButton;
import com.mitetra.photoselector.utility.fileUtility;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends FullscreenActivity implements
        View.OnClickListener, AbstractMediaProvider.InitListDataListener {


    private SAutoBgButton btnBack;
    private ListView listView;
    private VideoSelectAdapter videoSelectAdapter;

    /**
     * Created in initView and filled off the UI thread by initVideos.
     */
    private AbstractMediaProvider videoProvider;
    private ImageView hintImg;
    /**
     * Collects every non-empty list the provider delivers; the adapter is given this same list
     * object.
     */
    private List<VideoSelectBean> videos;
    private ImageView selectFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar on top of what FullscreenActivity sets up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_select);
        AdConfig.loadAndShowAds("video_select_activity", this);
        // initView must run before initVideos because it creates videoProvider and registers this
        // activity as its listener. The provider's Handler is created there on the main thread, so
        // results come back on that thread.
        initView();
        initVideos();
        // VideoProvider builds thumbnail paths under this directory, so it is created when
        // missing.
        initThumFileDir();
    }

    public void initView() {
        selectFile = (ImageView) findViewById(R.id.select_file);
        selectFile.setOnClickListener(this);

        btnBack = (SAutoBgButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is checked against the adapter's current list, so a click is
                // ignored when that list is null or too short.
                List<VideoSelectBean> videos = videoSelectAdapter.getListData();
                if (videos != null && position >= 0 && position < videos.size()) {
                    VideoSelectBean video = videos.get(position);
                    onListItemClick(video);
                }
            }
        });
        videoSelectAdapter = new VideoSelectAdapter(this);
        listView.setAdapter(videoSelectAdapter);

        hintImg = (ImageView) findViewById(R.id.hint_img);
        // Stays hidden until a delivery reports zero videos.
        hintImg.setVisibility(View.GONE);

        videos = new ArrayList<VideoSelectBean>();
        videoProvider = new VideoProvider(this);
        videoProvider.setListener(this);
    }

    /**
     * 加载手机里所有的视频
     */
    public void initVideos() {
        // The media store query runs on a worker thread. getList's return value is dropped; the
        // list arrives through sendMediaList and initListCall.
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoProvider.getList();
            }
        }).start();
    }

    public void onListItemClick(VideoSelectBean video) {
        if (video != null) {
            // Falls back to video/mp4 when the bean has no MIME type, for example a picked file
            // whose metadata lacks one.
            String type = "video/mp4";
            if (null != video.getVideoMimeType()) {
                type = video.getVideoMimeType();
            }
            // The bean's fields go to the cut screen as extras under fixed keys; video_type is
            // always Edit from this screen.
            Intent intent = new Intent(this, VideoCutActivity.class);
            intent.putExtra("video_title", video.getVideoTitle());
            intent.putExtra("video_path", video.getVideoPath());
            intent.putExtra("video_time", video.getVideoDuration());
            intent.putExtra("video_mimeType", type);
            intent.putExtra("video_size", video.getVideoSize());

            intent.putExtra("video_type", "Edit");
            startActivity(intent);
            // 打开切换动画
            overridePendingTransition(R.anim.push_left_in, R.anim.hold);

            try {
                // After the cut screen starts, a broadcast with action ACTIVITY_CONVERTER_SERVICE
                // and isPause set to true is sent; any failure is only logged.
                Intent mIntent = new Intent();
                mIntent.putExtra("isPause", true);
                mIntent.setAction("ACTIVITY_CONVERTER_SERVICE");
                sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.select_file:
                selectVideoFile();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除缓存cache的图片
        CacheBitmapManager.getInstance().onDistory();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.hold, R.anim.push_right_out);
        super.onBackPressed();
    }

    @Override
    public void initListCall(List<?> list) {
        // Results are appended rather than replacing earlier ones, so a second delivery adds to
        // the first. Null or empty lists leave the adapter untouched.
        if (list != null && list.size() > 0) {
            videos.addAll((List<VideoSelectBean>) list);
            videoSelectAdapter.setItems(videos);
        }
        // The hint follows only the size of this delivery: 0 shows the image and anything else
        // hides it. A null list leaves it as it was.
        if (null != list) {
            hintHideShow(list.size());
        }
    }

    private void selectVideoFile() {
        Intent intent;
        // ACTION_OPEN_DOCUMENT is used from API 19 (KitKat) on, ACTION_GET_CONTENT on older
        // systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // Request code 6 is the one onActivityResult matches.
            startActivityForResult(
                    Intent.createChooser(intent, "Select a video file"), 6);
        } catch (ActivityNotFoundException ex) {
            // Reached when no app can handle the chooser intent.
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6:
                // A cancelled pick does nothing. If the path can't be resolved or its metadata
                // read, the exception is logged and no screen opens.
                if (RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    try {
                        // The content URI is turned into a file path because getMode passes a path
                        // to setDataSource.
                        String path = fileUtility.getFilePath(this, uri);
                        VideoSelectBean videoMode = getMode(path);
                        if (null != videoMode) {
                            onListItemClick(videoMode);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
        // super runs for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a bean from the file's own metadata. Returns null when the retriever can't open the
     * path or the duration can't be parsed.
     */
    private VideoSelectBean getMode(String path) {
        VideoSelectBean videoSelectBean = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            // An unreadable or invalid path throws here; the catches below release the retriever
            // and return null.
            media.setDataSource(path);
            if (null == media) {
                return null;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            VideoCutActivity.releaseRetriever(media);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            VideoCutActivity.releaseRetriever(media);
            return null;
        }

        try {
            String title = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // displayName is read from the same TITLE key as title.
            String displayName = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String album = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String mimeType = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // Long.valueOf throws on a missing or non-numeric duration; the catch below logs it
            // and the bean stays null.
            long duration = Long
                    .valueOf(media
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The id is the current time in milliseconds cast to int, so only the low 32 bits are
            // kept. Size is 0 and the thumbnail path is null because neither comes from the media
            // store here.
            videoSelectBean = new VideoSelectBean((int) System.currentTimeMillis(), title, album, artist, displayName, mimeType, path, duration, 0L, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retriever is released whether or not the metadata was read.
        VideoCutActivity.releaseRetriever(media);
        return videoSelectBean;
    }

    private void initThumFileDir() {
        File dirFile = new File(Constants.VIDEO_THUM_DIR);
        if (!dirFile.exists()) {
            // mkdirs also creates missing parent directories; its result isn't checked.
            dirFile.mkdirs();
        }
    }

    private void hintHideShow(int size) {
        if (0 == size) {
            // All three language branches set the same drawable.
            if (TCommUtil.WTIsSimpleChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            } else {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            }
            hintImg.setVisibility(View.VISIBLE);
        } else {
            hintImg.setVisibility(View.GONE);
        }
    }
}
