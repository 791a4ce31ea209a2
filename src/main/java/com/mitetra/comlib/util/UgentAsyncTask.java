package com.mitetra.comlib.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask for urgent work: execute runs it at once on a pool of its own instead of queuing
 * it behind the app's other AsyncTasks. onPreExecute and onPostExecute run on the UI thread.
 */
public abstract class UgentAsyncTask<Params, Progress, Result> {
    private static final Executor URGENT_EXECUTOR = Executors.newCachedThreadPool();

    private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            UgentAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return UgentAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            UgentAsyncTask.this.onPostExecute(result);
        }
    };

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        mTask.executeOnExecutor(URGENT_EXECUTOR, params);
    }

    /** A cancelled task never calls onPostExecute. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }
}
