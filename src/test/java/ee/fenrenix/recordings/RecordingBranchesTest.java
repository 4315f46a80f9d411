/*
 * Checks two recording outcomes by making the server's state differ from what the app expects.
 * OtherDevice does this by acting on the same account directly over HTTP. The first test fills the
 * quota with fresh events until one is refused with 400, asks the app to record that event, and
 * walks the quota dialog's two items. The recordings made are cancelled in the finally block. The
 * second test records an event in the app and cancels it behind the app's back. It then checks
 * that the app's refused cancels hide progress and keep the recording on both the details and the
 * recordings screens.
 */
package ee.fenrenix.recordings;

import static ee.fenrenix.recordings.Steps.app;
import static ee.fenrenix.recordings.Steps.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.Recordings;
import ee.fenrenix.domain.Event;
import ee.fenrenix.tasks.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The branches the recording jobs rest on: a full quota and a cancel the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class RecordingBranchesTest {

    @Test
    public void aRecordingTheQuotaCannotHoldOpensTheQuotaDialogWhoseChoicesWork() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        List<String> filled = new ArrayList<>();
        // Set to the first event the server refuses for lack of quota.
        Event tooMuch = null;
        try {
            // The same account's other device fills the quota until an event no longer fits.
            for (Event event : Steps.freshEvents("101", "102", "103", "104", "105", "106", "107", "108")) {
                if (OtherDevice.record(event.id) == 400) {
                    tooMuch = event;
                    break;
                }
                // Holds ids in the rec-plus-event-id form that cancel takes; the refused event is
                // never added.
                filled.add("rec-" + event.id);
            }
            EventDetails details = Steps.openDetails(guide, tooMuch);
            details.findViewById(R.id.recording_button).performClick();
            // The quota dialog follows the server's reply, so the test waits for it.
            assertTrue(Host.runUntil(app(), () -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(details.getString(R.string.not_enough_recording_quota_title), shadowOf(dialog).getTitle().toString());
            // After the refusal, progress is hidden and the event is not marked recorded.
            assertFalse(visible(details, R.id.progress_indicator));
            assertFalse(app().epgProvider.isRecorded(tooMuch));

            // Item 0 starts a mailto send-to intent whose body carries the chip and card ids.
            shadowOf(dialog).clickOnItem(0);
            Intent mail = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(body, body.contains(App.CHIP) && body.contains(App.CARD));
            // Item 1 opens the recordings screen.
            shadowOf(dialog).clickOnItem(1);
            assertEquals(Recordings.class, App.next().getClass());
        } finally {
            // Runs even when an assertion fails, freeing the quota taken above.
            for (String id : filled) {
                OtherDevice.cancel(id);
            }
        }
    }

    @Test
    public void aRefusedCancelHidesTheProgressAndKeepsTheRecording() throws Exception {
        CurrentEvents guide = Steps.signedIn();
        Event event = Steps.freshEvents("103").get(0);
        EventDetails details = Steps.openDetails(guide, event);
        Button button = details.findViewById(R.id.recording_button);
        button.performClick();
        // Waits until the app's record reaches the provider before reading the recording id.
        assertTrue(Host.runUntil(app(), () -> app().epgProvider.isRecorded(event)));
        String id = app().epgProvider.getRecording(event).id;
        // Cancelled meanwhile on another device: the app's cancel is refused (404).
        assertEquals(200, OtherDevice.cancel(id));

        // The button now acts as cancel, and the server refuses it because the recording is
        // already gone.
        button.performClick();
        assertTrue(visible(details, R.id.progress_indicator));
        // Progress shows while the request runs and hides once the refusal arrives.
        assertTrue(Host.runUntil(app(), () -> !visible(details, R.id.progress_indicator)));
        assertTrue(app().epgProvider.isRecorded(event));
        assertEquals(details.getString(R.string.cancel_recording), button.getText().toString());

        Recordings screen = Steps.openRecordings(guide);
        ListView list = screen.findViewById(R.id.recordings_list);
        // The row is found by recording id. Its delete is refused in the same way.
        Steps.row(list, id).findViewById(R.id.delete_recording).performClick();
        assertTrue(visible(screen, R.id.progress_indicator));
        assertTrue(Host.runUntil(app(), () -> !visible(screen, R.id.progress_indicator)));
        // The recording stays listed after the refused delete.
        assertTrue(Steps.listed(list, id));
    }
}
