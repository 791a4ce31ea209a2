package com.mitetra.convertermp3.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the machine's ffmpeg and ffprobe for tests: makes small real media files and measures them. */
public class Ffmpeg {
    /** A video with a test picture and a sine tone, e.g. {@code video(new File(dir, "a.mp4"), 6)}. */
    public static File video(File out, int seconds) throws Exception {
        return run(out, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-shortest");
    }

    /** An audio file of a sine tone; the codec follows the file's extension. */
    public static File audio(File out, int seconds) throws Exception {
        return run(out, "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds));
    }

    private static File run(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + out);
        }
        return out;
    }

    /** The duration in seconds that ffprobe reads from a file. */
    public static double duration(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return Double.parseDouble(line.trim());
    }
}
