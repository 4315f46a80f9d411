/*
 * Writes one detailed event into the Event table, storing times as epoch milliseconds.
 */
package ee.fenrenix.domain;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class EventInsertHelper {

    private SQLiteDatabase db;

    public EventInsertHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public long insertOrReplace(EventWithDetails event) {
        ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("channel_id", event.channelId);
        values.put("title", event.title);
        values.put("startTime", event.startTime.getTime());
        values.put("endTime", event.endTime.getTime());
        values.put("longSynopsis", event.longSynopsis);
        values.put("shortSynopsis", event.shortSynopsis);
        // REPLACE deletes any row that clashes on a unique constraint before inserting. Returns
        // the new row id, and a failure throws instead of returning -1.
        return db.replaceOrThrow(Event.class.getSimpleName(), null, values);
    }
}
