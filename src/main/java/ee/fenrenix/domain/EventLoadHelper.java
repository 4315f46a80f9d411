/*
 * Builds an EventWithDetails from the current cursor row by column name, so the column order of
 * the query does not matter.
 */
package ee.fenrenix.domain;

import android.database.Cursor;

import java.util.Date;

public class EventLoadHelper {

    public static EventWithDetails loadEventWithDetails(Cursor cursor) {
        String id = getString(cursor, "id");
        String channelId = getString(cursor, "channel_id");
        String title = getString(cursor, "title");
        long startTime = getLong(cursor, "startTime");
        long endTime = getLong(cursor, "endTime");
        String longSynopsis = getString(cursor, "longSynopsis");
        String shortSynopsis = getString(cursor, "shortSynopsis");
        // A missing time column reads as 0, which becomes a Date at the epoch, not null.
        return new EventWithDetails(id, title, new Date(startTime), new Date(endTime), channelId, shortSynopsis, longSynopsis);
    }

    private static String getString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // Null when the cursor has no such column.
        return columnIndex != -1 ? cursor.getString(columnIndex) : null;
    }

    private static long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return columnIndex != -1 ? cursor.getLong(columnIndex) : 0;
    }
}
