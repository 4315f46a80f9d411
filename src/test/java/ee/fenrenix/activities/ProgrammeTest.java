/*
 * Tests the channel schedule (ChannelView), programme details (EventDetails) and search, starting
 * from the signed-in now-on screen. Screens are opened by tapping views and picked up with
 * App.next. details and buttons are helpers: details opens the programme on at a given time, and
 * buttons checks the play, record and reminder buttons. Expected values come from the app's
 * epgProvider or its event table, not from fixed text. RemindersTest also reuses details.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.tasks.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** One channel's schedule, a programme's details and search. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {
    /**
     * The 1000L makes HOUR a long, so products such as 24 * HOUR are worked out in long.
     */
    static final long HOUR = 3600 * 1000L;

    @Test
    public void channelScheduleShowsProgrammesWithSynopsesAndBrowsesChannels() throws Exception {
        CurrentEvents now = (CurrentEvents) App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        now.eventList.getChildAt(0).performClick();
        ChannelView view = (ChannelView) App.next();
        assertEquals("Aurora 1", view.channelName.getText().toString());
        // The schedule has one row for each event the provider holds for channel 101.
        assertEquals(app.epgProvider.getChannel("101").getEvents().size(), view.adapter.getCount());
        // it opens at what is on now, with the synopsis from the guide
        shadowOf(Looper.getMainLooper()).idle();
        Event first = view.adapter.getItem(view.eventList.getFirstVisiblePosition());
        assertTrue(first.isLiveNow());
        TextView synopsis = view.eventList.getChildAt(0).findViewById(R.id.event_long_synopsis);
        // The long synopsis arrives later, so the test waits until the text is not empty.
        assertTrue(Host.runUntil(app, () -> synopsis.getText().length() > 0));
        assertEquals(app.epgProvider.getEventWithDetails(first.id).longSynopsis, synopsis.getText().toString());

        view.nextChannelButton.performClick();
        assertEquals("Aurora 2", view.channelName.getText().toString());
        view.previousChannelButton.performClick();
        // Two steps back from Aurora 2 pass Aurora 1 and land on Otter Kids, so stepping back from
        // the first channel does not stop there.
        view.previousChannelButton.performClick();
        assertEquals("Otter Kids", view.channelName.getText().toString());
    }

    @Test
    public void detailsShowTheProgrammeAndButtonsForWhatCanBeDone() throws Exception {
        CurrentEvents now = (CurrentEvents) App.signedInStarbox();
        now.currentEventsAdapter.getView(6, null, now.eventList).performClick();
        ChannelView channel = (ChannelView) App.next(); // 7 Lantern Series: catch-up on the box, recordable
        // The times below are set from the real clock, which this class never mocks.
        long t = System.currentTimeMillis();

        // A day ago is in the past on a channel with catch-up: playable, not recordable, and no
        // reminder.
        EventDetails past = details(channel, t - 24 * HOUR);
        EventWithDetails e = past.event;
        assertEquals(e.title, text(past, R.id.event_title));
        assertEquals("Lantern Series", text(past, R.id.event_channel));
        assertEquals(e.durationString(), text(past, R.id.event_time));
        assertEquals(e.shortSynopsis, text(past, R.id.event_short_synopsis));
        assertEquals(e.longSynopsis, text(past, R.id.event_long_synopsis));
        buttons(past, R.drawable.ic_play, R.drawable.ic_record_disabled, View.GONE);
        assertEquals(past.getString(R.string.enable_recording), text(past, R.id.recording_button));

        // the programme after the current one: recordable, with a reminder
        Event next = now.currentEventsAdapter.getItem(6).getCurrentEvents().get(2);
        // One minute after its start makes details pick that programme and not the one before it.
        buttons(details(channel, next.startTime.getTime() + 60000), View.GONE, R.drawable.ic_record, R.drawable.ic_reminder);

        // Four steps forward from the seventh channel reach the eleventh.
        for (int i = 0; i < 4; i++) channel.nextChannelButton.performClick();
        assertEquals("Goalpost 2", channel.channelName.getText().toString()); // 11: no catch-up, not recordable
        // With no catch-up, a past programme shows a disabled play icon rather than no play
        // button.
        buttons(details(channel, t - 24 * HOUR), R.drawable.ic_play_disabled, R.drawable.ic_record_disabled, View.GONE);
        // A programme three hours ahead on the same channel offers a reminder, but recording stays
        // disabled.
        buttons(details(channel, t + 3 * HOUR), View.GONE, R.drawable.ic_record_disabled, R.drawable.ic_reminder);
    }

    @Test
    public void searchGivesPastThenComingProgrammesOfTheVisibleChannelsAndOpensOne() throws Exception {
        CurrentEvents now = (CurrentEvents) App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        // Plan S narrows the visible channels, and the search is expected to keep to them.
        PlansTest.choosePlan(now, "S");
        assertTrue(Host.runUntil(app, () -> now.currentEventsAdapter.getCount() == 5));
        android.view.Menu bar = shadowOf(now).getOptionsMenu(); // the action bar's search
        // The first item in the options menu opens the search screen.
        bar.performIdentifierAction(bar.getItem(0).getItemId(), 0);
        Search search = (Search) App.next();
        ((EditText) search.findViewById(R.id.search_text)).setText("Salt Harb");
        assertTrue(Host.runUntil(app, () -> search.resultsAdapter.getCount() > 0));

        // the 50 latest airings before now, then the 50 first to come, in time order, on plan S's channels only
        long t = System.currentTimeMillis();
        List<Long> past = new ArrayList<>(), coming = new ArrayList<>(), found = new ArrayList<>();
        boolean elsewhere = false;
        // Builds the expected list from the database. Channel ids compared as strings above "105"
        // fall outside plan S, and the rest are split at t into past and coming airings.
        try (Cursor c = app.dbOpenHelper.getReadableDatabase().rawQuery("SELECT startTime, channel_id FROM event WHERE title=? ORDER BY startTime", new String[]{"Salt Harbour"})) {
            while (c.moveToNext()) {
                if (c.getString(1).compareTo("105") > 0) elsewhere = true;
                else (c.getLong(0) < t ? past : coming).add(c.getLong(0));
            }
        }
        // The data must hold airings outside the plan and on both sides of now, or the checks
        // below would prove little.
        assertTrue(elsewhere && !past.isEmpty() && !coming.isEmpty());
        // Keeps the last 50 past airings: with 70, subList(20, 70) is used.
        List<Long> expected = new ArrayList<>(past.subList(Math.max(0, past.size() - 50), past.size()));
        // Keeps the first 50 coming airings, or all of them if there are fewer.
        expected.addAll(coming.subList(0, Math.min(50, coming.size())));
        int count = search.resultsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            assertTrue(search.resultsAdapter.getItem(i).channelId.compareTo("105") <= 0);
            found.add(search.resultsAdapter.getItem(i).startTime.getTime());
        }
        // Compares lists, so order counts: the past airings come first, then the coming ones.
        assertEquals(expected, found);

        // Taps the last result, a coming airing, and expects its details to open.
        search.resultList.performItemClick(null, count - 1, count - 1);
        EventDetails details = (EventDetails) App.next();
        assertEquals("Salt Harbour", text(details, R.id.event_title));
        assertEquals(search.resultsAdapter.getItem(count - 1).id, details.event.id);

        // a term that is no valid match expression, an unbalanced quote, finds nothing
        ((EditText) search.findViewById(R.id.search_text)).setText("Salt \"Harb");
        // The search ends with no results rather than an error.
        assertTrue(Host.runUntil(app, () -> search.resultsAdapter.getCount() == 0));
    }

    /** Taps the schedule's row of the programme on at the time and opens its details. */
    static EventDetails details(ChannelView channel, long at) {
        // getEarliestClosestPosition turns the time into the schedule row to tap.
        int position = channel.adapter.getEarliestClosestPosition(new java.util.Date(at));
        channel.adapter.getView(position, null, channel.eventList).performClick();
        return (EventDetails) App.next();
    }

    /** The play and recording buttons' icons, or GONE, and the reminder button's icon or GONE. */
    static void buttons(EventDetails details, int play, int record, int reminder) {
        // For each button, the expected value is its visibility when it is not VISIBLE. Otherwise
        // it is the resource the left compound drawable was created from, so one int checks both
        // cases.
        int[] ids = {R.id.play_button, R.id.recording_button, R.id.notification_button};
        int[] expected = {play, record, reminder};
        for (int i = 0; i < 3; i++) {
            Button b = details.findViewById(ids[i]);
            assertEquals(expected[i], b.getVisibility() != View.VISIBLE ? b.getVisibility()
                    : shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    static String text(EventDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
