/*
 * Keeps the in-memory program guide: channels by id, the visible channel list derived from them,
 * and per-channel sets for recording, set-top-box catch-up and multiscreen, plus recordings and
 * reminder ids. Each setter replaces or merges its data and then fires the shared
 * DataChangeNotifier. The listener registered in the constructor reacts to that by rebuilding
 * visibleChannels from channelsById, using the visible-id filter and the application mode.
 * Reminders also schedule or cancel an alarm that fires five minutes before the event, and a
 * background task persists them. Event details are read on demand from the local database.
 */
package ee.fenrenix.domain;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import ee.fenrenix.ApplicationMode;
import ee.fenrenix.EventNotificationReceiver;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.db.DBOpenHelper;
import ee.fenrenix.tasks.SaveRemindersTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EPGProvider {

    /**
     * Null sentinel meaning no filter: every channel with events is visible. It is compared by
     * identity, so passing null to setVisibleChannelsIds selects it.
     */
    private static final Collection<String> ALL_CHANNELS_VISIBLE = null;
    /**
     * Rebuilt in place with clear and addAll by the data-change listener, so a list reference from
     * getVisibleChannels stays current.
     */
    private List<Channel> visibleChannels = new ArrayList<Channel>();
    Map<String, Channel> channelsById = new HashMap<>();
    private Set<String> recordedChannelIds = new HashSet<>();
    private Set<String> stbCatchUpChannelIds = new HashSet<>();
    /**
     * A TreeSet with natural ordering throws on contains(null), which is why
     * isMultiscreenEnabledFor checks for null first.
     */
    private Set<String> multiscreenChannelIds = new TreeSet<>();
    /**
     * Synchronized because it is read and replaced from more than one thread; getReminders copies
     * it under the same lock.
     */
    private final Set<String> reminders = Collections.synchronizedSet(new HashSet<String>());
    private List<Recording> recordings = new ArrayList<>();
    Collection<String> visibleChannelsIds = ALL_CHANNELS_VISIBLE;
    DataChangeNotifier dataChangeNotifier;
    private DBOpenHelper dbOpenHelper;
    private MainApplication application;

    public EPGProvider(Context context, DBOpenHelper dbOpenHelper, DataChangeNotifier dataChangeNotifier) {
        this.application = (MainApplication) context;
        this.dbOpenHelper = dbOpenHelper;
        this.dataChangeNotifier = dataChangeNotifier;
        // Every notifyChangeInCurrentThread call from this class reruns the visible-channel filter
        // through this listener.
        dataChangeNotifier.addChangeListener(new FilterVisibleChannelsDataChangeListener());
    }

    public List<Channel> getVisibleChannels() {
        return visibleChannels;
    }

    public Channel getVisibleChannelByPosition(int position) {
        // A position at or past the end gives null, so callers can ask beyond the current list
        // size.
        return getVisibleChannels().size() > position ? getVisibleChannels().get(position) : null;
    }

    /**
     * Merges rather than replaces: a known id keeps its existing Channel object, so its events
     * survive, and only name and image are updated. Ids missing from the input stay in the map.
     */
    public void setChannels(List<Channel> channels) {
        for (Channel channel : channels) {
            if (channelsById.containsKey(channel.id)) {
                channelsById.get(channel.id).update(channel.name, channel.getImageUrl());
            } else {
                channelsById.put(channel.id, channel);
            }
        }
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    /**
     * Events are appended to channels already present in channelsById, so setChannels must run
     * first. No change event is fired here.
     */
    public void setEvents(Map<String, List<Event>> eventsMapByChannelId) {
        for (Map.Entry<String, List<Event>> eventsBychannelId : eventsMapByChannelId.entrySet()) {
            Channel channel = getChannel(eventsBychannelId.getKey());
            channel.addEvents(eventsBychannelId.getValue());
        }
    }

    public Channel getChannel(String channelId) {
        return channelsById.get(channelId);
    }

    public String getChannelName(String channelId) {
        Channel channel = getChannel(channelId);
        return channel == null ? "-" : channel.name;
    }

    public void setRecordedChannels(Collection<String> channelIds) {
        recordedChannelIds.clear();
        recordedChannelIds.addAll(channelIds);
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public Set<String> getRecordedChannelIds() {
        return recordedChannelIds;
    }

    public boolean isRecordingEnabled(String channelId) {
        return recordedChannelIds.contains(channelId);
    }

    public boolean isRecorded(Event event) {
        return getRecording(event) != null;
    }

    /**
     * Linear scan matching the event id against each recording's eventId; null when nothing
     * matches.
     */
    public Recording getRecording(Event event) {
        for (Recording recording : recordings) {
            if (event.id.equals(recording.eventId)) {
                return recording;
            }
        }
        return null;
    }

    /**
     * Each recording change refetches the recordings quota before notifying listeners.
     */
    public void setRecordings(List<Recording> recordings) {
        this.recordings.clear();
        this.recordings.addAll(recordings);
        application.getRecordingsQuotaService().fetch();
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public void addRecording(Recording recording) {
        recordings.add(recording);
        application.getRecordingsQuotaService().fetch();
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public void removeRecording(String recordingId) {
        recordings.remove(getRecording(recordingId));
        application.getRecordingsQuotaService().fetch();
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public void setMultiscreenChannels(Collection<String> channelIds) {
        multiscreenChannelIds.clear();
        multiscreenChannelIds.addAll(channelIds);
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public Set<String> getMultiscreenChannelIds() {
        return multiscreenChannelIds;
    }

    public boolean isMultiscreenEnabledFor(String channelId) {
        if (channelId == null) return false;
        return getMultiscreenChannelIds().contains(channelId);
    }

    /**
     * True only for a multiscreen channel whose event is inside the catch-up window or playing
     * now.
     */
    public boolean isMultiscreenEvent(String channelId, EventCatchUp eventCatchUp) {
        return isMultiscreenEnabledFor(channelId) && isEventInCatchUpOrLive(eventCatchUp);
    }

    public boolean isEventInCatchUpOrLive(EventCatchUp eventCatchUp) {
        return isEventInCatchUpAvailabilityPeriod(eventCatchUp) ||
                eventCatchUp.isLiveNow();
    }

    public void setStbCatchUpChannels(Collection<String> channelIds) {

        Logger.d("CHANNELS", "stbList: " + channelIds);
        stbCatchUpChannelIds.clear();
        stbCatchUpChannelIds.addAll(channelIds);
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    public Set<String> getStbCatchUpChannelIds() {
        return stbCatchUpChannelIds;
    }

    public boolean isCatchUpChannelInStb(String channelId) {
        return stbCatchUpChannelIds.contains(channelId);
    }

    public boolean isCatchUpEventInStb(String channelId, EventCatchUp catchUpEvent) {
        return catchUpEvent != null && isCatchUpChannelInStb(channelId) && isEventInCatchUpAvailabilityPeriod(catchUpEvent);
    }

    /**
     * Minimum over visible channels. A null result is replaced by the next channel's value, so
     * channels without a start time are skipped. Example: channels giving null, 18:00 and 17:30
     * end at 17:30. Null when no channel has one.
     */
    public Date getEarliestEventStartTime() {
        Date earliestStartTime = null;
        for (Channel channel : getVisibleChannels()) {
            Date earliestEventInChannel = channel.getEarliestEventStartTime();
            if (earliestStartTime == null || (earliestEventInChannel != null && earliestEventInChannel.before(earliestStartTime))) {
                earliestStartTime = earliestEventInChannel;
            }
        }
        return earliestStartTime;
    }

    /**
     * Maximum over visible channels, with the same handling of nulls as getEarliestEventStartTime.
     */
    public Date getLatestEventEndTime() {
        Date latestEventEndTime = null;
        for (Channel channel : getVisibleChannels()) {
            Date latestEventInChannel = channel.getLatestEventEndTime();
            if (latestEventEndTime == null || (latestEventInChannel != null && latestEventInChannel.after(latestEventEndTime))) {
                latestEventEndTime = latestEventInChannel;
            }
        }
        return latestEventEndTime;
    }

    /**
     * A stored id only counts while the event is still in the future, so a reminder for an event
     * that has started reads as not set.
     */
    public boolean isReminderSet(Event event) {
        return reminders.contains(event.id) && event.isFutureEvent();
    }

    /**
     * Reads the row with this id from the event table; EventInsertHelper writes to the Event
     * table, and SQLite table names ignore case. Null when no row matches.
     */
    public EventWithDetails getEventWithDetails(String eventId) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM event WHERE id=?", new String[]{eventId});
        EventWithDetails eventWithDetails = cursor.moveToNext() ?
                EventLoadHelper.loadEventWithDetails(cursor) :
                null;
        cursor.close();
        return eventWithDetails;
    }

    /**
     * After the set and the alarm change, the whole reminder set is saved by a background task and
     * listeners are notified.
     */
    public void toggleReminder(EventWithDetails eventWithDetails) {
        if (isReminderSet(eventWithDetails)) {
            reminders.remove(eventWithDetails.id);
            removeReminderAlarm(eventWithDetails);
        } else {
            reminders.add(eventWithDetails.id);
            addReminderAlarm(eventWithDetails);
        }
        TaskRunnerService.startTask(application, SaveRemindersTask.class, null);
        dataChangeNotifier.notifyChangeInCurrentThread();
    }

    @NonNull
    private Intent getNotificationEventIntent(Context context, Event event) {
        return new Intent("fenrenix.EventNotification",
                event.getUri(), context, EventNotificationReceiver.class);
    }

    private void removeReminderAlarm(Event event) {
        // Rebuilds the same action, URI and component as addReminderAlarm, so the cancel matches
        // that event's alarm without needing the extras.
        getAlarmManager().cancel(PendingIntent.getBroadcast(application, 0, getNotificationEventIntent(application, event), PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public void addReminderAlarm(EventWithDetails eventWithDetails) {
        Intent intent = getNotificationEventIntent(application, eventWithDetails);
        intent.putExtra("title", eventWithDetails.title);
        intent.putExtra("synopsis", eventWithDetails.longSynopsis);
        intent.putExtra("channel", getChannelName(eventWithDetails.channelId));
        intent.putExtra("startTime", eventWithDetails.startTime.getTime());
        intent.putExtra("id", eventWithDetails.id);
        // Alarm fires five minutes before the start: an event starting at 20:00 alarms at 19:55.
        long alarmTimeInMillis = DateUtil.addMinutes(eventWithDetails.startTime, -5).getTime();
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this event, so toggling again
        // replaces it instead of adding a second alarm.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    AlarmManager getAlarmManager() {
        // Side effect: the notification channel is ensured before any alarm is set or cancelled,
        // so the receiver has a channel to post to.
        createNotificationChannel(application.getBaseContext());
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    private void createNotificationChannel(Context context) {
        Log.e(getClass().getSimpleName(), "createNotificationChannel");
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // Skipped when the manager is unavailable or a channel with this fixed id already
            // exists, which leaves the existing channel's settings as they are.
            if (notificationManager == null || notificationManager.getNotificationChannel(
                    "Elisa_Elamus") != null) {
                Log.e(getClass().getSimpleName(), "skipping channel creation");
                return;
            }
            Log.e(getClass().getSimpleName(), "creating channel");

            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Elisa_Elamus", name, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setReminders(Collection<String> reminderEventIds) {
        reminders.clear();
        reminders.addAll(reminderEventIds);
        // Listeners are notified only on the main thread; a call from another thread updates the
        // set without rerunning the visible-channel filter.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dataChangeNotifier.notifyChangeInCurrentThread();
        }
    }

    public Set<String> getReminders() {
        // A synchronizedSet must be locked by hand for iteration, and the HashSet copy iterates
        // it.
        synchronized (reminders) {
            return new HashSet<>(reminders);
        }
    }

    public Collection<Recording> getRecordings() {
        // Sorts the live list in place, by start time then id, and returns it rather than a copy.
        Collections.sort(recordings);
        return recordings;
    }

    /**
     * Stores the new filter but only notifies when some currently visible channel is not in it. A
     * null argument is the all-visible sentinel and returns without notifying.
     */
    public void setVisibleChannelsIds(Collection<String> visibleChannelsIds) {
        Logger.d("EPGProvider", "visibleChannelsIds: " + visibleChannelsIds);
        this.visibleChannelsIds = visibleChannelsIds;
        if (visibleChannelsIds == ALL_CHANNELS_VISIBLE) {
            return;
        }

        for (Channel visibleChannel : getVisibleChannels()) {
            if (!visibleChannelsIds.contains(visibleChannel.id)) {
                dataChangeNotifier.notifyChangeInCurrentThread();
                return;
            }
        }
    }

    public Recording getRecording(String recordingId) {
        for (Recording recording : recordings) {
            if (recording.id.equals(recordingId)) {
                return recording;
            }
        }
        return null;
    }

    private class FilterVisibleChannelsDataChangeListener implements DataChangeNotifier.DataChangeListener {
        @Override
        public void dataChanged() {
            visibleChannels.clear();
            // Uses every known channel, so a channel hidden earlier reappears once the filter
            // allows it again.
            visibleChannels.addAll(filterVisibleChannelsWithEvents(channelsById.values()));
        }
    }

    /**
     * In over-air mode the order follows visibleChannelsIds; in all other modes it follows
     * ChannelComparator.
     */
    List<Channel> filterVisibleChannelsWithEvents(Collection<Channel> channels) {
        if (new Preferences(application).getApplicationMode() == ApplicationMode.OVER_AIR) {
            List<Channel> overAirFilteredChannels = getOverAirFilteredChannels(channels);
            Logger.d("EPGProvider", "overAirFilteredChannels: " + overAirFilteredChannels);
            return overAirFilteredChannels;
        } else {
            List<Channel> filteredChannels = getFilteredChannels(channels);
            Logger.d("EPGProvider", "filteredChannels: " + filteredChannels);
            return filteredChannels;
        }
    }

    @NonNull
    private List<Channel> getOverAirFilteredChannels(Collection<Channel> channels) {
        // Before a plan is applied (ALL_CHANNELS_VISIBLE) every channel shows, as in the other
        // modes. A repeated id adds its channel twice.
        if (visibleChannelsIds == ALL_CHANNELS_VISIBLE) {
            return getFilteredChannels(channels);
        }
        List<Channel> result = new ArrayList<>();
        for (String visibleChannelsId : visibleChannelsIds) {
            for (Channel channel : channels) {
                if (visibleChannelsId.equals(channel.id) && isVisibleChannelWithEvents(channel)) {
                    result.add(channel);
                }
            }
        }
        // Copy of an already fresh list; order is the id order first, then map order within one
        // id.
        return new ArrayList<>(result);
    }

    @NonNull
    private List<Channel> getFilteredChannels(Collection<Channel> channels) {
        // The TreeSet sorts and also drops any channel the comparator rates equal to one already
        // added, such as two channels with the same logical number.
        Set<Channel> filteredChannels = new TreeSet<>(new ChannelComparator());
        for (Channel channel : channels) {
            if (isVisibleChannelWithEvents(channel)) {
                filteredChannels.add(channel);
            }
        }
        return new ArrayList<>(filteredChannels);
    }

    boolean isVisibleChannelWithEvents(Channel channel) {
        // Visible means no filter or an id listed in the filter; a channel without events is never
        // shown.
        boolean isVisible = visibleChannelsIds == ALL_CHANNELS_VISIBLE || visibleChannelsIds.contains(channel.id);
        return isVisible && channel.hasEvents();
    }

    /**
     * Channels with a logical channel number come first, in ascending order, and those without one
     * follow, ordered by id. Example: numbers 3 and 1, and ids "b" and "a" without numbers, sort
     * as 1, 3, a, b.
     */
    static class ChannelComparator implements Comparator<Channel> {

        @Override
        public int compare(Channel channel1, Channel channel2) {
            if (channel1.getLogicalChannelNumber() != null && channel2.getLogicalChannelNumber() != null)
                return channel1.getLogicalChannelNumber().compareTo(channel2.getLogicalChannelNumber());
            else if (channel1.getLogicalChannelNumber() == null && channel2.getLogicalChannelNumber() == null)
                return channel1.getId().compareTo(channel2.getId());
            else
                return channel1.getLogicalChannelNumber() != null ? -1 : 1;
        }
    }

    /**
     * Catch-up window: from the start of today in the back-office time zone, minus the configured
     * number of days, up to now. With 7 days, an event that started at 00:00 seven days ago
     * qualifies, one that started just before does not, and a future event never does. A period of
     * 0 disables catch-up.
     */
    protected boolean isEventInCatchUpAvailabilityPeriod(EventCatchUp event) {
        int catchUpPeriodInDays = application.catchUpManager.getCatchUpPeriodInDays();
        if (catchUpPeriodInDays == 0) return false;

        Date catchUpPeriodBegin = DateUtil.addDays(DateUtil.beginningOfTodayInBackOfficeTimeZone(), -catchUpPeriodInDays);
        return !event.isFutureEvent() && !event.getStartTime().before(catchUpPeriodBegin);
    }
}
