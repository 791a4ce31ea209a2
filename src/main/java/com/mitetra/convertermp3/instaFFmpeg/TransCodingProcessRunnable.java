/*
 * Starts a prepared ffmpeg process, reads its error stream line by line, turns each time= stamp
 * into a fraction of a known total length and reports that fraction to a listener. run blocks the
 * calling thread until the stream ends and the process has been waited for. The listener's end
 * callback fires from the finally block, including when the process cannot start. setStop may be
 * called from another thread; the volatile flag is polled between lines.
 */
package com.mitetra.convertermp3.instaFFmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 裁剪video的Runnable
 */
public class TransCodingProcessRunnable implements Runnable {
    private static final String TAG = "FfmpegJob";
    private ProcessBuilder mProcess;
    private FFmpegProgressListener mListener;
    /**
     * Denominator for progress; with a total of 0, any positive time gives infinity, which the
     * clamp reports as 1.0.
     */
    private double mTotalSecs;
    /**
     * Volatile so that a setStop call from another thread is seen by the reading loop in run.
     */
    private volatile boolean isStop = false;

    public TransCodingProcessRunnable(ProcessBuilder mProcess, double totalSecs, FFmpegProgressListener progressListener) {

        this.mProcess = mProcess;
        this.mTotalSecs = totalSecs;
        this.mListener = progressListener;
    }

    @Override
    public void run() {
        try {

            // If the start fails with an IOException, no progress is reported, but doffmpegJobEnd
            // still fires.
            Process proc = mProcess.start();
            System.out.println("进入run方法");
            doUpdateProgressExt(proc);

            // When the thread is already interrupted, run returns without waiting for ffmpeg to
            // exit.
            if (!Thread.currentThread().isInterrupted()) {
                proc.waitFor();
            }

        } catch (IOException e) {
            Log.e(TAG, "IOException starting process", e);
            e.printStackTrace();
        } catch (InterruptedException e) {
            Log.e(TAG, "Process interrupted!", e);
        } finally {
            // Reported once ffmpeg has exited, also when it was stopped or could not start.
            if (mListener != null) {
                mListener.doffmpegJobEnd();
            }
        }

    }


    private void doUpdateProgressExt(Process proc) {
        // ffmpeg writes its progress lines to stderr, so this stream alone drives the updates.
        Scanner sc = new Scanner(proc.getErrorStream());

        // Find the current time in ffmpeg's output

        while (sc.hasNextLine()) {
            // Stop is checked once per line, so it takes effect only when ffmpeg prints its next
            // line; ffmpeg is then ended. The flag is reset so a later run starts unstopped.
            if(isStop){
                proc.destroy();
                sc.close();
                isStop = false;
                break;
            }
            String duration = "";
            String line = sc.nextLine();
            Log.v(TAG, line);
            // The lookbehind leaves "time=" out of the match, so "size=512kB time=00:00:03.20
            // bitrate=..." yields "00:00:03.20".
            Pattern p = Pattern
                    .compile("(?<=time=)\\d+:\\d+:[\\d.]+");
            Matcher m = p.matcher(line);
            if (m.find()) {
                duration = m.group();

                String[] splitted = duration.split(":");

                // Example: time=00:01:05.50 gives 0*3600 + 1*60 + 5.5 = 65.5 s. A line whose time
                // is not hh:mm:ss (time=N/A) does not match.
                double progressSecs = (Integer.parseInt(splitted[0]) * 60 * 60) + (Integer.parseInt(splitted[1]) * 60) + (Double.parseDouble(splitted[2]));
                double progress = progressSecs / this.mTotalSecs;
                Log.e(TAG, "Current: " + progressSecs);
                Log.e(TAG, "Total: " + mTotalSecs);
                Log.e(TAG, "Progress: " + progress);
                //Update progress
                if (mListener != null) {

                    // Because the total is rounded down, elapsed time can pass it: 3.20 s over a
                    // total of 3.0 gives 1.067, which is reported as 1.0.
                    if (progress > 0.99D) {
                        progress = 1.00D;
                    }
                    mListener.doUpdateProgress(progress);
                }
                continue;
            }
        }


        // Closing the Scanner also closes the process's error stream.
        sc.close();
    }


    //手动停止此runnable;
    public void setStop() {
        isStop = true;
    }



    //读取流中的全部输出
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

    /**
     * 进度处理相关的
     */
    public interface FFmpegProgressListener {
        //更新进度条
        void doUpdateProgress(double progress);
        /**
         * Called once per run from its finally block, on the thread that ran it.
         */
        void doffmpegJobEnd();
    }

}
