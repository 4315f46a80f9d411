/*
 * Deletes stored guide events that ended before the start of the day fourteen days ago in device
 * time, inside one database transaction.
 */
package ee.fenrenix.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class CleanEPGTask extends Task {

    private static final String TAG = "Elisa Elamus";

    @Override
    public void execute() {
        removeOldEvents();
    }

    void removeOldEvents() {
        Log.i(TAG, "Removing old events");
        // Starting from the negated clock and adding it back later leaves the elapsed milliseconds
        // in t.
        long t = -System.currentTimeMillis();
        Date oldestEventToPreserve = DateUtil.addDays(DateUtil.beginningOfTodayInDeviceTimeZone(), -14);
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            // The cutoff is compared as epoch milliseconds. On an exception the transaction is
            // never marked successful, so endTransaction() rolls it back, and the error is
            // reported and logged.
            writableDatabase.execSQL("DELETE FROM event WHERE endTime<" + oldestEventToPreserve.getTime() + ";");
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.w(TAG, "Failed to delete old events", e);
        } finally {
            writableDatabase.endTransaction();
        }
        t += System.currentTimeMillis();
        Log.i(TAG, "Removed old events in " + t + " ms");
    }

    SQLiteDatabase getWritableDatabase() {
        return application.dbOpenHelper.getWritableDatabase();
    }
}
