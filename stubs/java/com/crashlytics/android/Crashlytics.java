// Stand-in for the Crashlytics crash-reporting kit, not served here: writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
