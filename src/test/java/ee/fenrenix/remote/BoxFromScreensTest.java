package ee.fenrenix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.MyWorldActivity;
import ee.fenrenix.activities.Search;
import ee.fenrenix.activities.myworld.MyWorldTitleAdapter;
import ee.fenrenix.activities.myworld.TitleHelper;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.domain.StarboxState;
import ee.fenrenix.domain.myworld.entity.titles.Title;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Pattern;

/** Channels and programmes sent to the box from the other screens (recordings: RemoteTest). */
@RunWith(RobolectricTestRunner.class)
public class BoxFromScreensTest {
    CurrentEvents events;

    @After
    public void leave() {
        Box.leaveApp();
    }

    @Test
    public void guideScreensSendToTheBox() throws Exception {
        events = (CurrentEvents) App.signedInStarbox();
        Box.on();
        EPGProvider epg = Box.app().epgProvider;
        // a channel this device can play too: the chooser asks where, the box switches
        View both = row("102");
        AlertDialog chooser = chooser(() -> assertTrue(both.findViewById(R.id.current_event_channel_logo).performLongClick()));
        assertEquals("102", Box.send(() -> shadowOf(chooser).clickOnItem(0)).getContent());
        assertEquals(events.getString(R.string.switching_starbox_channel) + ": " + epg.getChannel("102").name, ShadowToast.getTextOfLatestToast());
        // a channel only the box plays: no chooser
        assertEquals("108", Box.send(() -> assertTrue(row("108").findViewById(R.id.current_event_channel_logo).performLongClick())).getContent());
        // a past programme: chooser, then the box plays it
        Event previous = epg.getChannel("102").getCurrentEvents().get(0);
        AlertDialog again = chooser(() -> assertTrue(both.findViewById(R.id.current_event_previous).performLongClick()));
        StarboxState played = Box.send(() -> shadowOf(again).clickOnItem(0));
        assertEquals(Arrays.asList("catchup", previous.id), Arrays.asList(played.getContext(), played.getContent()));
        assertEquals(events.getString(R.string.switching_starbox_event) + ": " + previous.title, ShadowToast.getTextOfLatestToast());
        // search results: a long press plays a past one; the details' play button tunes a live one
        Event past = epg.getChannel("109").getCurrentEvents().get(0);
        Event live = epg.getChannel("109").getCurrentEvent();
        events.showSearch(null);
        Search search = (Search) App.next();
        ListView results = found(search, past);
        int at = position(results, past);
        assertEquals(past.id, Box.send(() -> results.getOnItemLongClickListener().onItemLongClick(results, null, at, at)).getContent());
        ListView liveResults = found(search, live);
        int liveAt = position(liveResults, live);
        liveResults.performItemClick(null, liveAt, liveAt);
        EventDetails details = (EventDetails) App.next();
        assertEquals(Arrays.asList("tv", "109"), Arrays.asList(Box.send(() -> details.findViewById(R.id.play_button).performClick()).getContext(), Box.state().getContent()));
    }

    @Test
    public void myWorldTitlePlaysOnTheBox() throws Exception {
        Activity first = App.signedInStarbox();
        Box.on();
        first.findViewById(R.id.favorites_tab).performClick();
        MyWorldActivity world = (MyWorldActivity) App.next();
        GridView categories = world.findViewById(R.id.gridView);
        assertTrue(Box.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1));
        // the last category before the favourites tile lists the past week's titles
        int lastWeek = categories.getAdapter().getCount() - 2;
        categories.performItemClick(null, lastWeek, lastWeek);
        GridView titles = ((MyWorldActivity) App.next()).findViewById(R.id.gridView);
        // the newest title that the box may play for this account: the list also holds titles
        // whose catch-up is not entitled (TimeMachine Plus channels), and which titles come first
        // depends on the time of day; the entitled channels arrive on their own request
        assertTrue(Box.until(() -> playable(titles) >= 0));
        int pick = playable(titles);
        Title title = ((MyWorldTitleAdapter) titles.getAdapter()).getItem(pick);
        titles.performItemClick(null, pick, pick);
        EventDetails details = (EventDetails) App.next();
        assertTrue(Box.until(() -> details.findViewById(R.id.progress_indicator).getVisibility() != View.VISIBLE));
        StarboxState played = Box.send(() -> {
            details.findViewById(R.id.play_button).performClick();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            }
        });
        // the box plays the title's programme, which the details name (a series episode with its
        // number after the name, "Salt Harbour E16")
        assertEquals("catchup", played.getContext());
        assertEquals(title.getEventId(), played.getContent());
        String aired = Box.app().epgProvider.getEventWithDetails(played.getContent()).title;
        String shown = ((android.widget.TextView) details.findViewById(R.id.event_title)).getText().toString();
        assertTrue(shown + " / " + aired, shown.equals(aired) || shown.matches(Pattern.quote(aired) + " E\\d+"));
    }

    /** The first title with entitled catch-up (MPEG2) content on a channel of the account, or -1. */
    static int playable(GridView titles) {
        MyWorldTitleAdapter adapter = (MyWorldTitleAdapter) titles.getAdapter();
        // past the titles, a loader row may stand while the next page is on its way
        int count = adapter == null ? 0 : adapter.getCount() - (adapter.isLoadingAdditionalItems() ? 1 : 0);
        for (int i = 0; i < count; i++) {
            if (!TitleHelper.filterContentByEntitlementAndEncodingAndAvailableChannels(
                    adapter.getItem(i), true, "MPEG2", Box.app().getAvailableChannelIdList()).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void offlineRefusesCommands() throws Exception {
        events = (CurrentEvents) App.signedInStarbox();
        Box.leaveAndReturn(events);
        assertTrue(Box.state().isOffline());
        int toasts = ShadowToast.shownToastCount();
        // the long press is left unconsumed, and nothing vibrates or tells of a switch
        assertFalse(row("108").findViewById(R.id.current_event_channel_logo).performLongClick());
        AlertDialog chooser = chooser(() -> row("102").findViewById(R.id.current_event_previous).performLongClick());
        shadowOf(chooser).clickOnItem(0);
        assertFalse(Box.vibrating());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    View row(String channelId) {
        ListView list = events.eventList;
        int position = Box.app().epgProvider.getVisibleChannels().indexOf(Box.app().epgProvider.getChannel(channelId));
        return list.getAdapter().getView(position, null, list);
    }

    /** The box/this-device chooser the step opens. */
    AlertDialog chooser(Runnable step) {
        step.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList(events.getResources().getStringArray(R.array.destination_devices)),
                Arrays.asList(dialog.getListView().getAdapter().getItem(0), dialog.getListView().getAdapter().getItem(1)));
        return dialog;
    }

    static ListView found(Search search, Event event) {
        ((EditText) search.findViewById(R.id.search_text)).setText(event.title);
        ListView results = search.findViewById(R.id.search_results);
        assertTrue(Box.until(() -> position(results, event) >= 0));
        return results;
    }

    static int position(ListView results, Event event) {
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (((EventWithDetails) results.getAdapter().getItem(i)).id.equals(event.id)) {
                return i;
            }
        }
        return -1;
    }
}
