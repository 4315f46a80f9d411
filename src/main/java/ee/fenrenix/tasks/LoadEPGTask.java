/*
 * Reads stored programme events from the database one day at a time, in EPG_LOAD_DAY_ORDER, and
 * publishes them to the EPG provider. Each day covers start times from that day's midnight in the
 * device time zone up to the next midnight. The first publish happens after day 2, which is the
 * fourth entry (0, 1, -1, 2), so the nearest days appear first. The remaining days are published
 * together at the end.
 */
package ee.fenrenix.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class LoadEPGTask extends EPGTask {

    @Override
    public void execute() {
        loadAll();
    }

    private void loadAll() {
        long start = - System.currentTimeMillis();
        int events = 0;
        int channels = 0;

        try {
            final SQLiteDatabase readDb = application.dbOpenHelper.getReadableDatabase();
            for (Integer day : EPG_LOAD_DAY_ORDER) {
                Date startTime = DateUtil.addDays(DateUtil.beginningOfTodayInDeviceTimeZone(), day);
                Date endTime = DateUtil.addDays(startTime, 1);
                // ORDER BY channel_id returns each day's rows grouped by channel.
                Cursor cursor = readDb.rawQuery("SELECT id, title, startTime, endTime, channel_id FROM event WHERE startTime >= " + startTime.getTime() + " AND startTime < " + endTime.getTime() + " ORDER BY channel_id", null);
                while (cursor.moveToNext()) {
                    loadEvent(cursor);
                    ++events;
                }
                cursor.close();
                // Records the buffer's channel count after each day; since the day-2 publish
                // clears the buffer, the logged figure covers only the channels gathered after
                // that publish.
                channels = eventsByChannel.size();
                if (day == 2) {
                    notifyChange();
                }
            }
            notifyChange();
        } catch (Exception e) {
            // Any exception ends the loop, and events buffered since the last publish are not
            // published.
            Log.w("Acme TV", "Load EPG failed", e);
        }
        long duration = start + System.currentTimeMillis();
        Log.i("Acme TV", "Load EPG done: " + events + " events for " + channels + " channels in " + duration + " ms");
    }
}
