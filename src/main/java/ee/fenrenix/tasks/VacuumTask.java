/*
 * Compacts the app's SQLite database with VACUUM and logs the elapsed time. A failure is logged
 * and sent to Crashlytics instead of being thrown.
 */
package ee.fenrenix.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class VacuumTask extends Task {
    @Override
    public void execute() {
        vacuum();
    }

    void vacuum() {
        Log.i("Elisa Elamus", "Removing old events");
        // Starting from minus the current time, adding the end time gives elapsed ms: -1000 + 1250
        // = 250.
        long start = -System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("VACUUM;");
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.w("Elisa Elamus", "Failed to vacuum", e);
        }
        Log.i("Elisa Elamus", "Vacuum done in " + (start + System.currentTimeMillis()) + " ms");
    }

    SQLiteDatabase getWritableDatabase() {
        return application.dbOpenHelper.getWritableDatabase();
    }
}
