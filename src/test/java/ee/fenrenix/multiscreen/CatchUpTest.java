/*
 * Checks catch-up playback of ended programmes taken from one channel's programme list. The test
 * opens channel 101's list from the guide's first row. It picks the last programme that started
 * over a day ago and the first that started over nine days ago. It plays the first through the
 * Watch helpers and checks that the position is bookmarked, then checks that the older one is
 * neither marked nor played.
 */
package ee.fenrenix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.domain.Event;
import ee.fenrenix.tasks.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Catch-up: ended programmes of a multiscreen channel within the account's window (TimeMachine: 7 days). */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {
    /**
     * One day in milliseconds, the unit of Date.getTime and System.currentTimeMillis.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void stopSessions() {
        // Closes any session the test left open and resets the app clock, so the next test starts
        // clean.
        Watch.stopAll();
    }

    @Test
    public void endedProgrammePlaysFromItsBookmarkAndOneOutsideTheWindowDoesNot() throws Exception {
        CurrentEvents guide = Watch.signedIn();
        // channel 101's programmes, from the guide's row
        guide.currentEventsAdapter.getView(0, null, guide.eventList).findViewById(R.id.current_event_previous).performClick();
        ListView programmes = App.next().findViewById(R.id.channel_event_list);
        int yesterday = -1;
        int tooOld = -1;
        // Both indexes stay -1 unless a programme qualifies, so the test depends on the list
        // holding programmes older than one day and older than nine days.
        for (int i = 0; i < programmes.getCount(); i++) {
            long start = ((Event) programmes.getItemAtPosition(i)).startTime.getTime();
            if (start < System.currentTimeMillis() - DAY) {
                yesterday = i;
            }
            if (tooOld < 0 && start < System.currentTimeMillis() - 9 * DAY) {
                tooOld = i;
            }
        }
        Event programme = (Event) programmes.getItemAtPosition(yesterday);
        View row = programmes.getAdapter().getView(yesterday, null, programmes);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bubble_multiscreen).getVisibility());

        row.performClick();
        ActivityController<EventDetails> details = Watch.open();
        String address = Watch.address(details.get());
        // the programme's recorded content, not its channel
        Watch.serverSays(address, "# hls-" + programme.id + " playing");
        VideoView video = Watch.prepared(details.get());
        video.seekTo(300_000);
        // One second on the main looper lets the position updater report the 300 s seek to the
        // session manager.
        Watch.pass(Duration.ofSeconds(1));
        assertTrue(Host.runUntil(Watch.app(), () -> Watch.app().getStreamSessionManager().getPlaybackPositionInSeconds() == 300));
        Watch.leave(details);
        // Once the screen is left, the session is deleted and its address answers 404.
        Watch.serverSays(address, "404");

        // opened again, it starts where the user stopped: the bookmark was saved with the session's end
        row.performClick();
        details = Watch.open();
        Watch.address(details.get());
        // The new player is prepared at 300 000 ms, the bookmark saved when the previous session
        // ended.
        assertEquals(300_000, Watch.prepared(details.get()).getCurrentPosition());
        Watch.leave(details);

        // a programme that started before the window has no mark, and its details play nothing
        View old = programmes.getAdapter().getView(tooOld, null, programmes);
        assertEquals(View.GONE, old.findViewById(R.id.bubble_multiscreen).getVisibility());
        old.performClick();
        details = Watch.open();
        VideoView oldVideo = details.get().findViewById(R.id.video);
        // The player's container is hidden and the video view never gets a URI.
        assertEquals(View.GONE, ((View) oldVideo.getParent()).getVisibility());
        assertNull(shadowOf(oldVideo).getVideoURIString());
        Watch.leave(details);
    }
}
