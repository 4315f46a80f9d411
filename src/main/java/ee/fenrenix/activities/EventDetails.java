/*
 * Shows one TV event: title, channel, time and synopses, with reminder, recording, play and
 * keywords buttons and an embedded player fragment. The event comes either from an "event" extra
 * looked up through the EPG provider, or from a "title" extra parsed from JSON, filtered and then
 * resolved asynchronously through MyWorldViewModel LiveData. Each path ends in setEvent, which
 * wires the buttons, redraws the views and starts the player; recording task callbacks and
 * dataChanged redraw them again. The `event` field is the state every view and button method
 * reads, so those methods need it set first. While a multiscreen event is live, one delayed task
 * fires a second after its end and either shows the channel's current event or closes the screen.
 */
package ee.fenrenix.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.RecordingService;
import ee.fenrenix.activities.handlers.NotificationButtonHandler;
import ee.fenrenix.activities.handlers.PlayButtonDialogHandler;
import ee.fenrenix.activities.handlers.PlayButtonHandler;
import ee.fenrenix.activities.myworld.MyWorldViewModel;
import ee.fenrenix.activities.myworld.TitleHelper;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.domain.myworld.entity.TstvEventWithEventId;
import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.Title;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.tasks.RecordingTaskFailureListener;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.HandlerHelper;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventDetails extends ActivityWithBack implements RecordingTaskFailureListener {

    /**
     * Posts the delayed current-event update; onDestroy removes that update and closes the helper
     * through stopCurrentEventUpdateTask.
     */
    HandlerHelper handler = new HandlerHelper(EventDetails.class.getName());
    Button notificationButton;
    Button recordingButton;

    RecordingService recordingService;
    /**
     * Null until an event is resolved; on the title path it is set asynchronously, after onCreate
     * has returned.
     */
    EventWithDetails event;
    PlayerFragment player;
    /**
     * Kept so stopCurrentEventUpdateTask can remove the pending update; each schedule call
     * overwrites it.
     */
    Runnable updateCurrentEventTask;
    Button playButton;
    Button keywordsButton;

    /**
     * Non-null only when the activity was opened with a "title" extra; many methods branch on it
     * to choose title behaviour over plain EPG event behaviour.
     */
    private Title title;

    /**
     * Set by the TSTV list observer before it calls setEvent, so preparePlayButton can hand it to
     * the dialog handler; stays null when the title had no matching TSTV events.
     */
    private List<TstvEventWithEventId> tstvEventWithEventIdList;
    private MyWorldViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordingService = new RecordingService(this);

        // The view model must exist before prepareEvent, because the title path requests data
        // through it.
        prepareViewModel();

        setContentView(R.layout.event_details);

        player = (PlayerFragment) getFragmentManager().findFragmentById(R.id.player);

        // Runs last: setEvent may run synchronously here and needs the layout, the player fragment
        // and the view model.
        prepareEvent();
    }

    private void prepareEvent() {
        // A "title" extra takes precedence; the "event" extra is read only when there is none.
        if (hasIntentTitle()) {
            prepareTitleEvent();
        } else {
            setEventIfPresentOrClose();
        }
    }

    private void prepareTitleEvent() {
        // getExtras is non-null here because hasIntentTitle checked it.
        final String titleString = getIntent().getExtras().getString("title");
        title = TitleHelper.titleFromJson(titleString);
        // Keeps the title's TSTV events that pass the filter with the flag true, encoding "MPEG2"
        // and the application's available channel ids.
        final List<TstvEvent> tstvEventList = TitleHelper.filterContentByEntitlementAndEncodingAndAvailableChannels(title, true, "MPEG2", getMainApplication().getAvailableChannelIdList());
        if (tstvEventList == null || tstvEventList.isEmpty()) {
            // With nothing left after filtering, the event is built from the title alone and shown
            // at once, with no request.
            setEvent(TitleHelper.createEventWithDetails(title, null, null));
            Logger.e("EventDetails", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n" +
                    "getEventFromIntent\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        } else {
            requestEventsByTstvEventList(tstvEventList);
        }

    }

    /**
     * Second request of the title path: fetches the event for the HLSRT TSTV event's id, builds
     * the shown event from the title and both parts, then hides the progress indicator that
     * requestEventsByTstvEventList made visible.
     */
    private void requestEventByHLSRTTstvEventId(final TstvEvent hlsrtTstvEvent) {
        viewModel.getHLSRTEventByTstvEventId(hlsrtTstvEvent.id)
                .observe(this, new Observer<Event>() {
                    @Override
                    public void onChanged(@Nullable Event hlsrtEvent) {
                        event = TitleHelper.createEventWithDetails(title, hlsrtTstvEvent, hlsrtEvent);
                        setEvent(event);
                        findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                    }
                });
    }

    private boolean hasIntentTitle() {
        // Only the key's presence is checked, not its value.
        return getIntent().getExtras() != null && getIntent().getExtras().containsKey("title");
    }

    private void prepareViewModel() {
        // Scoped to this activity, so the same instance is returned after a configuration change;
        // init runs on every onCreate.
        viewModel = ViewModelProviders.of(this).get(MyWorldViewModel.class);
        viewModel.init(getMainApplication().myWorldRepository);
    }

    private void setEventIfPresentOrClose() {
        EventWithDetails event = getEventFromIntent();
        if (event != null) {
            setEvent(event);
        } else {
            Logger.w("Demo Tv", "Attempt to set non-existing event");
            // A missing "event" extra or an id the EPG provider does not know closes the screen.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the title path the event is usually still null here, and hasLiveStream then returns
        // false, so no update is scheduled.
        if (hasLiveStream(event)) {
            startCurrentEventUpdateTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCurrentEventUpdateTask();
    }

    EventWithDetails getEventFromIntent() {
        EventWithDetails event = null;
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("event")) {
            String eventId = getIntent().getExtras().getString("event");
            // The provider may return null, which makes setEventIfPresentOrClose finish the
            // activity.
            event = getEPGProvider().getEventWithDetails(eventId);
        }
        return event;
    }

    /**
     * First request of the title path. On each emission the list is stored, then the title's HLSRT
     * TSTV event is looked up: with none, the progress is hidden and a title-only event is shown;
     * otherwise the HLSRT request follows and hides the progress itself.
     */
    private void requestEventsByTstvEventList(final List<TstvEvent> tstvEventList) {
        findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
        viewModel.getEventsByTstvEventList(tstvEventList)
                .observe(this, new Observer<List<TstvEventWithEventId>>() {
                    @Override
                    public void onChanged(@Nullable List<TstvEventWithEventId> tstvEventWithIdList) {
                        tstvEventWithEventIdList = tstvEventWithIdList;
                        Logger.logObject("TstvEventWithEventId list", tstvEventWithIdList);
                        TstvEvent hlsrtTstvEvent = TitleHelper.getHLSRTTstvEvent(title);
                        if (hlsrtTstvEvent == null) {
                            findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                            setEvent(TitleHelper.createEventWithDetails(title, null, null));
                        } else {
                            requestEventByHLSRTTstvEventId(hlsrtTstvEvent);
                        }
                    }
                });
    }

    /**
     * Order matters: prepareButtons assigns the Button fields that updateView's state methods use,
     * and the player starts last. Each call rebinds every listener to the new event.
     */
    void setEvent(EventWithDetails event) {
        this.event = event;
        prepareButtons();
        updateView();
        preparePlayer(player);
    }

    void preparePlayer(PlayerFragment player) {
        // Live play takes precedence and plays the channel by channelId; catch-up plays the event
        // by id; otherwise the player is left alone.
        if (shouldStartLivePlayer()) {
            player.playStream(StreamSession.ContentType.CHANNEL, event.channelId);
        } else if (shouldStartCatchupPlayer()) {
            player.playStream(StreamSession.ContentType.EVENT, event.id);
        }
    }

    boolean shouldStartLivePlayer() {
        // The isStreamPlaying check keeps a repeated setEvent from restarting a running stream.
        return eventHasId() && hasLiveStream(event) && !player.isStreamPlaying();
    }

    protected boolean eventHasId() {
        return event != null && event.id != null;
    }

    boolean shouldStartCatchupPlayer() {
        // Without a title, catch-up needs an ended multiscreen event; with one, only the title's
        // HLSRT content decides, whatever the event.
        if (title == null) {
            return isMultiscreenEvent(event) && event.hasEnded();
        }
        return TitleHelper.hasHLSRTContent(title);
    }

    void updateView() {
        showEventInfo();
        updateNotificationButtonState();
        updatePlayButtonState();
        showRecordingState();
    }

    void prepareButtons() {
        // The channel label and the TV icon both open the channel popup.
        findViewById(R.id.event_channel).setOnClickListener(toggleChannelClickListener());
        findViewById(R.id.tv_icon).setOnClickListener(toggleChannelClickListener());
        prepareRecordingButton();
        prepareNotificationButton();
        preparePlayButton();
        prepareKeywordsButton();
    }

    void prepareRecordingButton() {
        recordingButton = (Button) findViewById(R.id.recording_button);
        // Hidden when recordings are unavailable, though the click listener is still attached.
        if (!getConfiguration().isRecordingsAvailable()) {
            recordingButton.setVisibility(View.GONE);
        }
        recordingButton.setOnClickListener(getToggleRecordingListener());
    }

    void prepareNotificationButton() {
        notificationButton = (Button) findViewById(R.id.notification_button);
        notificationButton.setOnClickListener(new NotificationButtonHandler(this, event));
        notificationButton.setVisibility(event.isFutureEvent() ? View.VISIBLE : View.GONE);
    }

    ArrayList<String> getEmptyIfNotExists(Bundle bundle, String key) {
        // Returns a new empty list when the bundle is null or lacks the key.
        return bundle != null && bundle.containsKey(key) ? bundle.getStringArrayList(key) : new ArrayList<>();
    }

    void preparePlayButton() {
        playButton = (Button) findViewById(R.id.play_button);
        // The title path passes the title and the fetched TSTV list, which may be null; the event
        // path passes only the event.
        if (title != null) {
            playButton.setOnClickListener(new PlayButtonDialogHandler(this, title,tstvEventWithEventIdList));
        } else {
            playButton.setOnClickListener(new PlayButtonHandler(this, event));
        }
        // Visibility is decided apart from which handler was attached.
        boolean visible = isPlayButtonVisible();
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void prepareKeywordsButton() {
        keywordsButton = (Button) findViewById(R.id.keywords_button);
        // Shown only when favorites are configured and the user is authenticated; otherwise
        // hidden.
        if (getConfiguration().isFavoritesAvailable() && getPreferences().isAuthenticated()) {
            keywordsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showKeywordsPopup();
                }
            });
        } else {
            keywordsButton.setVisibility(View.GONE);
        }
    }

    private void showKeywordsPopup() {
        Logger.d(getClass().getSimpleName(), "event.id=" + event.id);
        EventDetailsDialogFragment dialogFragment;
        // The argument key tells the dialog which lookup to run: by event id without a title, by
        // the title's id with one.
        if (title == null) {
            dialogFragment = EventDetailsDialogFragment.getInstance(event.id, EventDetailsDialogFragment.EVENT_ID);
        } else {
            Logger.e("showKeywordsPopup","creating EventDetailsDialogFragment:" + event.id + ", title.id:" + title.id );
            dialogFragment = EventDetailsDialogFragment.getInstance(title.id, EventDetailsDialogFragment.TITLE_ID);
        }
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }


    boolean isPlayButtonVisible() {
        // Visible for events that are not in the future when the remote is available.
        return !event.isFutureEvent() && getConfiguration().isRemoteAvailable();
    }

    protected void showEventInfo() {
        if (event != null) {
            // The row is only ever hidden here, never shown again, so a later event with text
            // keeps it hidden.
            if (getChannelNameOrVOD().trim().isEmpty() && event.durationString().trim().isEmpty()) {
                findViewById(R.id.event_channel_time_holder).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.event_title)).setText(event.title);
            ((TextView) findViewById(R.id.event_channel)).setText(getChannelNameOrVOD());
            ((TextView) findViewById(R.id.event_time)).setText(event.durationString());
            ((TextView) findViewById(R.id.event_short_synopsis)).setText(event.shortSynopsis);
            ((TextView) findViewById(R.id.event_long_synopsis)).setText(event.longSynopsis);
        }
    }

    private String getChannelNameOrVOD() {
        String name = getEPGProvider().getChannelName(event.channelId);
        // A "-" or null name counts as missing: a VOD title then gets the VOD label, and anything
        // else gets "". Example: name "-" with no title gives "".
        if ("-".equals(name) || name == null) {
            if (title != null) {
                if (TitleHelper.isVODTitle(title)) {
                    return getString(R.string.my_world_channel_VOD);
                }
            }
            name = "";
        }
        return name;
    }

    @Override
    public void dataChanged() {
        // Hides the progress shown by getOnTaskStarted and redraws the buttons with the changed
        // data.
        super.dataChanged();
        hideProgress();
        updateView();
    }

    @Override
    public void taskFailed() {
        // Redraws so the recording button reflects the state left by the failed task.
        hideProgress();
        updateView();
    }

    @Override
    public void quotaExceeded() {
        hideProgress();
        // Shows the quota dialog instead of redrawing.
        new RecordingsQuotaExceededDialog(this).show();
    }

    private void hideProgress() {
        findViewById(R.id.progress_indicator).setVisibility(View.GONE);
    }

    void showWhyRecordingButtonIsDisabled() {
        // Reasons are checked in order: authentication, then the channel's recording service, then
        // whether the event is past. If all pass, no toast is shown.
        if (!getPreferences().isAuthenticated()) {
            showToast(R.string.button_disabled_not_authenticated);
        } else if (!getEPGProvider().isRecordingEnabled(event.channelId)) {
            showToast(R.string.button_disabled_recording_service_disabled);
        } else if (!event.isFutureEvent()) {
            showToast(R.string.button_disabled_cannot_record_past_events);
        }
    }

    View.OnClickListener getToggleRecordingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks in the NOT_RECORDABLE state only explain why; any other state toggles the
                // recording.
                if (getRecordingState() != RecordingState.NOT_RECORDABLE) {
                    handleClick();
                } else {
                    showWhyRecordingButtonIsDisabled();
                }
            }

            private void handleClick() {
                Recording recording = getEPGProvider().getRecording(event);
                Runnable onTaskStarted = getOnTaskStarted();
                // No existing recording starts one, and an existing one is deleted. Either task
                // shows progress on start, which dataChanged, taskFailed or quotaExceeded hides.
                if (recording == null) {
                    recordingService.startRecording(event, onTaskStarted);
                } else {
                    recordingService.deleteRecording(recording, onTaskStarted);
                }
            }
        };
    }

    Runnable getOnTaskStarted() {
        return new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
            }
        };
    }

    View.OnClickListener toggleChannelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel currentChannel = getCurrentChannel();
                // The popup opens only when the channel is known and the remote is available.
                if (currentChannel != null && getMainApplication().configuration.isRemoteAvailable()) {
                    showChannelPopup(currentChannel);
                }
            }
        };
    }

    void updateNotificationButtonState() {
        // The icon and the activated flag both mirror whether a reminder is set.
        boolean activated = getEPGProvider().isReminderSet(event);
        int drawableId = activated ? R.drawable.ic_reminder_active : R.drawable.ic_reminder;
        Resources resources = getResources();
        notificationButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
        notificationButton.setActivated(activated);
    }

    void updatePlayButtonState() {
        // The play icon is enabled for a catch-up channel in the STB, a multiscreen event, or a
        // finished recorded event. Activated is always reset to false.
        int drawableId = (getEPGProvider().isCatchUpChannelInStb(event.channelId)
                || getEPGProvider().isMultiscreenEvent(event.channelId, event)
                || isRecordingAvailable()) ?
                R.drawable.ic_play : R.drawable.ic_play_disabled;
        Resources resources = getResources();
        playButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
        playButton.setActivated(false);
        playButton.setText(getText(R.string.play_in_tv));
    }

    void showRecordingState() {
        RecordingState state = getRecordingState();
        // AVAILABLE_FOR_RECORDING maps to the record icon, RECORDED to the active icon and
        // NOT_RECORDABLE to the disabled one; only RECORDED shows the cancel text.
        int drawableId = state == RecordingState.AVAILABLE_FOR_RECORDING ? R.drawable.ic_record :
                state == RecordingState.RECORDED ? R.drawable.ic_record_active :
                        R.drawable.ic_record_disabled;
        int stringId = state == RecordingState.RECORDED ?
                R.string.cancel_recording : R.string.enable_recording;
        Resources resources = getResources();
        recordingButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
        recordingButton.setText(resources.getString(stringId));
        recordingButton.setActivated(state == RecordingState.RECORDED);
    }

    RecordingState getRecordingState() {
        // A disabled channel is NOT_RECORDABLE even if the event is recorded. Otherwise RECORDED
        // wins even after the end; an unended event is AVAILABLE_FOR_RECORDING; an ended,
        // unrecorded one is NOT_RECORDABLE.
        if (!getEPGProvider().isRecordingEnabled(event.channelId)) {
            return RecordingState.NOT_RECORDABLE;
        } else if (isRecordedEvent()) {
            return RecordingState.RECORDED;
        } else if (!event.hasEnded()) {
            return RecordingState.AVAILABLE_FOR_RECORDING;
        }
        return RecordingState.NOT_RECORDABLE;
    }

    boolean isRecordedEvent() {
        // An event without an id is never counted as recorded, and the provider is not queried.
        if (event.id == null) {
            return false;
        }
        return getEPGProvider().isRecorded(event);
    }

    boolean isRecordingAvailable() {
        // A recording counts as playable only once the event has ended.
        return isRecordedEvent() && event.hasEnded();
    }

    public boolean hasLiveStream(EventWithDetails event) {
        // With a title extra and no event yet, this is false; otherwise it needs a multiscreen
        // event that is live now.
        if (hasIntentTitle() && event == null) {
            return false;
        }
        return (isMultiscreenEvent(event) && event.isLiveNow());
    }

    public boolean isMultiscreenEvent(EventWithDetails event) {
        return getEPGProvider().isMultiscreenEvent(event.channelId, event);
    }

    public void startCurrentEventUpdateTask() {
        scheduleNextCurrentEventUpdate();
    }

    /**
     * Schedules one run only; CurrentEventUpdater calls setEvent but does not schedule again.
     */
    void scheduleNextCurrentEventUpdate() {
        updateCurrentEventTask = new Runnable() {
            @Override
            public void run() {
                EventDetails.this.updateCurrentEvent();
            }
        };
        handler.postDelayed(updateCurrentEventTask, getTimeWhenNextEventIsStartedForSure(event));
    }

    /**
     * Takes the domain Event type, not the imported titles Event.
     */
    long getTimeWhenNextEventIsStartedForSure(ee.fenrenix.domain.Event event) {
        long timeLeft = event.endTime.getTime() - DateUtil.now();
        // Adds a 1000 ms margin past the end so the channel's current event has moved on. Example:
        // an end 30,000 ms away gives a delay of 31,000 ms.
        return timeLeft + 1000;
    }

    void updateCurrentEvent() {
        // The channel is captured now, and the update itself is run on the UI thread.
        Channel channel = getCurrentChannel();
        getMainApplication().runInUIThread(new CurrentEventUpdater(channel));
    }

    Channel getCurrentChannel() {
        return getEPGProvider().getChannel(event.channelId);
    }

    public void stopCurrentEventUpdateTask() {
        if (handler != null) {
            // Removes the pending update before closing the helper.
            handler.removeCallbacks(updateCurrentEventTask);
            handler.close();
        }
    }

    enum RecordingState {
        NOT_RECORDABLE,
        AVAILABLE_FOR_RECORDING,
        RECORDED
    }

    /**
     * Looks up the channel's current event when run: with no details found the activity finishes,
     * otherwise the new event replaces the shown one.
     */
    class CurrentEventUpdater implements Runnable {

        private final Channel channel;

        public CurrentEventUpdater(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            EventWithDetails newEvent = getStartedEvent();
            if (newEvent == null) {
                EventDetails.this.finish();
            } else {
                setEvent(newEvent);
            }
        }

        EventWithDetails getStartedEvent() {
            return getEPGProvider().getEventWithDetails(channel.getCurrentEvent().id);
        }
    }

}
