package ee.fenrenix.domain;

import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Holds one channel's identity and its programme events, and answers time queries over them: the
 * past, current and next events, the events overlapping an interval, and the event at a given
 * moment. Events are stored twice, in a set ordered by end time for listing and in a concurrent
 * map keyed by end time for range lookups; addEvents fills both. Equality and hashing use the id,
 * or the name when the id is null or empty.
 */
public class Channel {

    Util util = new Util();

    /**
     * Index of events by their end time.
     */
    private NavigableMap<Date, Event> eventIndexByEndTime = new ConcurrentSkipListMap<Date, Event>();
    /**
     * Ordered by end time alone, so a second event with the same end time is not added here, while
     * the map's put keeps that later event instead.
     */
    private Collection<Event> events = new TreeSet<Event>(new Comparator<Event>() {
        @Override
        public int compare(Event e1, Event e2) {
            return e1.endTime.compareTo(e2.endTime);
        }
    });

    public String id;
    public String name;
    private Integer logicalChannelNumber;
    private String url;

    public Channel(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public Channel(String id, String name, String url, Integer logicalChannelNumber) {
        this(id, name, url);
        this.logicalChannelNumber = logicalChannelNumber;
    }

    public Collection<Event> getEvents() {
        return events;
    }

    boolean hasEvents() {
        return !events.isEmpty();
    }

    public void addEvents(Collection<? extends Event> events) {
        for (Event event : events) {
            this.eventIndexByEndTime.put(event.endTime, event);
        }
        this.events.addAll(events);
    }


    public Event getCurrentEvent() {
        // Element 1 of the past/current/next list, or Event.NO_EVENT when nothing covers the
        // present moment.
        return getCurrentEvents().get(1);
    }

    public List<Event> getCurrentEvents() {
        Date now = new Date(DateUtil.now());
        Event past = Event.NO_EVENT;
        Event current = Event.NO_EVENT;
        Event next = Event.NO_EVENT;
        // The scan starts at the last event that ended before now, so that event can be reported
        // as past; when there is none, the scan starts at now. Example: with events ending at
        // 10:00, 11:00 and 12:00 and now at 10:30, the result is past 10:00, current 11:00 and
        // next 12:00.
        Date earliestPossibleStartTime = eventIndexByEndTime.lowerKey(now);
        for (Event event : util.head(this.eventIndexByEndTime.tailMap(util.firstNotNull(earliestPossibleStartTime, now)).values(), 3)) {
            // An event ending exactly at now is not before it, so it counts as current.
            if (event.endTime.before(now)) {
                past = event;
            } else if (event.startTime.after(now)) {
                // The first upcoming event is the next one; a later one in the scan is not.
                if (next == Event.NO_EVENT) {
                    next = event;
                }
            } else {
                current = event;
            }
        }
        return Arrays.asList(past, current, next);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel another = (Channel) o;
        /*
        if they have ids, the ids MUST match
        If they have no ids, the names must match
        */
        if ((id == null) || id.isEmpty()) {
            return name.equals(another.name);
        } else {
            return id.equals(another.id);
        }
    }

    @Override
    public int hashCode() {
        // Follows equals: the id when there is one, else the name.
        return (id == null) || id.isEmpty() ? name.hashCode() : id.hashCode();
    }

    /**
     * Returns the events that overlap the given time interval.
     */
    public Collection<Event> getEventsWithinPeriod(Date startTime, Date endTime) {
        if (this.events.isEmpty()) {
            return Collections.emptyList();
        }
        if (startTime.equals(endTime)) {
            // to avoid handling equals properties - we use exclusive from and inclusive to
            endTime = new Date(endTime.getTime() + 1);
        }
        // Candidates end strictly after startTime, up to and including the first end time at or
        // past endTime, or endTime itself if there is none. Example: events 10-11, 11-12 and 12-13
        // with the period 10:30-11:30 yield 10-11 and 11-12.
        NavigableMap<Date, Event> potentialEvents = eventIndexByEndTime.tailMap(startTime, false).headMap(util.firstNotNull(eventIndexByEndTime.ceilingKey(endTime), endTime), true);
        if (!potentialEvents.isEmpty() && potentialEvents.lastEntry().getValue().startTime.after(endTime)) {
            // last one starts after endTime -> not within the period
            potentialEvents = potentialEvents.headMap(potentialEvents.lastKey(), false);
        }
        Collection<Event> eventsWithinPeriod = potentialEvents.values();
        // This is a read-only view of the live index, not a copy, so events added later by
        // addEvents can show through it.
        return Collections.unmodifiableCollection(eventsWithinPeriod);
    }


    public Event getEventAt(Date date) {
        // An event ending exactly at date is excluded, so at 11:00 the event starting at 11:00 is
        // chosen. The result is null when no event ends later or when the first one has not yet
        // started.
        SortedMap<Date, Event> events = this.eventIndexByEndTime.tailMap(date, false);
        if (events.isEmpty()) {
            return null;
        }
        Event firstEvent = eventIndexByEndTime.get(events.firstKey());
        return firstEvent.startTime.after(date) ? null : firstEvent;
    }

    @Override
    public String toString() {
        return id + "/" + name;
    }

    public Date getEarliestEventStartTime() {
        // This is the start of the event with the earliest end time, or null when there are no
        // events.
        return eventIndexByEndTime.isEmpty() ? null : eventIndexByEndTime.firstEntry().getValue().startTime;
    }

    public Date getLatestEventEndTime() {
        return eventIndexByEndTime.isEmpty() ? null : eventIndexByEndTime.lastEntry().getValue().endTime;
    }

    /**
     * @return Channel Id
     */
    public String getTraxisId() {
        return id;
    }

    public String getImageUrl() {
        return url;
    }

    public void update(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public Integer getLogicalChannelNumber() {
        return logicalChannelNumber;
    }
}
