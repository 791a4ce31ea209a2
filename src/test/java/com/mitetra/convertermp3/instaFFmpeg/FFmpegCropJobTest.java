/*
 * Crops audio out of generated videos through FFmpegCropJob and reads each result back with
 * ffprobe, so each assertion compares the codec name, the duration rounded to a tenth of a second
 * and, for mp3 only, the stream bit rate. The crop helper builds a new job per output file in the
 * temporary folder and probes that file as soon as doCropJob returns.
 */
package com.mitetra.convertermp3.instaFFmpeg;

import static org.junit.Assert.assertEquals;

import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.testing.Ffmpeg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The command per output type, run with the app's ffmpeg: m4a and ogg copy the source's audio,
 * other types are encoded at the chosen bitrate; all hold the stretch from 2 s to 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class FFmpegCropJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void copiesM4aAndOggAndEncodesOtherTypesAtTheBitrate() throws Exception {
        File mp4 = Ffmpeg.video(new File(dir.getRoot(), "a.mp4"), 8);
        File webm = Ffmpeg.video(new File(dir.getRoot(), "a.webm"), 8);
        // Cutting from 2 s to 5 s leaves 3.0 s, and the m4a output keeps the mp4's aac stream as
        // it is.
        assertEquals("aac 3.0", crop(mp4, "out.m4a"));
        assertEquals("opus 3.0", crop(webm, "out.ogg"));
        // The "192k" passed to the job comes back from ffprobe as 192000 bits per second.
        assertEquals("mp3 3.0 192000", crop(webm, "out.mp3"));
    }

    private String crop(File video, String name) throws Exception {
        File out = new File(dir.getRoot(), name);
        // 2000000 and 5000000 are the start and end in microseconds, the 2 s to 5 s of the class
        // comment.
        new FFmpegCropJob(convertermp3Application.installFfmpeg(), video.getPath(), out.getPath(),
                2000000, 5000000, 0, 0, "192k", "", null).doCropJob();
        // Only the audio stream is probed, and nw=1:nk=1 drop the section wrapper and keys, so
        // ffprobe prints the codec on one line and, for mp3 only, the bit rate on the next.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=codec_name" + (name.endsWith("mp3") ? ",bit_rate" : ""),
                "-of", "default=nw=1:nk=1", out.getPath()).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(probe.getInputStream()));
        String codec = lines.readLine();
        String rate = lines.readLine();
        // A measured 3.02 s gives 30.2, rounded to 30, then 3.0; rate is null when ffprobe printed
        // only the codec line.
        return codec + " " + Math.round(Ffmpeg.duration(out) * 10) / 10.0 + (rate == null ? "" : " " + rate);
    }
}
