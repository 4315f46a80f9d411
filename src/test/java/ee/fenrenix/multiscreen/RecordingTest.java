/*
 * Plays a recording on this device from the Recordings tab and checks the player across
 * orientation changes and through session keep-alive, renewal and bookmarking. playRecording is
 * shared by both tests. It picks the first row whose channel has multiscreen, presses its play
 * button and chooses this device in the dialog that follows. turn changes the configuration with
 * the locale kept, and fullScreen reads the window's full-screen flag. Watch.stopAll in @After
 * closes any open session and resets the app clock.
 */
package ee.fenrenix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.VideoView;

import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.Recordings;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.tasks.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** Recordings watched in the app, the session's upkeep while they play, and turning the phone. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @After
    public void stopSessions() {
        Watch.stopAll();
    }

    /** Plays the first recording of a multiscreen channel from the Recordings tab on this device. */
    private static ActivityController<Recordings> playRecording(CurrentEvents guide) throws Exception {
        guide.findViewById(R.id.recordings_tab).performClick();
        ActivityController<Recordings> screen = Watch.open();
        ListView list = screen.get().findViewById(R.id.recordings_list);
        int row = 0;
        // Walks down from row 0 until a recording's channel has multiscreen enabled, so the list
        // must hold at least one such recording.
        while (!Watch.app().epgProvider.isMultiscreenEnabledFor(((Recording) list.getItemAtPosition(row)).channelId)) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.play_recording).performClick();
        // the recording is on the set-top box too: the user picks "this device"
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        return screen;
    }

    @Test
    public void recordingPlaysOnThisDeviceFullScreenInLandscape() throws Exception {
        CurrentEvents guide = Watch.signedIn();
        ActivityController<Recordings> screen = playRecording(guide);
        Recordings recordings = screen.get();
        String address = Watch.address(recordings);
        // the recording's multiscreen content, and Play sent for it
        Watch.serverSays(address, "# hlsrec-rec-");
        Watch.serverSays(address, "playing");
        VideoView video = Watch.prepared(recordings);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Sensor orientation lets the screen follow the phone as it turns.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, recordings.getRequestedOrientation());

        View player = (View) video.getParent();
        // In landscape the player fills the screen, and the action bar, tab bar and window
        // decorations are hidden.
        turn(screen, "land");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertFalse(recordings.getActionBar().isShowing());
        assertEquals(View.GONE, recordings.findViewById(R.id.footer_tab_bar).getVisibility());
        assertTrue(fullScreen(recordings));

        turn(screen, "port");
        // In portrait the player is as wide as the display and 16:9 high; a 1080-pixel width gives
        // 607, because integer division drops the half.
        int width = recordings.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, player.getLayoutParams().width);
        assertEquals(width * 9 / 16, player.getLayoutParams().height);
        assertTrue(recordings.getActionBar().isShowing());
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.footer_tab_bar).getVisibility());
        assertFalse(fullScreen(recordings));

        Watch.leave(screen);
        Watch.serverSays(address, "404");
    }

    @Test
    public void sessionIsKeptAliveRenewedAfterAnErrorAndBookmarked() throws Exception {
        CurrentEvents guide = Watch.signedIn();
        ActivityController<Recordings> screen = playRecording(guide);
        String address = Watch.address(screen.get());
        // Once playback starts, the playlist's keep-alive counter reads 0.
        Watch.serverSays(address, "playing, kept alive 0");
        VideoView video = Watch.prepared(screen.get());
        // This 600 s position is what renewal and the bookmark must restore later.
        video.seekTo(600_000);
        // KeepAlive at least every two minutes, on the app's clock
        Watch.later(Duration.ofMinutes(2));
        Watch.serverSays(address, "kept alive 1");
        Watch.later(Duration.ofMinutes(2));
        Watch.serverSays(address, "kept alive 2");

        // a playback error renews the session and resumes at the same position
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(Host.runUntil(Watch.app(), () -> !address.equals(shadowOf(video).getVideoURIString())));
        // Once the renewed session replaces the old one, the old address answers 404.
        Watch.serverSays(address, "404");
        String renewed = shadowOf(video).getVideoURIString();
        Watch.serverSays(renewed, "playing");
        // The player, prepared on the new stream, resumes at the 600 000 ms it had before the
        // error.
        assertEquals(600_000, Watch.prepared(screen.get()).getCurrentPosition());
        Watch.leave(screen);
        Watch.serverSays(renewed, "404");

        // the bookmark was saved: played again, the recording starts there
        screen = playRecording(guide);
        // The new session gets a different address, yet playback still starts at 600 000 ms, from
        // the bookmark saved when the screen was left.
        assertNotEquals(renewed, Watch.address(screen.get()));
        assertEquals(600_000, Watch.prepared(screen.get()).getCurrentPosition());
        Watch.leave(screen);
    }

    /** Turns the phone; the app's own locale stays (Robolectric's qualifiers would reset it). */
    private static void turn(ActivityController<Recordings> screen, String orientation) {
        // The leading + keeps the other qualifiers and sets the et-rEE locale together with the
        // orientation.
        RuntimeEnvironment.setQualifiers("+et-rEE-" + orientation);
        screen.configurationChange();
        Watch.pass(Duration.ofSeconds(1)); // the action bar's show/hide animation
    }

    private static boolean fullScreen(Recordings screen) {
        // True when FLAG_FULLSCREEN is set in the window's attributes.
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
