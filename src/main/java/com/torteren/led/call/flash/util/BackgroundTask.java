/*
 * Wraps AsyncTask so that subclasses only supply runInBackground plus the optional onStart and
 * onResult hooks. Each execute call builds a new AsyncTask on the shared thread pool, so several
 * tasks can run at once. onStart and onResult run on the main thread around the background work.
 */
package com.torteren.led.call.flash.util;

import android.os.AsyncTask;

public abstract class BackgroundTask<T> {

    protected abstract T runInBackground(String... args);

    protected void onStart() {

    }

    protected void onResult(T result) {

    }

    public void execute(String... args) {
        new AsyncTask<String, Void, T>() {

            @Override
            protected T doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(T result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                onStart();
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
