/*
 * Checks which days DownloadMissingEPGTask lists, that it downloads only once the stored last
 * update is over a day old, and which broadcasts queue the download, clean-up and vacuum tasks.
 * The tests read and change the app's event table directly through dbOpenHelper, with day spans
 * built by span, and run queued services with Host.runStartedServices. One test changes the
 * default time zone; it is restored after each test.
 */
package ee.fenrenix.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The guide's download: which days, in which order, how often, and the refresh in the background. */
@RunWith(RobolectricTestRunner.class)
public class EpgDownloadTest {
    /**
     * 86,400,000 ms.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Read when the test instance is built, before any test changes the zone, and restored after
     * each test.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void missingDaysComeTodayTomorrowComingWeekThenPastOncePerDay() throws Exception {
        App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        // a phone in Estonia, where noon is not at the stand-in's schedule breaks (every 6 hours UTC)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Tallinn"));
        // Taken after the zone change, so day spans start at midnight Tallinn time.
        Date today = DateUtil.beginningOfTodayInDeviceTimeZone();
        DownloadMissingEPGTask task = new DownloadMissingEPGTask();
        task.application = app;
        // Today and tomorrow are listed even when their programmes are present; deleted days
        // follow, the future day (+5) before the past one (-3).
        assertEquals(List.of(today, DateUtil.addDays(today, 1)), task.getDatesToDownload());
        delete(app, today, -3);
        delete(app, today, 5);
        assertEquals(List.of(today, DateUtil.addDays(today, 1), DateUtil.addDays(today, 5), DateUtil.addDays(today, -3)),
                task.getDatesToDownload());

        // downloaded less than a day ago: the next run fetches nothing
        TaskRunnerService.startTask(app, DownloadMissingEPGTask.class, null);
        Host.runStartedServices(app);
        // The download at sign-in is under a day old, so the run leaves day -3 empty.
        assertEquals(0, count(app, today, -3));

        // 25 hours ago (DAY plus 3,600,000 ms), past the one-day gap, so the next run fills days
        // -3 and +5 and moves the timestamp into the last minute.
        new Preferences(app).setEpgLastUpdated(new Date(System.currentTimeMillis() - DAY - 3600000));
        TaskRunnerService.startTask(app, DownloadMissingEPGTask.class, null);
        Host.runStartedServices(app);
        assertTrue(count(app, today, -3) > 0 && count(app, today, 5) > 0);
        assertTrue(new Preferences(app).getEpgLastUpdated().getTime() > System.currentTimeMillis() - 60000);
    }

    @Test
    public void screenOnOrWifiConnectionQueuesDownloadCleanUpAndVacuum() throws Exception {
        App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        // Runs the services sign-in queued, so each later broadcast returns only what it queued
        // itself.
        Host.runStartedServices(app);
        List<String> refresh = List.of(DownloadMissingEPGTask.class.getName(), CleanEPGTask.class.getName(), VacuumTask.class.getName());
        wifi(app, NetworkInfo.State.DISCONNECTED);
        // With Wi-Fi disconnected, turning the screen on queues nothing.
        assertEquals(List.of(), broadcast(app, new Intent(Intent.ACTION_SCREEN_ON)));
        Intent supplicant = new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        assertEquals(List.of(), broadcast(app, supplicant)); // locked
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        // A supplicant connection queues the three tasks only when the keyguard is not in
        // restricted input mode.
        assertEquals(refresh, broadcast(app, supplicant));
        wifi(app, NetworkInfo.State.CONNECTED);
        // A connectivity change with Wi-Fi connected queues all three, in the same order.
        assertEquals(refresh, broadcast(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        // a day gone since the download two days ago, and a programme older than two weeks
        Date today = DateUtil.beginningOfTodayInDeviceTimeZone();
        delete(app, today, -2);
        long old = DateUtil.addDays(today, -20).getTime();
        app.dbOpenHelper.getWritableDatabase().execSQL("INSERT INTO event (id, channel_id, title, startTime, endTime) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"old", "101", "Old", old, old + 3600000});
        new Preferences(app).setEpgLastUpdated(new Date(System.currentTimeMillis() - 2 * DAY));
        // Wi-Fi is still connected from above, so the screen turning on queues the tasks; the
        // download refills day -2 and the clean-up removes the 20-day-old programme.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices(app);
        assertTrue(count(app, today, -2) > 0);
        assertEquals(0, count(app, today, -20));
    }

    /** The tasks queued by the broadcast, taken off the queue */
    static List<String> broadcast(MainApplication app, Intent intent) {
        // Idling the main looper lets the receivers run; clearing the started services afterwards
        // keeps this call's tasks out of the next call's list.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> queued = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) queued.add(started.getStringExtra("class"));
        shadowOf(app).clearStartedServices();
        return queued;
    }

    /**
     * The detailed state is looked up by the state's name, so this works for states whose name
     * DetailedState also has, as CONNECTED and DISCONNECTED.
     */
    static void wifi(MainApplication app, NetworkInfo.State state) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Programmes starting on the day so many days from today */
    static long count(MainApplication app, Date today, int day) {
        // Counts a half-open span: from the day's start, up to but not including the next day's
        // start.
        return DatabaseUtils.longForQuery(app.dbOpenHelper.getReadableDatabase(), "SELECT COUNT(*) FROM event WHERE startTime>=? AND startTime<?", span(today, day));
    }

    static void delete(MainApplication app, Date today, int day) {
        app.dbOpenHelper.getWritableDatabase().execSQL("DELETE FROM event WHERE startTime>=? AND startTime<?", span(today, day));
    }

    /**
     * Bind arguments as strings; day -3, for example, gives the start of today minus 3 days and
     * minus 2 days.
     */
    static String[] span(Date today, int day) {
        return new String[]{String.valueOf(DateUtil.addDays(today, day).getTime()), String.valueOf(DateUtil.addDays(today, day + 1).getTime())};
    }
}
