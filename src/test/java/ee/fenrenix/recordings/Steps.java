package ee.fenrenix.recordings;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.activities.ChannelView;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.Recordings;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.tasks.EnableRecordingTask;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.DateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;

/** Test helper: the steps a signed-in set-top-box user takes to reach the recordings' jobs. */
final class Steps {
    private Steps() {
    }

    static MainApplication app() {
        return (MainApplication) App.app();
    }

    /** Pairs the set-top box and waits until the personal data it loads has arrived. */
    static CurrentEvents signedIn() throws Exception {
        CurrentEvents screen = (CurrentEvents) App.signedInStarbox();
        MainApplication app = app();
        Host.runUntil(app, () -> !app.epgProvider.getRecordedChannelIds().isEmpty() && !app.epgProvider.getVisibleChannels().isEmpty()
                && app.getRecordingsQuotaService().getTotalRecordingsQuotaInMinutes() > 0);
        Host.runStartedServices(app);
        return screen;
    }

    /** Future events, not yet recorded, on the given channels, soonest first. */
    static List<Event> freshEvents(String... channelIds) {
        List<Event> events = new ArrayList<>();
        for (String channelId : channelIds) {
            for (Event event : app().epgProvider.getChannel(channelId).getEvents()) {
                if (event.startTime.getTime() > DateUtil.now() + 600000 && !app().epgProvider.isRecorded(event)) {
                    events.add(event);
                }
            }
        }
        events.sort((a, b) -> a.startTime.compareTo(b.startTime));
        return events;
    }

    /** The guide's row of the channel: that channel's schedule. */
    static ChannelView openChannel(CurrentEvents guide, String channelId) {
        ListAdapter rows = guide.eventList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Channel) rows.getItem(i)).id.equals(channelId)) {
                rows.getView(i, null, guide.eventList).performClick();
                return (ChannelView) App.next();
            }
        }
        throw new AssertionError("channel " + channelId + " is not in the guide");
    }

    /** The event in its channel's schedule: its details. */
    static EventDetails openDetails(CurrentEvents guide, Event event) {
        ChannelView channel = openChannel(guide, app().epgProvider.getEventWithDetails(event.id).channelId);
        row(channel.findViewById(R.id.channel_event_list), event.id).performClick();
        return (EventDetails) App.next();
    }

    /** The row of a list that shows the Event or Recording with this id. */
    static View row(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (id.equals(item instanceof Event ? ((Event) item).id : ((Recording) item).id)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(id + " is not listed");
    }

    static boolean listed(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((Recording) list.getAdapter().getItem(i)).id)) {
                return true;
            }
        }
        return false;
    }

    /** Records the event through the app's own task, as the details' record button does. */
    static Recording record(Event event) {
        TaskRunnerService.runTaskImmediately(app(), EnableRecordingTask.class, event.id);
        if (!Host.runUntil(app(), () -> app().epgProvider.isRecorded(event))) {
            throw new AssertionError(event.id + " was not recorded");
        }
        Host.runStartedServices(app());
        return app().epgProvider.getRecording(event);
    }

    static Recordings openRecordings(BaseActivity screen) {
        screen.findViewById(R.id.recordings_tab).performClick();
        return (Recordings) App.next();
    }

    /** Lets the clock run, so the activity monitor connects to the box, and waits for its state. */
    static void connectBox() {
        if (!Host.runUntil(app(), () -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return !app().getStarboxState().isOffline();
        })) {
            throw new AssertionError("the box did not connect");
        }
    }

    static boolean visible(BaseActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
