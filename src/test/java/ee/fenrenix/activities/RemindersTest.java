/*
 * Tests reminders set from the details screen's notification button. A reminder needs an
 * RTC_WAKEUP alarm five minutes before the start and a line in reminders.txt. The alarms are fired
 * by hand, their notifications are opened, and a boot broadcast is sent to check that only coming
 * reminders are armed again. comingProgramme opens a programme three hours ahead and records its
 * ChannelView in the field channel. alarms and saved read back the alarm list and the file.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.utils.IOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reminders: set and cleared in the details, the alarm's notification, and again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * One minute in milliseconds.
     */
    static final long MINUTE = 60000;
    /**
     * Set by comingProgramme and read later in the first test to check the schedule row's reminder
     * bubble; each call replaces it.
     */
    ChannelView channel;

    @Test
    public void reminderButtonSetsAlarmFiveMinutesBeforeAndSavesItThenClears() throws Exception {
        CurrentEvents now = (CurrentEvents) App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        EventDetails details = comingProgramme(now, 6);
        View button = details.findViewById(R.id.notification_button);
        button.performClick();
        // The reminder's alarm and file are handled by services the tap started, so they are run
        // before checking.
        Host.runStartedServices(app);

        List<ScheduledAlarm> alarms = alarms(app);
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        // For example, a start at 15:00 gives an alarm at 14:55.
        assertEquals(details.event.startTime.getTime() - 5 * MINUTE, alarms.get(0).triggerAtTime);
        assertTrue(button.isActivated());
        // The file holds exactly the one programme id.
        assertEquals(Set.of(details.event.id), saved(app));
        View row = channel.adapter.getView(channel.adapter.getEarliestClosestPosition(details.event.startTime), null, channel.eventList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bubble_reminder).getVisibility()); // the mark in the lists

        // A second tap clears the reminder: no live alarm, the button is not activated and the
        // file is empty.
        button.performClick();
        Host.runStartedServices(app);
        assertEquals(0, alarms(app).size());
        assertFalse(button.isActivated());
        assertEquals(Set.of(), saved(app));
    }

    @Test
    public void eachNotificationOpensItsOwnProgrammeAndRebootRearmsComingReminders() throws Exception {
        CurrentEvents now = (CurrentEvents) App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        Set<String> ids = new HashSet<>();
        // Rows 6 and 7 give programmes on two channels, so the two reminders and their ids differ.
        for (int row : new int[]{6, 7}) {
            EventDetails details = comingProgramme(now, row);
            details.findViewById(R.id.notification_button).performClick();
            ids.add(details.event.id);
        }
        Host.runStartedServices(app);
        List<ScheduledAlarm> alarms = alarms(app);

        // both alarms go off before either notification is tapped
        for (ScheduledAlarm alarm : alarms) alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, shown.size());
        Set<String> opened = new HashSet<>();
        for (Notification notification : shown) {
            // Each notification's content intent must open the programme whose title is in the
            // notification's extras.
            notification.contentIntent.send();
            EventDetails details = (EventDetails) App.next();
            assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), details.event.title);
            opened.add(details.event.id);
        }
        assertEquals(ids, opened);

        // a reboot loses the alarms; the saved reminders also hold a programme that has aired since
        Set<Long> times = new HashSet<>(), rearmed = new HashSet<>();
        for (ScheduledAlarm alarm : alarms) {
            times.add(alarm.triggerAtTime);
            // Cancelling the alarms is how losing them at reboot is simulated; times keeps their
            // trigger times to compare later.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        List<String> lines = new ArrayList<>(ids);
        // Index 0 of getCurrentEvents is channel 6's previous programme, which has already aired.
        lines.add(now.currentEventsAdapter.getItem(6).getCurrentEvents().get(0).id);
        // Writes the file directly, replacing what the app saved.
        new IOUtil().writeLines(app.openFileOutput("reminders.txt", 0), lines);
        // The boot broadcast is sent to the app, and the main looper is idled so its receiver
        // runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        for (ScheduledAlarm alarm : alarms(app)) rearmed.add(alarm.triggerAtTime);
        // The same two trigger times come back, and no alarm is made for the aired programme.
        assertEquals(times, rearmed);
        assertEquals(2, alarms(app).size());
        // The file is rewritten without the aired programme's id, which may happen later, so the
        // test waits.
        assertTrue(Host.runUntil(app, () -> saved(app).equals(ids)));
    }

    /** From the now-on row, the channel's schedule, then the details of the programme on in three hours. */
    EventDetails comingProgramme(CurrentEvents now, int row) {
        // Tapping the now-on row opens that channel's schedule.
        now.currentEventsAdapter.getView(row, null, now.eventList).performClick();
        channel = (ChannelView) App.next();
        return ProgrammeTest.details(channel, System.currentTimeMillis() + 3 * 3600 * 1000L);
    }

    /** Alarms that would still go off */
    static List<ScheduledAlarm> alarms(MainApplication app) {
        // Keeps only the alarms whose PendingIntent has not been cancelled.
        List<ScheduledAlarm> live = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()) live.add(alarm);
        }
        return live;
    }

    static Set<String> saved(MainApplication app) {
        // A set is returned, so order and repeated lines in the file are ignored.
        return new HashSet<>(new IOUtil().readFromStorage(app, "reminders.txt"));
    }
}
