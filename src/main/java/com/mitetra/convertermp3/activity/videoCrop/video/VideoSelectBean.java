package com.mitetra.convertermp3.activity.videoCrop.video;

/**
 * One video as listed by VideoProvider or read from a picked file: its MediaStore fields, the
 * duration in milliseconds, the size in bytes and the path of its thumbnail file.
 */
public class VideoSelectBean {
    private int id;
    private String videoTitle;
    private String videoAlbum;
    private String videoArtist;
    private String videoDisplayName;
    private String videoMimeType;
    private String videoPath;
    private long videoDuration;
    private long videoSize;
    private String iconPath;

    public VideoSelectBean() {
    }

    public VideoSelectBean(int id, String title, String album, String artist, String displayName,
                           String mimeType, String path, long duration, long size, String iconPath) {
        this.id = id;
        this.videoTitle = title;
        this.videoAlbum = album;
        this.videoArtist = artist;
        this.videoDisplayName = displayName;
        this.videoMimeType = mimeType;
        this.videoPath = path;
        this.videoDuration = duration;
        this.videoSize = size;
        this.iconPath = iconPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoMimeType() {
        return videoMimeType;
    }

    public void setVideoMimeType(String videoMimeType) {
        this.videoMimeType = videoMimeType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * In milliseconds.
     */
    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * In bytes; 0 when unknown.
     */
    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Where the thumbnail is kept, or null when the bean has none.
     */
    public String getIconPath() {
        return iconPath;
    }
}
