/*
 * Picks and describes the catch-up (TSTV) events attached to a Title, and derives display values
 * from a Title: entitlement, VOD and rental checks, progress, duration, formatted start dates and
 * rental price strings. Event lists are collected from the title's content entries, optionally
 * filtered by entitlement, encoding profile or channel, then grouped by start time in a sorted
 * map. Nearest-event lookups take the latest group that started at or before getNow(), falling
 * back to the earliest upcoming group. The static now field is shared by all these lookups, so
 * setting it through setNow changes every nearest-event result until it is reset to null.
 */
package ee.fenrenix.activities.myworld;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.domain.myworld.entity.titles.Content;
import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.Offer;
import ee.fenrenix.domain.myworld.entity.titles.Product;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.GsonHelper;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.threeten.bp.Duration;

public class TitleHelper {

    /**
     * Fixed clock for getNow(); null means the real current time is used.
     */
    private static Date now;

    /**
     * The explicit tstvEvent wins for start, end and channel; otherwise the title's nearest
     * past-or-future event is used, with an empty HD list so the first event of the chosen
     * start-time group is taken. With no event at all, getStartDateOfEvent returns an info object
     * whose fields are null, so the result carries null dates and channel. The event id comes only
     * from the event argument and stays null when it is absent or empty.
     */
    public static EventWithDetails createEventWithDetails(Title title, TstvEvent tstvEvent, Event event) {
        TstvEvent tstvEventFromTitle = getTstvNearestPastOrFutureEvent(title, Collections.<String>emptyList());
        if(tstvEventFromTitle == null){
            List<TstvEvent> tstvEvents = getTstvEvents(title, true);
            if(tstvEvents == null || tstvEvents.size() == 0){
                tstvEvents = getTstvEvents(title, false);
            }
            if(tstvEvents != null && tstvEvents.size()>0){
                tstvEventFromTitle = tstvEvents.get(0);
            }
        }

        LocalEventInfo eventInfo=null;

        if (tstvEvent != null) {
            eventInfo = getStartDateOfEvent(tstvEvent);
        } else {
            eventInfo = getStartDateOfEvent(tstvEventFromTitle);
        }

        String eventId = null;


        if (event != null && !TextUtils.isEmpty(event.id)) {
            eventId = event.id;
        }

        return new EventWithDetails(eventId,
                title.getNameWithEpisodesIfAvailable(), eventInfo.start, eventInfo.end, eventInfo.channelId, title.shortSynopsis,title.longSynopsis );
    }

    /**
     * Uses the shared Gson instance from GsonHelper, so it serialises with the same settings that
     * titleFromJson reads back.
     */
    public static String titleToJson(Title title) {
        Gson gson = GsonHelper.getGson();
        return gson.toJson(title, Title.class);
    }

    public static Title titleFromJson(String json) {
        Gson gson = GsonHelper.getGson();
        return gson.fromJson(json, Title.class);
    }


    /**
     * Returns the entitlement of the first content whose event list contains the given event; an
     * event found in no content gives false.
     */
    public static boolean isEntitled(Title title, TstvEvent tstvEventById) {
        for (Content content : title.getContentList()) {
            if (content.tstvEvents != null) {
                if (content.tstvEvents.tstvEvent.contains(tstvEventById)) {
                    return content.entitlementState.equals("Entitled");
                }
            }
        }
        return false;
    }

    /**
     * Titles that carry an event id always report false here, even if their contents hold TSTV
     * events.
     */
    public static boolean hasTstvEvents(Title title) {
        if (title.getEventId() == null) {

            for (Content content : title.getContentList()) {
                if (content.tstvEvents != null &&
                        content.tstvEvents.tstvEvent != null &&
                        !content.tstvEvents.tstvEvent.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * An empty content list, or a first content with no TSTV event list, counts as VOD. Otherwise
     * the first content decides alone: with prices "2.99" and "0" the loop breaks on "0" and
     * returns false, and a content with no products also returns false because the loop never
     * runs.
     */
    public static boolean isVODTitle(Title title) {
        List<Content> contentList = title.getContentList();
        if (contentList.isEmpty()) {
            return true;
        }
        for (Content content : contentList) {

            if (null == content.tstvEvents) {//VOD
                return true;
            }
            // only the first content is checked; every product needs a positive list price
            boolean isRentalTitle = false;
            for (Product product : content.getProductsList()) {
                if (TextUtils.isEmpty(product.listPrice) || !(Double.parseDouble(product.listPrice) > 0)) {
                    isRentalTitle = false;
                    break;
                }
                isRentalTitle = true;
            }
            return isRentalTitle;
        }
        return false;
    }


    /**
     * Only entitled events are considered; the title qualifies as soon as one of them is on a
     * channel in catchupChannelIds.
     */
    public static boolean isCatchupChannelsAvailable(Title title, Collection<String> catchupChannelIds) {
        List<TstvEvent> title24H = getTstvEvents(title, true);
        for (TstvEvent tstvEvent : title24H) {
            if (catchupChannelIds.contains(TstvEvent.getChannelId(tstvEvent))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The window opens at the start of today in the back-office time zone minus tstvDepth days.
     * With tstvDepth 7, an event that started any time since the start of the day a week ago
     * qualifies, provided it is not a future event.
     */
    public static boolean isCatchUpEventInMyWorld(TstvEvent tstvEvent, Integer tstvDepth) {
        Date catchUpMyWorldAvailableOffset = DateUtil.addDays(DateUtil.beginningOfTodayInBackOfficeTimeZone(), -tstvDepth);
        return tstvEvent != null && !tstvEvent.isFutureEvent()
                && !tstvEvent.isStartTimeBefore(catchUpMyWorldAvailableOffset);
    }

    /**
     * Both predicates must pass, and contents without an event list are skipped. A null
     * encodingProfile matches nothing, so it yields an empty list. Events keep content order,
     * which later decides the first event within a start-time group.
     */
    private static List<TstvEvent> getTstvEventsByEntitledByEncodingProfile(Title title, final boolean entitled, final String encodingProfile) {
        if (title != null && !title.getContentList().isEmpty()) {
            MyPredicate<Content> entitledPredicate = createEntitledPredicate(entitled);
            MyPredicate<Content> encodingProfilePredicate = createEncodingProfilePredicate(encodingProfile);
            List<TstvEvent> list = new ArrayList<>();
            for (Content content : title.getContentList()) {
                if (entitledPredicate.test(content) && encodingProfilePredicate.test(content) && content.tstvEvents != null) {
                    list.addAll(content.tstvEvents.tstvEvent);
                }
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Plain holder for the availability window and channel of one event. All fields stay null when
     * it is built for a null event.
     */
    protected static class LocalEventInfo {
        Date start;
        Date end;
        public String channelId;

    }
    /**
     * The start and end are parsed from the event's ISO-8601 availability strings. The method
     * never returns null, so callers can read the fields without a check.
     */
    public static LocalEventInfo getStartDateOfEvent(TstvEvent tstvEvent){
        if (tstvEvent == null) {
            return new LocalEventInfo();
        } else {
            LocalEventInfo eventInfo = new LocalEventInfo();
            eventInfo.start = DateUtil.fromISO8601Format(tstvEvent.availabilityStart);
            eventInfo.end = DateUtil.fromISO8601Format(tstvEvent.availabilityEnd);
            eventInfo.channelId = TstvEvent.getChannelId(tstvEvent);
            return eventInfo;

        }
    }


    /**
     * Narrows by entitlement and encoding profile first, then keeps only events on the listed
     * channels, preserving their order.
     */
    public static List<TstvEvent> filterContentByEntitlementAndEncodingAndAvailableChannels(Title title, boolean entitled, String encodingProfile, List<String> catchupChannelIds) {
        List<TstvEvent> allTstvEvents = getTstvEventsByEntitledByEncodingProfile(title, entitled, encodingProfile);
        List<TstvEvent> filteredTstvEvents = filterByChannels(allTstvEvents,catchupChannelIds);
        Logger.logObject("filterContentByEntitlementAndEncodingAndAvailableChannels, TstvEvents:", filteredTstvEvents);
        return filteredTstvEvents;
    }

    /**
     * When entitled is false, every content with an event list contributes, whatever its
     * entitlement. A null title or one without contents gives an immutable empty list.
     */
    public static List<TstvEvent> getTstvEvents(Title title, final boolean entitled) {
        if (title != null && !title.getContentList().isEmpty()) {
            MyPredicate<Content> entitledPredicate = createEntitledPredicate(entitled);
            List<TstvEvent> list = new ArrayList<>();
            for (Content content : title.getContentList()) {
                if (entitledPredicate.test(content) && content.tstvEvents != null) {
                    list.addAll(content.tstvEvents.tstvEvent);
                }
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }
    private static List<TstvEvent> getEntitledTstvEventsByEncodingProfile(Title title, final String encodingProfile) {
        return getTstvEventsByEntitledByEncodingProfile(title, true, encodingProfile);
    }

    /**
     * Collapses a missing title, events wrapper or list to an empty list, so callers can iterate
     * without null checks.
     */
    public static List<Event> getEvents(Title title) {
        if (title == null || title.events == null || title.events.eventList == null) {
            return Collections.emptyList();
        } else {
            return title.events.eventList;
        }
    }

    /**
     * The encoding profile needs only to contain "HLSRT", and both the content and at least one of
     * its products must be "Entitled".
     */
    public static boolean hasHLSRTContent(Title title) {
        for (Content content: title.getContentList()) {
            if (content.encodingProfile.contains("HLSRT")
                    && content.entitlementState.equals("Entitled")
                    && hasEntitledProduct(content)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasEntitledProduct(Content content) {
        for (Product product : content.getProductsList()) {
            if (product.entitlementState.equals("Entitled")) {
                return true;
            }
        }
        return false;
    }

    protected static MyPredicate<Content> createEncodingProfilePredicate(final String encodingProfile) {
        return new MyPredicate<Content>() {
            @Override
            public boolean test(Content content) {
                // Exact match on the content's profile, unlike the substring test in
                // hasHLSRTContent and hasMPEG2Content.
                return encodingProfile != null && encodingProfile.equals(content.encodingProfile);
            }
        };
    }

    protected static MyPredicate<Content> createEntitledPredicate(final boolean entitled) {
        return new MyPredicate<Content>() {
            @Override
            public boolean test(Content content) {
                // Entitled mode requires both the content state and at least one product to be
                // "Entitled"; a content that is entitled but has no entitled product is rejected.
                if (!entitled) {
                    return true;
                } else if ("Entitled".equals(content.entitlementState)) {
                    return hasEntitledProduct(content);
                } else {
                    return false;
                }
            }
        };
    }

    public interface MyPredicate<T> {
        boolean test(T content);
    }

    /**
     * A null event list gives an empty list, and a null channel list filters out every event.
     */
    public static List<TstvEvent> filterByChannels(
            List<TstvEvent> tstvEvents, List<String> availableChannels) {
        if (tstvEvents == null) {
            return Collections.emptyList();
        }
        List<TstvEvent> result = new ArrayList<>();
        for (TstvEvent tstvEvent : tstvEvents) {
            String channelId = TstvEvent.getChannelId(tstvEvent);
            if (availableChannels != null && availableChannels.contains(channelId)) {
                result.add(tstvEvent);
            }
        }
        return result;
    }

    /**
     * Progress is the bookmark as a rounded percentage of the duration. For example, a bookmark of
     * 900 over 3600 seconds gives 900 / 3600 * 100 = 25. A negative event duration is clamped to
     * 0, and a zero duration returns 0 to avoid dividing by zero.
     */
    public static int getProgress(Title title, TstvEvent tsTvEvent) {
        long duration = -1;

        if (tsTvEvent != null) {
            duration = tsTvEvent.getDurationInSeconds();
        }

        if (duration < 0) {
            duration = 0;
        }

        // the title's own duration takes precedence over the event's
        if (title.durationInSeconds != null) {
            duration = title.durationInSeconds;
        }

        if (duration == 0) {
            return 0;
        }

        return Util.safeLongToInt(Math.round((double) title.bookmark / duration * 100));
    }

    /**
     * Uses all events regardless of entitlement and picks the one that started most recently, or
     * else the next upcoming one. The format reuses the second argument for hours and minutes,
     * giving the short date followed by, for example, "14:05".
     */
    public static String getFormattedStartDateOfEvent(Title title) {
        List<TstvEvent> tstvEvents = getTstvEvents(title, false);
        if (tstvEvents.isEmpty()) {
            return "";
        }

        TstvEvent closestEvent = getClosestPreviousEvent(tstvEvents);

        if (closestEvent == null) {
            return "";
        }
        Date startDate = DateUtil.fromISO8601Format(closestEvent.availabilityStart);

        return String.format("%s %2$tH:%2$tM", DateUtil.shortFormat(startDate), startDate);
    }



    /**
     * Lists events grouped by start time in ascending key order, one line per event, showing the
     * id of the event's first channel. The string is both logged and returned.
     */
    public static String printTstvEventsWithFilter(Title title, boolean withPayWall) {
        Logger.d("TitleHelper", String.format("printTstvEventsWithFilter %s", withPayWall));
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<TstvEvent>> entry : getStringListNavigableMap(getTstvEvents(title, withPayWall)).entrySet()) {
            for (TstvEvent tstvEvent : entry.getValue()) {
                String s = String.format("tstvEvent availabilityStart:%s, channelId:%s, tstvEventId:%s",
                        entry.getKey(), tstvEvent.channels.channel.get(0).id, tstvEvent.id);
                Logger.d("TitleHelper", s);
                result.append(s);
                result.append('\n');
            }
        }
        return result.toString();
    }

    /**
     * Nearest entitled event: the most recently started group, else the next upcoming one, taking
     * the first event of that group.
     */
    private static TstvEvent getTstvEvent(Title title) {
        List<TstvEvent> tstvEvents = getEntitledTstvEvents(title);
        if (tstvEvents.isEmpty()) {
            return null;
        }

        return getClosestPreviousEvent(tstvEvents);
    }

    /**
     * Past events are preferred over future ones. Within the chosen start-time group, the first
     * event on an HD channel wins, otherwise the group's first event. It returns null only when
     * the title has no entitled events.
     */
    private static TstvEvent getTstvEventPreferHDChannel(Title title, List<String> hdChannels) {
        List<TstvEvent> tstvEvents = getEntitledTstvEvents(title);
        if (tstvEvents.isEmpty()) {
            return null;
        }
        List<TstvEvent> closestTstvEvents = getClosestPastEventList(tstvEvents);
        if (!closestTstvEvents.isEmpty()) {
            TstvEvent tstvEvent = selectFirstHdChannelTstvEvent(hdChannels, closestTstvEvents);
            return tstvEvent == null ? closestTstvEvents.get(0) : tstvEvent;
        }

        closestTstvEvents = getClosestFutureEventList(tstvEvents);// check for future list
        if (!closestTstvEvents.isEmpty()) {
            TstvEvent tstvEvent = selectFirstHdChannelTstvEvent(hdChannels, closestTstvEvents);
            return tstvEvent == null ? closestTstvEvents.get(0) : tstvEvent;
        }

        return null;
    }

    /**
     * floorEntry gives the group with the greatest start key at or before now. For events at 10:00
     * and 14:00 with now at 12:00, that is the 10:00 group; with now at 09:00 there is none and
     * the list is empty.
     */
    protected static List<TstvEvent> getClosestPastEventList(List<TstvEvent> tstvEvents) {
        NavigableMap<String, List<TstvEvent>> sortedMap = getStringListNavigableMap(tstvEvents);

        Map.Entry<String, List<TstvEvent>> entry = sortedMap.floorEntry(DateUtil.toISOFormat(getNow()));
        if (entry != null) {
            List<String> ids = new ArrayList<>();
            for(TstvEvent e : entry.getValue()){
                ids.add(e.id);
            }
            Logger.d("TitleHelper", "getClosestPreviousEvent: tstvEvent ids:" + ids);
            return entry.getValue();
        }

        return Collections.emptyList();

    }

    /**
     * Returns the first event, in list order, whose channel is in hdChannels; an empty hdChannels
     * list always yields null.
     */
    protected static TstvEvent selectFirstHdChannelTstvEvent(List<String> hdChannels, List<TstvEvent> tstvEvents) {
        Logger.d("TitleHelper", "hd channels: " + hdChannels);
        for (TstvEvent tstvEvent : tstvEvents) {
            if(hdChannels.contains(TstvEvent.getChannelId(tstvEvent))){
                Logger.d("TitleHelper", String.format("hd channels found channel: %s, tstvEventId: %s",TstvEvent.getChannelId(tstvEvent), tstvEvent.id));
                return tstvEvent;
            }
            Logger.d("TitleHelper", "hd channels, not found channel: " + TstvEvent.getChannelId(tstvEvent));
        }
        return null;
    }

    /**
     * ceilingEntry includes a key equal to now. Callers that try the past list first will already
     * have taken an event starting exactly now, so it never reaches this lookup.
     */
    protected static List<TstvEvent> getClosestFutureEventList(List<TstvEvent> tstvEvents) {
        NavigableMap<String, List<TstvEvent>> sortedMap = getStringListNavigableMap(tstvEvents);

        Map.Entry<String, List<TstvEvent>> entry = sortedMap.ceilingEntry(DateUtil.toISOFormat(getNow()));
        if(entry != null){
            System.out.format("ceilingEntry, key:%s, value:%s%n", entry.getKey(), entry.getValue());
        }

        return entry != null ? entry.getValue() : Collections.emptyList();
    }

    /**
     * Combines the floor and ceiling lookups into one choice and returns the first event of the
     * chosen group. It is null only when the input list is empty.
     */
    protected static TstvEvent getClosestPreviousEvent(List<TstvEvent> tstvEvents) {
        NavigableMap<String, List<TstvEvent>> sortedMap = getStringListNavigableMap(tstvEvents);

        Map.Entry<String, List<TstvEvent>> entry = sortedMap.floorEntry(DateUtil.toISOFormat(getNow()));
        if (entry != null) {
            List<String> ids = new ArrayList<>();
            for(TstvEvent event : entry.getValue()){
                ids.add(event.id);
            }
            Logger.d("TitleHelper", "getClosestPreviousEvent: tstvEvent ids:" + ids);
            return entry.getValue().get(0);
        }

        entry = sortedMap.ceilingEntry(DateUtil.toISOFormat(getNow()));// check for future
        return entry != null ? entry.getValue().get(0) : null;

    }

    /**
     * The keys are start times formatted as strings, and the floor and ceiling lookups compare
     * them with getNow() formatted the same way. Events sharing a start time keep their input
     * order inside the group list.
     */
    @NonNull
    private static NavigableMap<String, List<TstvEvent>> getStringListNavigableMap(
            List<TstvEvent> tstvEvents) {
        // group by start time, keys sorted ascending
        NavigableMap<String, List<TstvEvent>> sortedMap = new TreeMap<>();
        for (TstvEvent tstvEvent : tstvEvents) {
            String availabilityStart = DateUtil.toISOFormat(tstvEvent.getStartTime());
            List<TstvEvent> tstvEventsByDate = sortedMap.get(availabilityStart);
            if (tstvEventsByDate == null) {
                tstvEventsByDate = new ArrayList<>();
                sortedMap.put(availabilityStart, tstvEventsByDate);
            }
            tstvEventsByDate.add(tstvEvent);
        }
        return sortedMap;
    }

    /**
     * Same as getTstvEvents(title, true): content and at least one product must be entitled.
     */
    public static List<TstvEvent> getEntitledTstvEvents(Title title) {
        return getTstvEvents(title, true);
    }

    /**
     * Substring test on the profile with no entitlement check, so any MPEG2 content counts.
     */
    public static boolean hasMPEG2Content(Title title) {
        for (Content content: title.getContentList()) {
            if (content.encodingProfile.contains("MPEG2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the first product of the first content and its first offer; any gap in that chain
     * gives "". Equal list and offer prices give one entry, otherwise offer(list). For example,
     * list "3.99" for 2880 minutes and offer "1.99" for "PT24H" give "1.99EUR/24h(3.99EUR/48h)".
     * The minutes are converted with integer division, so 90 minutes shows as 1h.
     */
    public static String getRentalInfo(Title title) {
        if (title == null || title.getContents() == null || title.getContentList().isEmpty()
                || title.getContentList().get(0).getProductsList().isEmpty()) {
            return "";
        }
        Product product = title.getContentList().get(0).getProductsList().get(0);
        if (product.offerPrice == null || product.offerPrice.offer == null || product.offerPrice.offer.isEmpty()) {
            return "";
        }

        Offer offer = product.offerPrice.offer.get(0);

        String price;
        if(product.listPrice.equals(offer.originalOfferPrice)) {
            price = getFormattedRentalInfo(product.listPrice, product.currency, product.rentalPeriodInMinutes / 60);
        } else {
            // The offer's rental period is an ISO-8601 duration parsed with the ThreeTen backport,
            // then truncated to whole hours.
            String offerPriceInfo = getFormattedRentalInfo(offer.originalOfferPrice, product.currency, (int) Duration.parse(offer.rentalPeriod)
                    .toHours());
            String listPriceInfo = getFormattedRentalInfo(product.listPrice, product.currency, product.rentalPeriodInMinutes / 60);
            price = offerPriceInfo + "(" + listPriceInfo + ")";
        }

        return price;
    }

    private static String getFormattedRentalInfo(String price, String currency, int hours) {
        return price + currency + "/" + hours + "h";
    }

    /**
     * The && order means the EPG provider is asked only when both HLSRT and MPEG2 content exist.
     * It is asked about the channel of the HLSRT event nearest to now.
     */
    public static boolean hasMultiscreenContent(Title title, EPGProvider epgProvider) {
        return hasHLSRTContent(title) && hasMPEG2Content(title) && epgProvider.isMultiscreenEnabledFor(getHLSRTChannelId(title));
    }

    /**
     * Entitled events are tried first, with the same past-then-future and HD-preferring rules. If
     * none are entitled, the same rules are applied to all events of the title. It returns null
     * only when the title has no events at all.
     */
    public static TstvEvent getTstvNearestPastOrFutureEvent(Title title, List<String> hdChannels) {
        TstvEvent tsTvEventPreferHDChannel = getTstvEventPreferHDChannel(title, hdChannels);
        List<TstvEvent> tstvEvents = getTstvEvents(title, false);
        if (tstvEvents.isEmpty()) {
            return null;
        }
        if (tsTvEventPreferHDChannel == null) {
            List<TstvEvent> closestTstvEvents = getClosestPastEventList(tstvEvents);
            if (!closestTstvEvents.isEmpty()) {
                tsTvEventPreferHDChannel = selectFirstHdChannelTstvEvent(hdChannels, closestTstvEvents);
                if(tsTvEventPreferHDChannel == null){
                    return closestTstvEvents.get(0);
                }
                return tsTvEventPreferHDChannel;
            }

            closestTstvEvents = getClosestFutureEventList(tstvEvents);
            if (!closestTstvEvents.isEmpty()) {
                tsTvEventPreferHDChannel = selectFirstHdChannelTstvEvent(hdChannels, closestTstvEvents);
                if(tsTvEventPreferHDChannel == null) {
                    tsTvEventPreferHDChannel = closestTstvEvents.get(0);
                }
            }
        }

        return tsTvEventPreferHDChannel;
    }

    /**
     * Same format as getFormattedStartDateOfEvent, but for an event chosen by the caller; a null
     * event gives "".
     */
    public static String getFormattedStartDateOfEventForList(TstvEvent tstvEvent) {
        if(tstvEvent != null){
            Date startDate = DateUtil.fromISO8601Format(tstvEvent.availabilityStart);

            return String.format("%s %2$tH:%2$tM", DateUtil.shortFormat(startDate), startDate);
        }
        return "";
    }

    /**
     * Limited to entitled contents whose profile is exactly "HLSRT", then the nearest past event,
     * else the next upcoming one.
     */
    public static TstvEvent getHLSRTTstvEvent(Title title) {
        List<TstvEvent> tstvEvents = getEntitledTstvEventsByEncodingProfile(title, "HLSRT");
        if (tstvEvents.isEmpty()) {
            return null;
        }
        return getClosestPreviousEvent(tstvEvents);
    }


    public static String getTstvEventId(Title title) {
        TstvEvent tstvEvent = getTstvEvent(title);
        return tstvEvent != null ? tstvEvent.id : null;
    }

    public static String getHLSRTTstvEventId(Title title) {
        TstvEvent tstvEvent = getHLSRTTstvEvent(title);
        return tstvEvent != null ? tstvEvent.id : null;
    }

    /**
     * Passes the possibly null HLSRT event straight to TstvEvent.getChannelId.
     */
    public static String getHLSRTChannelId(Title title) {
        TstvEvent tstvEvent = getHLSRTTstvEvent(title);
        return TstvEvent.getChannelId(tstvEvent);
    }

    /**
     * Takes the duration of the first event across all contents. The title's own duration is used
     * only when that value is negative, including when there are no events and the helper returns
     * -1, and only if the title's duration is positive. Anything still negative becomes 0, so with
     * no events and no title duration the result is 0.
     */
    public static long getDurationInSeconds(Title title) {
        long tstvEventDuration = getTsTvEventDurationSeconds(getTstvEvents(title, false));
        if (title.durationInSeconds != null && title.durationInSeconds > 0 && tstvEventDuration < 0) {
            tstvEventDuration = title.durationInSeconds;
        }
        if (tstvEventDuration < 0) {
            tstvEventDuration = 0;
        }
        return tstvEventDuration;
    }


    private static long getTsTvEventDurationSeconds(List<TstvEvent> tstvEvents) {
        if (tstvEvents.isEmpty()) {
            return -1;
        } else {
            return tstvEvents.get(0).getDurationInSeconds();
        }
    }

    /**
     * Returns a fresh Date on each call while no clock is fixed. A fixed clock is printed to
     * standard output on every read.
     */
    protected static Date getNow() {
        if(now == null){
            return new Date();
        } else {
            System.out.format("getNow():%s%n", DateUtil.toISO8601Format(now));
        }
        return now;
    }

    /**
     * Passing null restores the real clock for all nearest-event lookups.
     */
    protected static void setNow(Date now) {
        TitleHelper.now = now;
    }

}
