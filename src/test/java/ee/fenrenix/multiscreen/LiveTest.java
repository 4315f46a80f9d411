/*
 * Exercises the TV tab's channel grid and live playback through multiscreen stream sessions. The
 * first test checks the grid's channels and the cell for the programme on now, including its logo.
 * It then plays that programme and follows the stream address to its playlist. The second test
 * fills the account's session quota with two StreamSession objects of its own before asking for a
 * third. It checks that the refusal reaches the user as a toast and that no stream is set.
 * Teardown goes through Watch.stopAll, and the test's own sessions are invalidated in a finally
 * block.
 */
package ee.fenrenix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.MultiscreenActivity;
import ee.fenrenix.domain.Event;
import ee.fenrenix.tasks.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The TV tab and live watching (the stand-in's set-top-box account has multiscreen on channels 101-106). */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @After
    public void stopSessions() {
        Watch.stopAll();
    }

    @Test
    public void tvTabShowsTheChannelsAndPlaysTheProgrammeOnNowLive() throws Exception {
        MainApplication app = Watch.app();
        CurrentEvents guide = Watch.signedIn();
        guide.findViewById(R.id.tv_tab).performClick();
        GridView grid = App.next().findViewById(R.id.channel_grid);
        List<Object> channels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            channels.add(grid.getItemAtPosition(i));
        }
        // The grid must list exactly these six channel ids, in this order.
        assertEquals(List.of("101", "102", "103", "104", "105", "106"), channels);

        View cell = grid.getChildAt(1);
        // The cell at position 1 is channel 102, so its title must match that channel's current
        // event.
        Event onNow = app.epgProvider.getChannel("102").getCurrentEvent();
        assertEquals(onNow.title, ((TextView) cell.findViewById(R.id.event_title)).getText().toString());
        ImageView logo = cell.findViewById(R.id.channel_image);
        // the stand-in's logo is 96x64; the placeholder shown while it loads is 48x48
        assertTrue(Host.runUntil(app, () -> logo.getDrawable().getIntrinsicWidth() == 96));

        grid.performItemClick(cell, 1, 1);
        ActivityController<EventDetails> details = Watch.open();
        assertEquals(onNow.title, ((TextView) details.get().findViewById(R.id.event_title)).getText().toString());
        // Watch.address waits until the details screen hands its player an address.
        String address = Watch.address(details.get());
        // the session's address, followed through its redirect to the stream itself
        assertTrue(address, address.startsWith("https://amob.tvprovider.example/hls/ms-"));
        // a live programme plays its channel, and Play has been sent for the session
        Watch.serverSays(address, "# channel 102 playing");
        VideoView video = Watch.prepared(details.get());
        // START means the player was started once it was prepared.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        Watch.leave(details);
        // Leaving deletes the session, after which its playlist answers 404.
        Watch.serverSays(address, "404");
    }

    @Test
    public void refusedSessionShowsItsReason() throws Exception {
        MainApplication app = Watch.app();
        Watch.signedIn().findViewById(R.id.tv_tab).performClick();
        MultiscreenActivity tv = (MultiscreenActivity) App.next();
        // the account watches on two other screens already; the stand-in allows two sessions at a time
        AtomicInteger answers = new AtomicInteger();
        List<StreamSession> others = new ArrayList<>();
        for (String channel : List.of("103", "104")) {
            others.add(new StreamSession(app, StreamSession.ContentType.CHANNEL, channel, new StreamSessionManagerListener() {
                @Override
                public void sessionCreated(StreamSession session) {
                    answers.incrementAndGet();
                }

                @Override
                public void sessionFailed(String message) {
                    answers.incrementAndGet();
                }
            }));
            // create runs right after construction, and its outcome reaches the listener later.
            others.get(others.size() - 1).create();
        }
        try {
            // Both other sessions must be settled before the third is asked for, or the refusal
            // would depend on timing.
            assertTrue(Host.runUntil(app, () -> answers.get() == 2));
            GridView grid = tv.findViewById(R.id.channel_grid);
            // Item 0 is channel 101, which is not one of the two channels already watched.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            ActivityController<EventDetails> details = Watch.open();
            String reason = details.get().getString(R.string.multiscreen_error_too_many_sessions);
            assertTrue(Host.runUntil(app, () -> ShadowToast.showedToast(reason)));
            // A hidden progress spinner and a video view with no URI show that nothing was played.
            assertEquals(View.GONE, details.get().findViewById(R.id.player_progress).getVisibility());
            assertNull(shadowOf((VideoView) details.get().findViewById(R.id.video)).getVideoURIString());
            Watch.leave(details);
        } finally {
            // Only sessions that received session data are invalidated; the finally block frees
            // the quota even when an assertion fails.
            for (StreamSession other : others) {
                if (other.getStreamSessionData() != null) {
                    other.invalidate();
                }
            }
        }
    }
}
