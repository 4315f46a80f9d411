/*
 * Runs the remote-control screen for the set-top box. It mirrors the box state delivered through
 * the application's listener into exactly one of eight state layouts, and turns button taps,
 * gallery gestures and seek-bar and volume-bar releases into named commands sent through
 * StarboxTask. newStarboxState branches first on the power string and then on the playback
 * context; each context handler shows a layout and fills the TV or player views. A self-reposting
 * timer runnable advances the TV progress bar, or estimates the player position between state
 * pushes. The fields currentChannel, currentPlayerEvent, currentMovieInfo and currentRecording are
 * shared by the state handlers, the timer and the click listeners.
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.domain.MovieInfo;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.domain.StarboxState;
import ee.fenrenix.tasks.LoadMovieInfo;
import ee.fenrenix.tasks.StarboxTask;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.HandlerHelper;
import ee.fenrenix.utils.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Receives box state through newStarboxState, the StarboxStateListener callback registered in
 * onCreate and removed in onDestroy.
 */
public class Remote extends ActivityWithDrawer implements MainApplication.StarboxStateListener {
    /**
     * Channel the box was last told to tune to, set only by setCurrentChannel. It can differ from
     * the gallery selection, and updateTvLayoutOptions compares the two by reference.
     */
    private Channel currentChannel;
    /**
     * Details of the playing movie, filled through setMovieInfo. statePowerOn clears it whenever
     * the context is not vod, so entering vod again triggers a fresh load.
     */
    private MovieInfo currentMovieInfo;
    /**
     * Recording found for the last recording context. It is set to null when the lookup fails,
     * which stops progress estimation for that context.
     */
    private Recording currentRecording;

    RemoteGalleryAdapter galleryAdapter;
    Gallery gallery;
    ProgressBar tvProgressBar;
    /**
     * Mute flag and level last applied by setVolume. The mute toggle reuses currentVolume so that
     * unmuting restores the previous level.
     */
    boolean volumeMuted;
    int currentVolume;
    View volumeControl;
    SeekBar playerSeekBar;
    /**
     * In the tv context this holds the current event of the gallery-selected channel; in
     * livetvpause and catchup it holds the event being played.
     */
    Event currentPlayerEvent;
    private Menu menu;
    /**
     * Shared scale for the TV progress bar and the player seek bar. Position percent times 10
     * lands on it, so 37.5% becomes 375, and SEEK divides by 10 to turn it back into a percent.
     */
    private int seekBarMax = 1000;
    private HandlerHelper timerHandler;
    int refreshIntervalInSeconds = 1;
    /**
     * Reads the live state from the application on every tick rather than a cached copy, so each
     * tick reflects the latest push.
     */
    Runnable updateViews = new Runnable() {
        @Override
        public void run() {
            try {
                StarboxState starboxState = getMainApplication().getStarboxState();
                String context = starboxState.getContext();
                // Returning here still runs the finally block, so polling continues while the box
                // is off.
                if (!starboxState.isOn()) {
                    return;
                }
                // In tv, a finished programme is first replaced with the channel's next event,
                // then the bar is redrawn.
                if ("tv".equals(context)) {
                    updateCurrentPlayerEvent();
                    updateTvProgress();
                } else if (Arrays.asList("livetvpause", "catchup", "recording", "vod", "delfitv", "postimees").contains(context)) {
                    updatePlayerProgress(starboxState);
                }
            } finally {
                // Rescheduling sits in finally so the next tick is posted even when one of the
                // update steps throws.
                scheduleNextUpdate();
            }
        }
    };
    /**
     * Every state layout. showStateLayout makes the one requested visible and hides the rest.
     */
    List<Integer> layouts = Arrays.asList(R.id.layout_offline, R.id.layout_invalid_credentials,
            R.id.layout_invalid_secret, R.id.layout_standby, R.id.layout_menu, R.id.layout_tv, R.id.layout_player,
            R.id.layout_pin);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the views exist; any state push that arrives later goes through
        // newStarboxState.
        getMainApplication().addStarboxStateListener(this);
        setContentView(R.layout.remote_with_drawer);
        createVolumeControl();
        createButtons();
        createTVLayout();
        // Applies the current state once. This must come after the view setup, because
        // showStateLayout touches volumeControl and the layout views. A null state shows the
        // offline layout.
        newStarboxState(getMainApplication().getStarboxState());
        // The handler must exist before scheduleNextUpdate posts to it.
        timerHandler = new HandlerHelper("seekBarTimer");
        scheduleNextUpdate();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed before the handler is closed, so updateViews does not run
        // after the activity is gone.
        timerHandler.removeCallbacks(updateViews);
        timerHandler.close();
        getMainApplication().removeStarboxStateListener(this);
        super.onDestroy();
    }

    void scheduleNextUpdate() {
        // The delay is in milliseconds: 1 second gives 1000 ms.
        timerHandler.postDelayed(updateViews, refreshIntervalInSeconds * 1000);
    }

    /**
     * Estimates the position between state pushes by adding the time elapsed since the state's
     * timestamp, scaled by speed, to the reported percent. Example: 40% with speed 1, a 3600 s
     * item and 18 s elapsed gives 0.4 + 18/3600 = 0.405, which becomes 405 on the 0..1000 bar.
     * With speed 0 (paused) nothing moves, so it returns early.
     */
    private void updatePlayerProgress(StarboxState stateContext) {
        double speed = stateContext.getSpeed();
        if (!currentItemExists(stateContext.getContext()) || speed == 0) return;

        int currentItemDuration = currentItemDuration(stateContext.getContext());
        // Integer division truncates to whole seconds, so the bar moves in steps of one second.
        long secondsSinceLastStateUpdate = (DateUtil.now() - stateContext.getTimestamp()) / 1000;
        double currentProgress = stateContext.getPositionPercent() / 100.0;
        double advanceSinceStateUpdate = (((double) secondsSinceLastStateUpdate * speed) / currentItemDuration);

        int progress = (int) ((currentProgress + advanceSinceStateUpdate) * seekBarMax);
        setPlayerEventProgress(progress);
    }

    /**
     * True only for vod, recording, livetvpause and catchup, and only when the matching field has
     * been loaded.
     */
    private boolean currentItemExists(String context) {
        return ("vod".equals(context) && currentMovieInfo != null)
                || ("recording".equals(context) && currentRecording != null)
                || (Arrays.asList("livetvpause", "catchup").contains(context) && currentPlayerEvent != null);
    }

    /**
     * Dereferences the field without a null check, so it relies on currentItemExists having
     * returned true for the same context. Any other context returns 0.
     */
    private int currentItemDuration(String context) {
        if ("vod".equals(context)) {
            return currentMovieInfo.durationInSeconds;
        }
        if ("recording".equals(context)) {
            return currentRecording.durationInSeconds;
        }
        if (Arrays.asList("livetvpause", "catchup").contains(context)) {
            return currentPlayerEvent.durationInSeconds();
        }
        return 0;
    }

    /**
     * When the shown programme has finished, reloads the event from the channel under the gallery
     * selection, not from currentChannel.
     */
    private void updateCurrentPlayerEvent() {
        if (currentPlayerEvent != null && currentPlayerEvent.hasEnded()) {
            Channel channel = getEPGProvider().getVisibleChannelByPosition(gallery.getSelectedItemPosition());
            setCurrentPlayerEvent(channel);
        }
    }

    /**
     * A long press on a gallery channel tunes the box to it. Plain selection only previews that
     * channel's current event and swaps the action buttons between tune-related and browse-related
     * sets.
     */
    private void createTVLayout() {
        tvProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tvProgressBar.setMax(seekBarMax);
        gallery = (Gallery) findViewById(R.id.channel_gallery);
        // Gallery positions are resolved through getVisibleChannelByPosition, so the adapter must
        // hold the same visible channel list in the same order; dataChanged resets it.
        galleryAdapter = new RemoteGalleryAdapter(this, getEPGProvider().getVisibleChannels());
        gallery.setAdapter(galleryAdapter);
        gallery.setSpacing(Util.dpToPx(this, 1));
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = getEPGProvider().getVisibleChannelByPosition(position);
                setCurrentChannel(channel);
                executeStarboxCommand("SWITCH_CHANNEL", currentChannel.getTraxisId());
                // Returning true consumes the long press.
                return true;
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = getEPGProvider().getVisibleChannelByPosition(position);
                setCurrentPlayerEvent(channel);
                updateTvLayoutOptions(channel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The event field and the views are updated inside runOnUiThread, so callers on any thread,
     * such as the updateViews tick, touch views only on the UI thread. The new currentPlayerEvent
     * becomes visible only once the posted block has run.
     */
    private void setCurrentPlayerEvent(final Channel channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPlayerEvent = channel.getCurrentEvent();
                TextView titleTextView = (TextView) findViewById(R.id.tv_event_title);
                titleTextView.setText(currentPlayerEvent.title);
                View tvEventDescriptionContainer = findViewById(R.id.tv_event_description_container);
                TextView descriptionTextView = (TextView) tvEventDescriptionContainer.findViewById(R.id.description);
                descriptionTextView.setText(currentPlayerEvent.shortDurationString());
                updateTvProgress();
            }
        });
    }

    @Override
    public void dataChanged() {
        // When EPG data changes, the gallery is reloaded with the current visible channels so
        // positions stay aligned with the provider.
        super.dataChanged();
        galleryAdapter.setChannels(getEPGProvider().getVisibleChannels());
    }

    /**
     * Marks the channel as tuned. It shows the catch-up and pause actions only when the channel
     * supports catch-up in the box, hides switch and back, and scrolls the gallery to the
     * channel's index in the visible list.
     */
    protected void setCurrentChannel(Channel channel) {
        currentChannel = channel;
        int catchUpButtonsState = getEPGProvider().isCatchUpChannelInStb(currentChannel.id) ? View.VISIBLE : View.GONE;
        findViewById(R.id.action_catchup).setVisibility(catchUpButtonsState);
        findViewById(R.id.action_pause).setVisibility(catchUpButtonsState);
        findViewById(R.id.action_switch_channel).setVisibility(View.GONE);
        findViewById(R.id.action_back).setVisibility(View.GONE);
        int position = getEPGProvider().getVisibleChannels().indexOf(currentChannel);
        gallery.setSelection(position);
    }

    /**
     * getProgress is scaled by seekBarMax, so a fraction of 0.25 gives 250. Without an event the
     * bar keeps its last value.
     */
    private void updateTvProgress() {
        if (currentPlayerEvent == null) return;
        tvProgressBar.setProgress((int) (currentPlayerEvent.getProgress() * seekBarMax));
    }

    /**
     * Reference equality decides whether the user is on the tuned channel. If so, the catch-up and
     * pause options follow the channel; if the user is browsing another channel, switch and back
     * are offered instead.
     */
    private void updateTvLayoutOptions(Channel channel) {
        if (channel == currentChannel) {
            int visibility = getEPGProvider().isCatchUpChannelInStb(currentChannel.id) ? View.VISIBLE : View.GONE;
            findViewById(R.id.action_catchup).setVisibility(visibility);
            findViewById(R.id.action_pause).setVisibility(visibility);
            findViewById(R.id.action_switch_channel).setVisibility(View.GONE);
            findViewById(R.id.action_back).setVisibility(View.GONE);
        } else {
            findViewById(R.id.action_catchup).setVisibility(View.GONE);
            findViewById(R.id.action_pause).setVisibility(View.GONE);
            findViewById(R.id.action_switch_channel).setVisibility(View.VISIBLE);
            findViewById(R.id.action_back).setVisibility(View.VISIBLE);
        }
    }

    private void createButtons() {
        createPowerButton();
        createTVButtons();
        createMenuButtons();
        createPlayerButtons();
        createPinButtons();
    }

    /**
     * Digits are sent as command names "0" to "9", alongside BACK and OK, for PIN entry in the pin
     * dialog layout.
     */
    private void createPinButtons() {
        findViewById(R.id.pin_button_0).setOnClickListener(createStarboxCommandListener("0"));
        findViewById(R.id.pin_button_1).setOnClickListener(createStarboxCommandListener("1"));
        findViewById(R.id.pin_button_2).setOnClickListener(createStarboxCommandListener("2"));
        findViewById(R.id.pin_button_3).setOnClickListener(createStarboxCommandListener("3"));
        findViewById(R.id.pin_button_4).setOnClickListener(createStarboxCommandListener("4"));
        findViewById(R.id.pin_button_5).setOnClickListener(createStarboxCommandListener("5"));
        findViewById(R.id.pin_button_6).setOnClickListener(createStarboxCommandListener("6"));
        findViewById(R.id.pin_button_7).setOnClickListener(createStarboxCommandListener("7"));
        findViewById(R.id.pin_button_8).setOnClickListener(createStarboxCommandListener("8"));
        findViewById(R.id.pin_button_9).setOnClickListener(createStarboxCommandListener("9"));
        findViewById(R.id.pin_button_back).setOnClickListener(createStarboxCommandListener("BACK"));
        findViewById(R.id.pin_button_ok).setOnClickListener(createStarboxCommandListener("OK"));
    }

    private void createPowerButton() {
        findViewById(R.id.button_power).setOnClickListener(createStarboxCommandListener("POWER"));
    }

    /**
     * Both the title and the description open details for the gallery-selected channel. Catch-up,
     * by contrast, plays the current event of the tuned channel, currentChannel.
     */
    private void createTVButtons() {
        findViewById(R.id.tv_event_title).setOnClickListener(tvEventTitleListener());
        findViewById(R.id.tv_event_description_container).setOnClickListener(tvEventTitleListener());
        findViewById(R.id.action_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("PAUSE", null);
            }
        });
        findViewById(R.id.action_catchup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event currentEvent = getCurrentChannelEvent();
                if (currentEvent == null) return;
                executeStarboxCommand("PLAY_EVENT", currentEvent.id);
            }
        });
        findViewById(R.id.action_switch_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentChannel is updated first, so the command carries the target channel's id.
                setCurrentChannel(getGallerySelectedChannel());
                executeStarboxCommand("SWITCH_CHANNEL", currentChannel.getTraxisId());
            }
        });
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applying the tuned channel moves the gallery back to it and restores the
                // tuned-channel buttons.
                setCurrentChannel(currentChannel);
            }
        });
    }

    /**
     * Returns a new listener on each call, so each view gets its own instance.
     */
    View.OnClickListener tvEventTitleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Channel channel = getGallerySelectedChannel();
                if (channel == null) return;
                Event event = channel.getCurrentEvent();
                // NO_EVENT entries have no details page and are skipped.
                if (event == null || event == Event.NO_EVENT) return;
                Intent intent = new Intent(getBaseContext(), EventDetails.class);
                intent.putExtra("event", event.id);
                startActivity(intent);
            }
        };
    }

    private Channel getGallerySelectedChannel() {
        int selectedItemPosition = gallery.getSelectedItemPosition();
        // Returns null when the gallery has no selection.
        return selectedItemPosition != AdapterView.INVALID_POSITION ? getEPGProvider().getVisibleChannelByPosition(selectedItemPosition) : null;
    }

    private Event getCurrentChannelEvent() {
        return currentChannel == null ? null : currentChannel.getCurrentEvent();
    }

    private void createMenuButtons() {
        findViewById(R.id.button_up).setOnClickListener(createStarboxCommandListener("UP"));
        findViewById(R.id.button_down).setOnClickListener(createStarboxCommandListener("DOWN"));
        findViewById(R.id.button_left).setOnClickListener(createStarboxCommandListener("LEFT"));
        findViewById(R.id.button_right).setOnClickListener(createStarboxCommandListener("RIGHT"));
        findViewById(R.id.button_ok).setOnClickListener(createStarboxCommandListener("OK"));
        findViewById(R.id.button_back).setOnClickListener(createStarboxCommandListener("BACK"));
    }

    private void createPlayerButtons() {
        findViewById(R.id.player_button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("PLAY", null);
            }
        });
        findViewById(R.id.player_button_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("PAUSE", null);
            }
        });
        findViewById(R.id.player_button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("STOP", null);
            }
        });
        findViewById(R.id.player_button_rew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("REW", null);
            }
        });
        findViewById(R.id.player_button_ffw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand("FFW", null);
            }
        });
        // Long-pressing the icon returns to live TV on the channel that broadcasts the playing
        // event. The TV layout is shown at once instead of waiting for the next state push. It
        // returns false, letting the press pass on, when the event, its details or its channel is
        // missing.
        findViewById(R.id.player_channel_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (currentPlayerEvent != null) {
                    EventWithDetails eventWithDetails = getEPGProvider().getEventWithDetails(currentPlayerEvent.id);
                    if (eventWithDetails == null) return false;

                    Channel channel = getEPGProvider().getChannel(eventWithDetails.channelId);
                    if (channel == null) return false;

                    executeStarboxCommand("SWITCH_CHANNEL", channel.getTraxisId());
                    showStateLayout(R.id.layout_tv);

                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.player_event_title).setOnClickListener(playerEventTitleListener());
        findViewById(R.id.player_event_description_container).setOnClickListener(playerEventTitleListener());
        playerSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        playerSeekBar.setMax(seekBarMax);
        playerSeekBar.setOnSeekBarChangeListener(seekBarChangeListener());
    }

    /**
     * Remembers the latest progress and sends SEEK only when the finger lifts. Dividing by 10
     * turns the 0..1000 scale into a percent, so 625 is sent as "62.5". Progress set by the timer
     * also updates the stored value, but nothing is sent until a touch ends.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                executeStarboxCommand("SEEK", Double.toString(((double) progress) / 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }
        };
    }

    View.OnClickListener playerEventTitleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description icon's visibility signals that the content is an EPG event. The
                // livetvpause and catchup handlers show it, while vod, recording and the external
                // players hide it, so details open only for the first two.
                if (currentPlayerEvent == null) return;
                View tvEventDescriptionContainer = findViewById(R.id.player_event_description_container);
                View icon = tvEventDescriptionContainer.findViewById(R.id.icon);
                if (icon.getVisibility() == View.GONE) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), EventDetails.class);
                intent.putExtra("event", currentPlayerEvent.id);
                startActivity(intent);
            }
        };
    }

    /**
     * The event's details are looked up only to find its channel for the icon. If they are absent,
     * the channel stays null and the generic icon is used.
     */
    private void switchPlayerEvent(Event event, int progress) {
        currentPlayerEvent = event;
        EventWithDetails eventWithDetails = getEPGProvider().getEventWithDetails(currentPlayerEvent.id);

        Channel channel = null;
        if (eventWithDetails != null) {
            channel = getEPGProvider().getChannel(eventWithDetails.channelId);
        }
        setPlayerEventDetails(currentPlayerEvent != null ? currentPlayerEvent.title : "",
                currentPlayerEvent != null ? currentPlayerEvent.durationString() : "",
                channel,
                progress);
    }

    /**
     * Text, then icon, then bar position. Callers that want a specific icon set it after this call
     * so it is not replaced.
     */
    private void setPlayerEventDetails(String title, String description, Channel channel, int progress) {
        setPlayerEventInfo(title, description);
        setPlayerEventIcon(channel);
        setPlayerEventProgress(progress);
    }

    private void setPlayerEventProgress(int progress) {
        playerSeekBar.setProgress(progress);
    }

    private void setPlayerEventIcon(Channel channel) {
        // With no channel, a stock icon on a transparent background is shown. Otherwise the
        // channel logo is loaded over the secondary background colour.
        if (channel == null) {
            setPlayerEventIconFromResource(R.drawable.ic_remote_content_channel);
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.player_channel_icon);
            imageView.setBackgroundColor(getResources().getColor(R.color.secondaryBackground));
            getMainApplication().getChannelImageLoader().load(channel, imageView);
        }
    }

    private void setPlayerEventIconFromResource(int icon) {
        ImageView imageView = (ImageView) findViewById(R.id.player_channel_icon);
        imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        imageView.setImageResource(icon);
    }

    private void setPlayerEventInfo(String title, String description) {
        TextView titleTextView = (TextView) findViewById(R.id.player_event_title);
        titleTextView.setText(title);
        View tvEventDescriptionContainer = findViewById(R.id.player_event_description_container);
        TextView descriptionTextView = (TextView) tvEventDescriptionContainer.findViewById(R.id.description);
        descriptionTextView.setText(description);
    }

    private void changePlayerPlayButtonVisibility(StarboxState stateContext) {
        // The play button shows whenever speed is not exactly 1, that is when paused or winding;
        // at normal speed the pause button shows instead.
        setPlayerPlayButtonVisible(stateContext.getSpeed() != 1);
    }

    private void setPlayerPlayButtonVisible(boolean visible) {
        findViewById(R.id.player_button_play).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.player_button_pause).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void createVolumeControl() {
        volumeControl = findViewById(R.id.remote_volume);
        SeekBar volumeBar = (SeekBar) volumeControl.findViewById(R.id.volume_bar);
        volumeBar.setOnSeekBarChangeListener(volumeBarChangeListener());

        // The bar range is 0..256, and its value is sent unchanged as the VOLUME_SET argument.
        volumeBar.setMax(256);

        volumeControl.findViewById(R.id.volume_icon_mute).setOnClickListener(muteVolumeListener());
    }

    /**
     * Like the seek bar, it sends only when the touch ends. Because it always passes mute false,
     * dragging the bar also unmutes.
     */
    SeekBar.OnSeekBarChangeListener volumeBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeVolumeInStarbox(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }
        };
    }

    View.OnClickListener muteVolumeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles mute while keeping the stored level.
                changeVolumeInStarbox(currentVolume, !volumeMuted);
            }
        };
    }

    /**
     * Local state and the bar are updated before the command is sent. Muting sends VOLUME with no
     * data; any other change, unmuting included, sends VOLUME_SET with currentVolume.
     */
    private void changeVolumeInStarbox(int volume, boolean mute) {
        setVolume(volume, mute);

        if (volumeMuted) {
            executeStarboxCommand("VOLUME", null);
        } else {
            executeStarboxCommand("VOLUME_SET", Integer.toString(currentVolume));
        }
    }

    private void setVolume(int volume, boolean mute) {
        this.currentVolume = volume;
        this.volumeMuted = mute;
        updateVolumeBar(volume, mute);
    }

    private void updateVolumeBar(int volume, boolean mute) {
        SeekBar volumeBar = (SeekBar) volumeControl.findViewById(R.id.volume_bar);
        // While muted, the bar shows 0 but currentVolume keeps the old level for when mute is
        // lifted.
        volumeBar.setProgress(mute ? 0 : volume);

        int volume_drawable = mute ? R.drawable.ic_av_volume_muted : R.drawable.ic_av_volume_mute;
        volumeControl.findViewById(R.id.volume_icon_mute).setBackgroundDrawable(getResources().getDrawable(volume_drawable));
    }

    /**
     * Each listener captures its own command string and sends it with no data.
     */
    View.OnClickListener createStarboxCommandListener(final String command) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeStarboxCommand(command, null);
            }
        };
    }

    /* default */ void executeStarboxCommand(String command, String data) {
        // Every command from this screen goes through this single call to StarboxTask, which is
        // given the application.
        StarboxTask.executeStarboxCommand(getMainApplication(), command, data);
    }

    /* default */ void showStateLayout(int layoutId) {
        // Hides every listed layout except the requested one. An id not in the list leaves all of
        // them hidden.
        for (Integer layout : layouts) {
            View view = findViewById(layout);
            // layout is an Integer and layoutId an int, so == unboxes and compares values rather
            // than references.
            view.setVisibility(layout == layoutId ? View.VISIBLE : View.GONE);
        }

        boolean actionbarVisible = shouldShowControlsOnLayout(layoutId);
        // The menu is null until onCreateOptionsMenu runs; setActionBarActionsVisible ignores that
        // case, and onPrepareOptionsMenu applies visibility later.
        setActionBarActionsVisible(menu, actionbarVisible);
        volumeControl.setVisibility(actionbarVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void newStarboxState(StarboxState stateContext) {
        // A null state means no state is known yet, and it is shown as offline, the same as any
        // unrecognised power value.
        if (stateContext == null) {
            showStateLayout(R.id.layout_offline);
            return;
        }
        if ("on".equals(stateContext.getPower())) {
            statePowerOn(stateContext);
        } else if ("standby".equals(stateContext.getPower())) {
            showStateLayout(R.id.layout_standby);
        } else if ("invalid_credentials".equals(stateContext.getPower())) {
            showStateLayout(R.id.layout_invalid_credentials);
        } else if ("invalid_secret".equals(stateContext.getPower())) {
            showStateLayout(R.id.layout_invalid_secret);
        } else {
            showStateLayout(R.id.layout_offline);
        }
    }

    /**
     * Every context, known or not, ends with the volume being applied. Unknown contexts and
     * non-pin dialogs fall back to the menu layout.
     */
    private void statePowerOn(StarboxState stateContext) {
        String context = stateContext.getContext();
        if (!"vod".equals(context)) {
            currentMovieInfo = null;
        }
        if ("tv".equals(context)) {
            stateContextTV(stateContext);
        } else if ("menu".equals(context)) {
            showStateLayout(R.id.layout_menu);
        } else if ("livetvpause".equals(context)) {
            stateContextLiveTvPause(stateContext);
        } else if ("catchup".equals(context)) {
            stateContextCatchup(stateContext);
        } else if ("vod".equals(context)) {
            stateContextVOD(stateContext);
        } else if ("recording".equals(context)) {
            stateContextRecording(stateContext);
        } else if ("delfitv".equals(context)) {
            setStateContextFor("DelfiTV", R.drawable.ic_delfitv, stateContext);
        } else if ("postimees".equals(context)) {
            setStateContextFor("Pleier.ee", R.drawable.ic_postimees, stateContext);
        } else if ("dialog".equals(context)) {
            if ("pin".equals(stateContext.getContent())) {
                showStateLayout(R.id.layout_pin);
            } else {
                showStateLayout(R.id.layout_menu);
            }
        } else {
            showStateLayout(R.id.layout_menu);
        }

        setVolume(stateContext.getVolume(), stateContext.isMuted());
    }

    private void stateContextTV(StarboxState stateContext) {
        showStateLayout(R.id.layout_tv);
        // The content is a channel id. Empty content or an unknown id leaves the tuned channel
        // unchanged.
        Channel channel = getStateContentAsChannel(stateContext);
        if (channel != null) {
            setCurrentChannel(channel);
        }
    }

    private void stateContextLiveTvPause(StarboxState stateContext) {
        showStateLayout(R.id.layout_player);
        String eventId = stateContext.getContent();
        // With empty content, the handler returns after showing the layout, so the icon and
        // play-button state keep their previous values.
        if (eventId.isEmpty()) return;

        EventWithDetails eventWithDetails = getEPGProvider().getEventWithDetails(eventId);
        if (eventWithDetails != null) {
            // The percent is times 10 to fit the 0..1000 seek bar, so 12.3% becomes 123.
            switchPlayerEvent(eventWithDetails, (int) (stateContext.getPositionPercent() * 10));
        }
        setPlayerEventDetailsIcon(View.VISIBLE);
        changePlayerPlayButtonVisibility(stateContext);
    }

    private void stateContextVOD(StarboxState stateContext) {
        showStateLayout(R.id.layout_player);
        String movieId = stateContext.getContent();
        // An empty movie id returns early, before the progress bar and buttons are updated.
        if (movieId.isEmpty()) return;

        setPlayerEventProgress((int) (stateContext.getPositionPercent() * 10));
        setPlayerEventIconFromResource(R.drawable.ic_remote_content_vod);
        setPlayerEventDetailsIcon(View.GONE);
        changePlayerPlayButtonVisibility(stateContext);
        // Info is fetched again only when the movie id changes. "N/A" stays shown until
        // setMovieInfo replaces it.
        if (currentMovieInfo == null || !currentMovieInfo.id.equals(movieId)) {
            setPlayerEventInfo("N/A", "");
            startMovieInfoTask(stateContext.getContent());
        }
    }

    private void setStateContextFor(String name, int icon, StarboxState stateContext) {
        showStateLayout(R.id.layout_player);
        setPlayerEventDetailsIcon(View.GONE);
        changePlayerPlayButtonVisibility(stateContext);
        // Setting the details with a null channel installs the stock icon, and the next line then
        // replaces it with the player's own icon, so this order matters.
        setPlayerEventDetails(name, "", null, (int)(stateContext.getPositionPercent()*10));
        setPlayerEventIconFromResource(icon);
    }

    protected void startMovieInfoTask(String content) {
        // Each call starts a new thread running LoadMovieInfo with this activity.
        new Thread(new LoadMovieInfo(this, content)).start();
    }

    private void stateContextRecording(StarboxState stateContext) {
        showStateLayout(R.id.layout_player);
        String recordingId = stateContext.getContent();
        // An empty id or an unknown recording keeps the previous player details on screen.
        if (recordingId.isEmpty()) return;

        currentRecording = getEPGProvider().getRecording(recordingId);
        if (currentRecording == null) return;

        setPlayerEventDetails(
                currentRecording.title,
                currentRecording.infoString(getEPGProvider()),
                null,
                (int) (stateContext.getPositionPercent() * 10)
        );

        setPlayerEventDetailsIcon(View.GONE);
        changePlayerPlayButtonVisibility(stateContext);
    }

    private void setPlayerEventDetailsIcon(int visibility) {
        View tvEventDescriptionContainer = findViewById(R.id.player_event_description_container);
        tvEventDescriptionContainer.findViewById(R.id.icon).setVisibility(visibility);
    }

    private void stateContextCatchup(StarboxState stateContext) {
        showStateLayout(R.id.layout_player);
        // Unlike livetvpause, empty content is not checked first; a failed lookup just skips the
        // event update.
        EventWithDetails eventWithDetails = getEPGProvider().getEventWithDetails(stateContext.getContent());
        if (eventWithDetails != null) {
            switchPlayerEvent(eventWithDetails, (int) (stateContext.getPositionPercent() * 10));
        }
        setPlayerEventDetailsIcon(View.VISIBLE);
        changePlayerPlayButtonVisibility(stateContext);
    }

    private Channel getStateContentAsChannel(StarboxState stateContext) {
        // Empty content yields null rather than a lookup.
        return stateContext.getContent().isEmpty() ? null : getEPGProvider().getChannel(stateContext.getContent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so showStateLayout can toggle the action items later.
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.remote_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu and power actions are offered only when the box reports power "on".
        setActionBarActionsVisible(menu, getMainApplication().getStarboxState().getPower().equals("on"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Both actions are sent to the box and reported as handled; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_menu) {
            executeStarboxCommand("MENU", null);
            return true;
        }

        if (item.getItemId() == R.id.action_power) {
            executeStarboxCommand("POWER", null);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void setActionBarActionsVisible(Menu menu, boolean enabled) {
        if (menu == null) return;
        menu.findItem(R.id.action_menu).setVisible(enabled);
        menu.findItem(R.id.action_power).setVisible(enabled);
    }

    /**
     * Stores the loaded movie and shows its title and info line in the player views, replacing the
     * "N/A" placeholder.
     */
    public void setMovieInfo(MovieInfo movieInfo) {
        this.currentMovieInfo = movieInfo;
        setPlayerEventInfo(currentMovieInfo.title, currentMovieInfo.infoString());
    }

    /**
     * Offline, standby and the two invalid-credential layouts hide the action items and the volume
     * control; every other layout shows them.
     */
    boolean shouldShowControlsOnLayout(int layoutId) {
        return layoutId != R.id.layout_offline
                && layoutId != R.id.layout_standby
                && layoutId != R.id.layout_invalid_credentials
                && layoutId != R.id.layout_invalid_secret;
    }
}
