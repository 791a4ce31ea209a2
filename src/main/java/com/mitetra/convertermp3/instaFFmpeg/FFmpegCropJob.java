/*
 * Builds an ffmpeg command line that cuts a time range out of a media file and keeps only its
 * audio, then runs it through TransCodingProcessRunnable on the calling thread. The constructors
 * store the paths, the range bounds and, in the long form, the bitrate; doCropJob or
 * doCropAudopJob then builds the argument list and blocks until ffmpeg exits. The range length,
 * reduced to whole seconds, becomes the runnable's total for progress, and the listener receives
 * progress and the end of the job. While doCropJob is running, another thread can end it with
 * stopRunnable.
 */
package com.mitetra.convertermp3.instaFFmpeg;

import android.util.Log;

import com.mitetra.convertermp3.activity.videoCrop.VideoTimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Running FFMpeg background tasks
 */
public class FFmpegCropJob {
    private static final String TAG = "FFmpegCropJob";

    private String inputTypes;
    private String mFfmpegPath;

    private String mVideoPath;

    private String mOutputPath;

    private long mVideoLeft;
    private long mVideoRight;
    private long mVideoWidth;
    private long mVideoHeight;
    /**
     * Bitrate passed to ffmpeg's -b:a when the output is re-encoded rather than copied.
     */
    private String kbsString;


    /**
     * Null until cropMusic runs; it holds the job that stopRunnable signals.
     */
    private TransCodingProcessRunnable runnable = null;
    private TransCodingProcessRunnable.FFmpegProgressListener mProgressListener;

    /**
     * @param ffmpegPath    ffmpeg可执行路径
     * @param videoPath     输入视频
     * @param outPutPath    输出路径
     * @param left          start of the cut
     * @param right         end of the cut
     */
    public FFmpegCropJob(String ffmpegPath, String videoPath, String outPutPath, long left, long right, int videoWidth, int videoHeight, String kbsString, String inputTypes, TransCodingProcessRunnable.FFmpegProgressListener listener) {
        mFfmpegPath = ffmpegPath;
        mVideoPath = videoPath;
        mOutputPath = outPutPath;
        mVideoLeft = left;
        mVideoRight = right;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mProgressListener = listener;
        this.kbsString = kbsString;
        this.inputTypes = inputTypes;
    }

    /**
     * @param ffmpegPath 　ffmpeg可执行路径
     * @param videoPath　　输入视频
     * @param outPutPath　　输出路径
     */
    public FFmpegCropJob(String ffmpegPath, String videoPath, String outPutPath, long left, long right, TransCodingProcessRunnable.FFmpegProgressListener listener) {
        // This constructor leaves kbsString null, so doCropJob needs an output path ending in m4a
        // or ogg or a null enters the argument list; doCropAudopJob never reads it.
        mFfmpegPath = ffmpegPath;
        mVideoPath = videoPath;
        mOutputPath = outPutPath;
        mVideoLeft = left;
        mVideoRight = right;
        mProgressListener = listener;
    }

    /**
     * And start doing the job
     */
    public void doCropJob() {

         // Runs on the caller's thread and returns only after ffmpeg's error stream has ended and
         // the listener's end callback has fired.
         cropMusic().run();
    }

    public void stopRunnable() {
        // Only cropMusic stores its runnable here, so this reaches a doCropJob run but not a
        // doCropAudopJob one, and before either it does nothing.
        if (runnable != null) {
            runnable.setStop();
        }
    }


    /**
     * Left and right are in microseconds, and ffmpeg gets whole seconds. For example, 1,500,000 to
     * 4,700,000 µs gives a start of 1 s and a length of 3 s.
     */
    private TransCodingProcessRunnable cropMusic() {
        TransCodingProcessRunnable transCodingProcessRunnable;
        String startTime = VideoTimeUtils.duration(mVideoLeft / 1000);
        // The progress total below is period / 1000 in long division, so a period of 3,200 gives 3
        // and the total is always rounded down.
        long period = (mVideoRight - mVideoLeft) / 1000;
        String periodTime = VideoTimeUtils.duration(period);
        List<String> cropVideo = new ArrayList<>();
        // The last three characters of the output path choose the codec: "m4a" or "ogg" copies the
        // audio stream and anything else re-encodes at kbsString. The match is case-sensitive, and
        // a path shorter than three characters throws here.
        String last3 = mOutputPath.substring(mOutputPath.length() - 3, mOutputPath.length());
        cropVideo.add(mFfmpegPath);
        cropVideo.add("-i");
        cropVideo.add(mVideoPath);
        // Because -ss and -t follow -i, ffmpeg applies them to the output, decoding from the start
        // of the file and discarding audio until the cut start.
        cropVideo.add("-ss");
        cropVideo.add(startTime);
        cropVideo.add("-t");
        cropVideo.add(periodTime);
        // -vn drops any video stream, so the output holds audio only.
        cropVideo.add("-vn");
        if (last3.equals("m4a") || last3.equals("ogg")) {
            addCopyCommand(cropVideo);
        } else {
            cropVideo.add("-b:a");
            cropVideo.add( kbsString );
        }
        cropVideo.add(mOutputPath);

        Log.e(TAG, "ffmpeg" + cropVideo.toString());

        ProcessBuilder pb = new ProcessBuilder(cropVideo);

        transCodingProcessRunnable = new TransCodingProcessRunnable(pb, period / 1000, mProgressListener);


        runnable = transCodingProcessRunnable;

        return runnable;
    }


    private void addCopyCommand(List<String> cropVideo)
    {
        cropVideo.add("-c:a");
        cropVideo.add("copy");
    }

    /**
     * And start doing the job
     */
    public void doCropAudopJob() {
        // Unlike doCropJob, this always copies the audio stream, and its runnable is never stored,
        // so stopRunnable cannot end it.
        cropAudio().run();
    }

    private TransCodingProcessRunnable cropAudio() {
        String startTime = VideoTimeUtils.duration(mVideoLeft / 1000);
        long period = (mVideoRight - mVideoLeft) / 1000;
        String periodTime = VideoTimeUtils.duration(period);
        List<String> cropVideo = new ArrayList<>();
        cropVideo.add(mFfmpegPath);
        cropVideo.add("-i");
        cropVideo.add(mVideoPath);
        cropVideo.add("-ss");
        cropVideo.add(startTime);
        cropVideo.add("-t");
        cropVideo.add(periodTime);
        cropVideo.add("-vn");
        cropVideo.add("-c:a");
        cropVideo.add("copy");
        cropVideo.add(mOutputPath);

        Log.e(TAG, "ffmpeg" + cropVideo.toString());

        ProcessBuilder pb = new ProcessBuilder(cropVideo);
        return new TransCodingProcessRunnable(pb, period / 1000, mProgressListener);
    }


    /**
     * Ffmpeg background client listener
     */
    private class FFmpegCropJobListener implements ProcessRunnable.ProcessListener {


        @Override
        public void stdOut(InputStream stdOut) {
            // Reads the stream until it closes before logging, so the callback blocks for as long
            // as the process keeps that stream open.
            String text = parseFromInputStream(stdOut);
            Log.e(TAG, "stdOut" + text);
        }

        @Override
        public void stdErr(InputStream stdErr) {
            String text = parseFromInputStream(stdErr);
            Log.e(TAG, "err" + text);
        }


        @Override
        public void onExit(int exitCode) {
            Log.e(TAG, "exitCode: " + exitCode);

        }

    }


    /**
     * Joins lines with no separator, so "a\nb" yields "ab"; after a read error it returns the text
     * read so far, and the stream is closed either way.
     */
    private String parseFromInputStream(InputStream in) {
        String line;
        StringBuilder out = new StringBuilder();
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(in));

            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toString();
    }


}
