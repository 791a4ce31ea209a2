package com.mitetra.convertermp3.instaFFmpeg;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a process and hands its output streams and exit code to a listener.
 */
public class ProcessRunnable implements Runnable {
    private static final String TAG = "FfmpegJob";
    private ProcessBuilder mProcess;
    private ProcessListener mListener;

    public ProcessRunnable(ProcessBuilder process, ProcessListener listener) {
        this.mProcess = process;
        this.mListener = listener;
    }

    /**
     * Starts the process on the calling thread and returns when it has exited. stdOut is given
     * the output stream on a thread of its own while stdErr reads the error stream here, so
     * neither pipe can fill up and stall the process; onExit follows both. If the process can't
     * start, or the wait is interrupted, this is only logged and onExit is not called.
     */
    @Override
    public void run() {
        try {
            final Process proc = mProcess.start();
            Thread outThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mListener.stdOut(proc.getInputStream());
                }
            });
            outThread.start();
            mListener.stdErr(proc.getErrorStream());

            int exitCode = proc.waitFor();
            outThread.join();
            mListener.onExit(exitCode);
        } catch (IOException e) {
            Log.e(TAG, "IOException starting process", e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Process interrupted!", e);
        }
    }

    /**
     * Receives the process's streams, each to be read to its end, and then its exit code.
     */
    public interface ProcessListener {
        void stdOut(InputStream stdOut);

        void stdErr(InputStream stdErr);

        void onExit(int exitCode);
    }
}
