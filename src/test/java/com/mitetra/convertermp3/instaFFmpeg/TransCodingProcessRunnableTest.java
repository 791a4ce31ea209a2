/*
 * Runs TransCodingProcessRunnable on a shell command that writes a canned ffmpeg stderr, with a
 * listener that records each progress value and the end as text in one list, so the list shows
 * both the values and their order. A second run points at a program that cannot start.
 */
package com.mitetra.convertermp3.instaFFmpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The progress read from ffmpeg's stderr, and the end reported once the program is over. */
@RunWith(RobolectricTestRunner.class)
public class TransCodingProcessRunnableTest {
    private final List<String> heard = new ArrayList<String>();
    private final TransCodingProcessRunnable.FFmpegProgressListener listener =
            new TransCodingProcessRunnable.FFmpegProgressListener() {
                public void doUpdateProgress(double progress) {
                    heard.add(String.valueOf(progress));
                }

                public void doffmpegJobEnd() {
                    heard.add("end");
                }
            };

    @Test
    public void readsTheTimeLinesAsAShareOfTheLengthAndEndsOnce() {
        // The backslash escapes reach printf as written, which turns them into the newlines and
        // carriage returns ffmpeg uses. At 00:01:05.50, 65.5 s is half of the 131 s length, hence
        // 0.5; the N/A and negative times add no entry, and 130.99 s is reported as 1.0.
        String stderr = "Duration: 00:02:11.00, start: 0\\nsize=N/A time=N/A bitrate=N/A\\r"
                + "size=1kB time=-00:00:00.02 x\\rsize=9kB time=00:01:05.50 x\\rsize=20kB time=00:02:10.99 x\\n";
        new TransCodingProcessRunnable(new ProcessBuilder("sh", "-c", "printf '" + stderr + "' >&2"),
                131, listener).run();
        assertEquals("[0.5, 1.0, end]", heard.toString());

        heard.clear();
        // A process that fails to start still gives exactly one end and no progress.
        new TransCodingProcessRunnable(new ProcessBuilder("/no/such/ffmpeg"), 131, listener).run();
        assertEquals("[end]", heard.toString());
    }
}
