/*
 * Owns a dedicated named HandlerThread and posts or removes Runnables on its looper. close quits
 * that looper, after which Handler posts return false, so close should come last.
 */
package ee.fenrenix.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerHelper {
    private final Handler handler;

    public HandlerHelper(String name) {
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void close() {
        handler.getLooper().quit();
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayInMillis) {
        return handler.postDelayed(runnable, delayInMillis);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
