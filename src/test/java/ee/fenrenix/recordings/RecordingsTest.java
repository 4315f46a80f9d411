/*
 * Drives the recordings features end to end under Robolectric, each test starting from a signed-in
 * set-top-box session through the Steps helpers. Actions go through real views and dialogs, and
 * Host.runUntil or Host.runStartedServices lets the app's background tasks finish before the
 * screens are checked. The test events come from Steps.freshEvents, so each run works on upcoming
 * programmes that are not yet recorded. Tests that create recordings cancel them through
 * OtherDevice in finally blocks, so later tests start from an empty list. Tests that change
 * DateUtil's mock clock have it reset after each test.
 */
package ee.fenrenix.recordings;

import static ee.fenrenix.recordings.Steps.app;
import static ee.fenrenix.recordings.Steps.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.ApplicationModeSelection;
import ee.fenrenix.activities.ChannelView;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.activities.Recordings;
import ee.fenrenix.activities.StarboxAuthentication;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.recordedChannels.LoadCachedRecordedChannels;
import ee.fenrenix.tasks.recordedChannels.SaveRecordedChannels;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.TimeFormatHelper;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The recordings' jobs, each from the app's start as a signed-in set-top-box user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * Programme titles that are series, so a recording of one shows a season and episode prefix in
     * its info line.
     */
    private static final Set<String> SERIES = Set.of("Salt Harbour", "Winter at Kaldvik", "Glass District", "Family Recipes");
    /**
     * The channel ids expected to be recordable, kept sorted so a TreeSet copy of the provider's
     * ids compares equal whatever their order.
     */
    private static final Set<String> RECORDABLE = new TreeSet<>(List.of("101", "102", "103", "104", "105", "106", "107", "108"));

    @After
    public void realClock() {
        // Clears the mock time, so a test that froze the clock cannot leave later tests reading a
        // stale "now".
        DateUtil.setMockNow(null);
    }

    @Test
    public void recordableChannelsComeFromTheProductsAndTheirCacheAndDecideTheRecordButton() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        MainApplication app = app();
        // Signing in alone must fill the recordable channels from the products.
        assertEquals(RECORDABLE, new TreeSet<>(app.epgProvider.getRecordedChannelIds()));

        // Empties the in-memory set so that only the cache load below can restore it, which proves
        // the cache holds the same ids.
        app.epgProvider.setRecordedChannels(Collections.emptySet());
        app.startTask(LoadCachedRecordedChannels.class, null);
        Host.runStartedServices(app);
        assertEquals(RECORDABLE, new TreeSet<>(app.epgProvider.getRecordedChannelIds()));

        // Channel 109 is outside RECORDABLE, so its details show the disabled record icon and a
        // click only toasts a reason.
        Button button = Steps.openDetails(guide, Steps.freshEvents("109").get(0)).findViewById(R.id.recording_button);
        assertEquals(R.drawable.ic_record_disabled, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
        button.performClick();
        assertEquals(guide.getString(R.string.button_disabled_recording_service_disabled), ShadowToast.getTextOfLatestToast());
        // Channel 108 is recordable, so the active record icon shows.
        button = Steps.openDetails(guide, Steps.freshEvents("108").get(0)).findViewById(R.id.recording_button);
        assertEquals(R.drawable.ic_record, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void recordFromDetailsThenCancelIt() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        MainApplication app = app();
        Event event = Steps.freshEvents("104").get(0);
        ChannelView channel = Steps.openChannel(guide, "104");
        ListView schedule = channel.findViewById(R.id.channel_event_list);
        Steps.row(schedule, event.id).performClick();
        EventDetails details = (EventDetails) App.next();
        Button button = details.findViewById(R.id.recording_button);

        button.performClick();
        // The progress indicator shows while the recording task runs and hides once the provider
        // reports the event as recorded.
        assertTrue(visible(details, R.id.progress_indicator));
        // Host.runUntil returns whether the condition came true, so the assert fails if the task
        // never finishes.
        assertTrue(Host.runUntil(app, () -> app.epgProvider.isRecorded(event)));
        assertFalse(visible(details, R.id.progress_indicator));
        assertEquals(details.getString(R.string.cancel_recording), button.getText().toString());
        assertEquals(R.drawable.ic_record_active, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
        // The channel schedule row gets the recording bubble as well as the details button.
        assertTrue(Steps.row(schedule, event.id).findViewById(R.id.bubble_recording).getVisibility() == View.VISIBLE);
        // the guide's now-on row of channel 104 (the fourth) marks it too, once it is the next programme
        DateUtil.setMockNow(event.startTime.getTime() - 1000);
        View row = guide.currentEventsAdapter.getView(3, null, guide.eventList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.current_event_next).findViewById(R.id.bubble_recording).getVisibility());
        // Reset here so the cancel steps below run on the real clock again.
        DateUtil.setMockNow(null);

        button.performClick();
        // Cancelling from the details asks nothing: no dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Host.runUntil(app, () -> !app.epgProvider.isRecorded(event)));
        assertEquals(details.getString(R.string.enable_recording), button.getText().toString());
        assertFalse(Steps.row(schedule, event.id).findViewById(R.id.bubble_recording).getVisibility() == View.VISIBLE);
        // A 404 when cancelling it elsewhere shows the app's own cancel already removed the
        // recording.
        assertEquals(404, OtherDevice.cancel("rec-" + event.id));
    }

    @Test
    public void recordingsScreenListsTheRecordingsAndDrawsTheQuota() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        // The first fresh series episode on channel 102, so its row info must begin with
        // S<n>/E<n>; get() throws if channel 102 has none.
        Recording episode = Steps.record(Steps.freshEvents("102").stream().filter(e -> SERIES.contains(e.title)).findFirst().get());
        try {
            Recordings screen = Steps.openRecordings(guide);
            ListView list = screen.findViewById(R.id.recordings_list);
            assertFalse(visible(screen, R.id.progress_indicator));
            assertTrue(visible(screen, R.id.recordings_view));

            // One list row for each recording the provider holds.
            assertEquals(app().epgProvider.getRecordings().size(), list.getAdapter().getCount());
            for (Recording recording : app().epgProvider.getRecordings()) {
                View row = Steps.row(list, recording.id);
                assertEquals(recording.title, ((TextView) row.findViewById(R.id.recorded_event_title)).getText().toString());
                String info = ((TextView) row.findViewById(R.id.recorded_event_info)).getText().toString();
                // The duration is floored to whole minutes before formatting, e.g. 3690 s gives 61
                // min.
                assertTrue(info, info.contains(TimeFormatHelper.toHoursAndMinutes(recording.durationInSeconds / 60) + "   "));
                assertTrue(info, info.endsWith("   " + app().epgProvider.getChannel(recording.channelId).name));
            }
            String info = ((TextView) Steps.row(list, episode.id).findViewById(R.id.recorded_event_info)).getText().toString();
            assertTrue(info, info.matches("S\\d+/E\\d+   \\d.*"));

            int available = OtherDevice.quotaRemaining();
            // 600 minutes is the 10h total shown below; integer division floors, e.g. 150 min
            // gives 25% and 149 min gives 24%.
            int percentage = available * 100 / 600;
            assertEquals(screen.getString(R.string.available_quota) + " " + TimeFormatHelper.toHoursAndMinutes(available), text(screen, R.id.available_quota));
            assertEquals(screen.getString(R.string.total_quota) + " 10h", text(screen, R.id.total_quota));
            assertEquals(percentage + "%", text(screen, R.id.quota_percentage));
            Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            screen.findViewById(R.id.quota_diagram).draw(canvas);
            ShadowCanvas drawn = Shadow.extract(canvas);
            // From twelve o'clock: the available share in grey, then the used share.
            assertEquals(270f, drawn.getDrawnArc(0).startAngle, 0.01f);
            // Each percent is 3.6°, e.g. 25% sweeps 90° and the used arc the other 270°.
            assertEquals(3.6f * percentage, drawn.getDrawnArc(0).sweepAngle, 0.01f);
            assertEquals(Color.LTGRAY, drawn.getDrawnArc(0).paint.getColor());
            assertEquals(360f - 3.6f * percentage, drawn.getDrawnArc(1).sweepAngle, 0.01f);
        } finally {
            OtherDevice.cancel(episode.id);
        }
    }

    @Test
    public void deleteFromTheListAsksFirstOnlyForACompletedRecording() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        List<Event> events = Steps.freshEvents("105");
        Recording notCompleted = Steps.record(events.get(0));
        Recording completed = Steps.record(events.get(1));
        Recordings screen = Steps.openRecordings(guide);
        ListView list = screen.findViewById(R.id.recordings_list);
        // Read before the delete, so the freed minutes can be added to it below.
        int available = app().getRecordingsQuotaService().getAvailableRecordingsQuotaInMinutes();

        // This recording has not ended yet, so deleting it opens no confirmation.
        Steps.row(list, notCompleted.id).findViewById(R.id.delete_recording).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(visible(screen, R.id.progress_indicator));
        String quota = screen.getString(R.string.available_quota) + " "
                + TimeFormatHelper.toHoursAndMinutes(available + (notCompleted.durationInSeconds + 59) / 60);
        // Waits for the row to go and for the quota text to update, since both follow the same
        // delete.
        assertTrue(Host.runUntil(app(), () -> !Steps.listed(list, notCompleted.id) && quota.equals(text(screen, R.id.available_quota))));
        assertFalse(visible(screen, R.id.progress_indicator));

        // Moves "now" to one minute past the recording's end, which makes it completed, so
        // deleting it asks first.
        DateUtil.setMockNow(completed.startTime.getTime() + completed.durationInSeconds * 1000L + 60000);
        Steps.row(list, completed.id).findViewById(R.id.delete_recording).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(completed.title, shadowOf(alert).getTitle().toString());
        // The negative button keeps the recording, which must still be listed after the services
        // run.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runStartedServices(app());
        assertTrue(Steps.listed(list, completed.id));
        Steps.row(list, completed.id).findViewById(R.id.delete_recording).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(app(), () -> !Steps.listed(list, completed.id)));
        // 404 means the confirmed delete really removed it.
        assertEquals(404, OtherDevice.cancel(completed.id));
    }

    @Test
    public void playOnTheBoxOrChooseWhenTheAppCanPlayItToo() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        Recording boxOnly = Steps.record(Steps.freshEvents("107").get(0));
        Recording both = Steps.record(Steps.freshEvents("102").get(0));
        try {
            Steps.connectBox();
            Recordings screen = Steps.openRecordings(guide);
            ListView list = screen.findViewById(R.id.recordings_list);

            // Channel 107 plays only on the box, so playing it sends it there without a chooser.
            Steps.row(list, boxOnly.id).findViewById(R.id.play_recording).performClick();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(Host.runUntil(app(), () -> playing(boxOnly)));

            Steps.row(list, both.id).findViewById(R.id.play_recording).performClick();
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(List.of(screen.getResources().getStringArray(R.array.destination_devices)),
                    List.of(shadowOf(chooser).getItems()).stream().map(CharSequence::toString).toList());
            // Item 0 is the box here, since playing() checks the box's reported state.
            shadowOf(chooser).clickOnItem(0);
            assertTrue(Host.runUntil(app(), () -> playing(both)));
        } finally {
            OtherDevice.cancel(boxOnly.id);
            OtherDevice.cancel(both.id);
        }
    }

    @Test
    public void recordingsRefreshEveryFiveMinutes() throws Exception {
        Recordings screen = Steps.openRecordings(Steps.signedIn());
        ListView list = screen.findViewById(R.id.recordings_list);
        String id = "rec-" + Steps.freshEvents("106").get(0).id;
        // substring(4) strips the "rec-" prefix to pass the bare event id; the recording is made
        // outside the app, so only a refresh can list it.
        assertEquals(200, OtherDevice.record(id.substring(4)));
        try {
            // Running the pending services first shows the first load's result does not yet list
            // it.
            Host.runStartedServices(app());
            assertFalse(Steps.listed(list, id));
            // Advancing the clock five minutes starts the periodic refresh.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            assertTrue(Host.runUntil(app(), () -> Steps.listed(list, id)));
        } finally {
            OtherDevice.cancel(id);
        }
    }

    @Test
    public void signingOutClearsTheRecordingsAndRecordableChannels() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        Recording recording = Steps.record(Steps.freshEvents("108").get(0));
        try {
            // The pairing no longer holds: the next sign-in that a task makes is refused (403).
            Preferences.preferences.setPairingSecret("00000000000");
            // With the session cleared, the next task has to sign in again using the changed
            // pairing.
            Preferences.preferences.clearExistingSessionId();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            // Waits until the refused sign-in has wiped the recordings, the recordable channels
            // and their cache file.
            assertTrue(Host.runUntil(app(), RecordingsTest::personalDataCleared));
            assertFalse(Preferences.preferences.isAuthenticated());
            // the screen gives way to the sign-in
            assertEquals(StarboxAuthentication.class, App.next().getClass());
            assertTrue(guide.isFinishing());
        } finally {
            OtherDevice.cancel(recording.id);
        }
    }

    @Test
    public void switchingTheModeClearsTheRecordingsAndRecordableChannels() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        Recording recording = Steps.record(Steps.freshEvents("101").get(0));
        try {
            ListView drawer = guide.findViewById(R.id.left_drawer);
            // The first drawer item leads to the set-top-box authentication screen.
            drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
            ((StarboxAuthentication) App.next()).switchApplicationMode(null);
            Host.runStartedServices(app());
            // Confirms the mode-switch dialog, after which the mode selection screen opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((ApplicationModeSelection) App.next()).useZuumTvMode(null);
            // Picking the other mode must wipe the same personal data as signing out.
            assertTrue(Host.runUntil(app(), RecordingsTest::personalDataCleared));
        } finally {
            OtherDevice.cancel(recording.id);
        }
    }

    /**
     * True only when the recordings and recordable ids are both empty and the cached channel file
     * no longer exists.
     */
    private static boolean personalDataCleared() {
        return app().epgProvider.getRecordings().isEmpty() && app().epgProvider.getRecordedChannelIds().isEmpty()
                && !new File(app().getFilesDir(), SaveRecordedChannels.RECORDED_CHANNELS_CACHE_FILE).exists();
    }

    private static boolean playing(Recording recording) {
        // The constant comes first so a null context gives false and not an exception.
        return "recording".equals(app().getStarboxState().getContext()) && recording.id.equals(app().getStarboxState().getContent());
    }

    /**
     * The text of a TextView on the recordings screen.
     */
    private static String text(Recordings screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
