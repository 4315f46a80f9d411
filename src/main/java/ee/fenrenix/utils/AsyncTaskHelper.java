/*
 * Runs a given Runnable off the UI thread by wrapping it in a new AsyncTask whose background step
 * calls it.
 */
package ee.fenrenix.utils;

import android.os.AsyncTask;

public class AsyncTaskHelper {
    public void runNewAsyncTask(final Runnable runnable) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.execute();
    }
}
