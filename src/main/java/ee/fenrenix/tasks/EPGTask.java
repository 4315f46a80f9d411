/*
 * Shared base for tasks that gather programme events per channel and hand them to
 * application.epgProvider. Subclasses feed events through loadEvent or addEvent, which buffer them
 * by channel id. notifyChange then publishes the buffer and clears it, so each call publishes only
 * the events gathered since the previous one. lastEPGUpdateMoreThanDayAgo compares the stored
 * last-update time with 24 hours before now.
 */
package ee.fenrenix.tasks;

import android.database.Cursor;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.EventLoadHelper;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class EPGTask extends Task {

    /*
    Load order: today, tomorrow and yesterday first,
    then the rest of the coming week,
    then the remaining past two weeks.
     */
    final static Integer[] EPG_LOAD_DAY_ORDER = {0, 1, -1, 2, 3, 4, 5, 6, 7, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14};

    /**
     * Buffer between notifyChange calls, keyed by channel id; the lists hold events in the order
     * they were added.
     */
    Map<String, List<Event>> eventsByChannel = new LinkedHashMap<>();

    void loadEvent(Cursor cursor) {
        EventWithDetails eventWithDetails = EventLoadHelper.loadEventWithDetails(cursor);
        addEvent(eventWithDetails);
    }

    void addEvent(EventWithDetails eventWithDetails) {
        Channel channel = application.epgProvider.getChannel(eventWithDetails.channelId);
        // Events whose channel id the provider does not return are dropped and never published.
        if (channel == null) {
            // Do not add events for nonexistent channels
            return;
        }
        List<Event> events = eventsByChannel.get(channel.id);
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(
                new Event(eventWithDetails.id, eventWithDetails.title, eventWithDetails.startTime, eventWithDetails.endTime)
        );
        eventsByChannel.put(channel.id, events);
    }

    void notifyChange() {
        // Copied before clearing, so later addEvent calls, which create fresh lists, do not change
        // the map already given to the provider.
        HashMap<String, List<Event>> notifiedEvents = new HashMap<>(eventsByChannel);
        eventsByChannel.clear();

        application.epgProvider.setEvents(notifiedEvents);
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // Listeners are notified on the UI thread, after setEvents has run on the current
                // thread.
                application.dataChangeNotifier.notifyChangeInCurrentThread();
            }
        });
    }

    boolean lastEPGUpdateMoreThanDayAgo() {
        Preferences prefs = new Preferences(application);
        // With a last update 25 hours ago this returns true; with one 23 hours ago it returns
        // false.
        return prefs.getEpgLastUpdated().before(DateUtil.addHours(new Date(), -24));
    }
}
