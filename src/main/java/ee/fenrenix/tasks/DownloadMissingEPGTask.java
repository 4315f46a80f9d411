/*
 * Fills gaps in the locally stored programme guide by downloading events from the server day by
 * day and writing them to the SQLite event table. execute does nothing unless the last recorded
 * update is more than a day old. Today and tomorrow are always refreshed; any other day from 14
 * days back to 7 days ahead is added only when no stored event covers its noon. Each day is
 * replaced inside its own transaction and fetched in pages of 20 until the parser reports no more.
 * A successful authentication during the run cancels it at the next page request, and the update
 * time is then left unchanged.
 */
package ee.fenrenix.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonObject;

import ee.fenrenix.AuthenticationListener;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.domain.EPGParser;
import ee.fenrenix.domain.EventInsertHelper;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class DownloadMissingEPGTask extends EPGTask implements AuthenticationListener {

    /**
     * Set only by authenticationSuccess and checked before each page request in doDownload;
     * nothing here resets it, so once set every later download by this instance is cancelled.
     */
    private boolean shouldCancelDownloading;

    @Override
    public void execute() {
        // Registers before any download so an authentication during the run can cancel it; the
        // finally block unregisters on every exit path, including a cancelled one.
        application.addAuthenticationListener(this);
        try {
            if (lastEPGUpdateMoreThanDayAgo()) {
                List<Date> datesToDownload = getDatesToDownload();
                boolean allSuccessful = true;
                for (Date date : datesToDownload) {
                    // Every date is attempted even after an earlier one fails; a failure only
                    // blocks the timestamp update below.
                    boolean executionSuccessful = download(date);
                    if (!executionSuccessful) {
                        allSuccessful = false;
                    }
                }
                if (allSuccessful) {
                    // Mark as completed only if no download failed
                    new Preferences(application).setEpgLastUpdated(new Date());
                }
            }
        } catch (DownloadInterrupted e) {
            // Cancelled after a new authentication
        } finally {
            application.removeAuthenticationListener(this);
        }
    }

    /**
     * Selects events whose availability ends after forDate and starts before forDate plus one day,
     * so any event overlapping that 24-hour window is included, even one spanning midnight; &gt;,
     * &amp; and &lt; are the XML-escaped forms of the comparison and join operators.
     */
    private String createQueryBody(Date forDate) {
        return "<SubQueryOptions xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                "<QueryOption path=\"Events\">/Sort/AvailabilityEnd/Filter/AvailabilityEnd&gt;" + DateUtil.toISOFormat(forDate) + "&amp;AvailabilityStart&lt;" + DateUtil.toISOFormat(DateUtil.addDays(forDate, 1)) + "/Props/Titles,AvailabilityStart,AvailabilityEnd</QueryOption>\n" +
                "<QueryOption path=\"Events/Titles\">/Props/Name,ShortSynopsis,LongSynopsis</QueryOption>\n" +
                "</SubQueryOptions>";
    }

    List<Date> getTodayAndTomorrow() {
        List<Date> result = new ArrayList<>();
        result.add(DateUtil.beginningOfTodayInDeviceTimeZone());
        result.add(DateUtil.addDays(DateUtil.beginningOfTodayInDeviceTimeZone(), 1));
        return result;
    }

    List<Date> getDatesToDownload() {
        // Today and tomorrow come first and are downloaded whether or not they are already stored.
        List<Date> result = getTodayAndTomorrow();

        final SQLiteDatabase readDb = application.dbOpenHelper.getReadableDatabase();
        for (int days : new Integer[] {2, 3, 4, 5, 6, 7, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14}) {
            Date beginningOfDay = DateUtil.addDays(DateUtil.beginningOfTodayInDeviceTimeZone(), days);

            // Noon is the probe for "day present": with days=3, the probe is 12:00 three days from
            // today, and a COUNT(*) of 0 means no stored event spans it, so that day is added.
            Date expectedEventTime = DateUtil.addHours(beginningOfDay, 12);
            Cursor cursor = readDb.rawQuery("SELECT COUNT(*) FROM event WHERE startTime<" + expectedEventTime.getTime() + " AND endTime>" + expectedEventTime.getTime(), null);
            boolean downloadDate = false;
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) == 0) {
                    downloadDate = true;
                }
            } else {
                // A COUNT query with no row is treated the same as a count of zero.
                downloadDate = true;
            }
            if (downloadDate) {
                result.add(beginningOfDay);
            }
            cursor.close();
        }
        return result;
    }

    boolean download(Date forDate) {
        // A negative start plus the later current time gives the elapsed time, e.g. -1000 + 1250 =
        // 250 ms.
        long start = - System.currentTimeMillis();

        boolean completed = false;
        SQLiteDatabase db = null;
        try {
            db = application.dbOpenHelper.getWritableDatabase();
            // Delete and insert share one transaction, so if the download fails the delete is
            // rolled back and the day keeps its old events.
            db.beginTransactionNonExclusive();

            doDelete(db, forDate);
            doDownload(db, forDate);

            db.setTransactionSuccessful();

            completed = true;
        } catch (DownloadInterrupted e) {
            // Rethrown so that execute abandons all remaining dates; the finally block still ends
            // the transaction without marking it successful, and notifyChange is skipped.
            throw e;
        } catch (Exception e) {
            // Any other failure is logged and reported as false; the transaction ends without
            // setTransactionSuccessful, so this day's changes are discarded.
            Log.w("Acme TV", "Failed to download EPG for " + forDate, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // Runs after success and after an ordinary failure, publishing whatever events the parser
        // has collected so far.
        notifyChange();
        long duration = start + System.currentTimeMillis();
        Log.i("Acme TV", "Download completed for " + forDate + " in " + duration + " ms");
        return completed;
    }

    void doDelete(SQLiteDatabase db, Date forDate) {
        long start = - System.currentTimeMillis();
        Date dateToDownload = DateUtil.trim(forDate, Calendar.HOUR);

        // Deletes the 24 hours starting at the trimmed date, the same day that doDownload fetches
        // for forDate.
        db.execSQL("DELETE FROM event WHERE startTime>=" + dateToDownload.getTime() + " AND startTime<" + DateUtil.addDays(dateToDownload, 1).getTime() + ";");

        long duration = start + System.currentTimeMillis();
        Log.i("Acme TV", "Removing old events completed for " + dateToDownload + " in " + duration + " ms");
    }

    void doDownload(SQLiteDatabase db, Date forDate) throws Exception {
        EPGParser parser = createEPGParser(db);
        boolean hasMore = true;
        int offset = 0;
        while (hasMore) {
            if (shouldCancelDownloading) {
                throw new DownloadInterrupted();
            }

            // Offset grows by 20 each loop (0, 20, 40, ...), and each request asks for 20 items
            // from that offset.
            HttpPost downloadRequest = new HttpPost(createUri("/Channels/Filter/Name!=''/Props/Name,Events/Paging/" + offset + ",20,rc"));

            String queryBody = createQueryBody(forDate);
            Logger.d("EPG", "Body: " + queryBody);
            downloadRequest.setEntity(new StringEntity(queryBody));

            JsonObject result = executeHttpRequest(downloadRequest);

            // An Error object in the response becomes an exception so that download rolls the day
            // back.
            if (result.has("Error")) {
                throw new Exception(result.toString());
            }

            // The parser's return value alone decides whether another page is requested.
            hasMore = parser.parseAndStoreEvents(result);
            offset += 20;
        }
    }

    EPGParser createEPGParser(final SQLiteDatabase db) {
        return new EPGParser() {
            @Override
            protected void addEventWithDetails(EventWithDetails eventWithDetails) {
                // Each parsed event is written to the database and also buffered through addEvent
                // for the next notifyChange.
                new EventInsertHelper(db).insertOrReplace(eventWithDetails);
                addEvent(eventWithDetails);
            }
        };
    }

    @Override
    public void authenticationSuccess() {
        // Only a successful authentication cancels the run; authenticationFailed leaves it
        // running.
        shouldCancelDownloading = true;
    }

    @Override
    public void authenticationFailed() {
    }

    /**
     * Unchecked, so it can pass through doDownload and download without being declared and reach
     * execute.
     */
    static class DownloadInterrupted extends RuntimeException {
    }
}
