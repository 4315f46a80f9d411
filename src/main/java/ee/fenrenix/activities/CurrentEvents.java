/*
 * Shows a list of channels with each channel's previous, current and next event, and keeps a
 * loading indicator visible until the list has at least one channel. onCreate shows the progress
 * view and schedules a Wi-Fi prompt for 35 seconds later. It then builds the adapter from the
 * provider's visible channels and starts a refresh that redraws the rows once a minute. The Wi-Fi
 * prompt is cancelled when channels appear or when the activity pauses. dataChanged hands the
 * adapter a fresh channel list.
 */
package ee.fenrenix.activities;

import android.app.ActionBar;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.R;

public class CurrentEvents extends EPGBaseActivity {
    public CurrentEventsAdapter currentEventsAdapter;
    public ListView eventList;

    /**
     * Runs on the main thread through handler. The dialog appears only when the device reports a
     * Wi-Fi network that is not available; a null NetworkInfo means no Wi-Fi network type, so
     * nothing is shown.
     */
    Runnable enableWifiPrompt = new Runnable() {
        @Override
        public void run() {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && !networkInfo.isAvailable()) {
                new EnableWifiPrompt().show(getFragmentManager(), "dialog");
            }
        }
    };
    Handler handler = new Handler();

    View epgLoadingProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_events_with_drawer);
        eventList = (ListView) findViewById(R.id.current_event_list);
        findViewById(R.id.tab_list).setSelected(true);

        epgLoadingProgress = findViewById(R.id.progress_indicator);
        epgLoadingProgress.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.progress_text)).setText(R.string.loading_epg);
        // 35 * 1000 gives 35000 ms. Both epgLoaded and onPause remove this callback, so the prompt
        // fires only if no channels have shown up by then and the activity has not paused.
        handler.postDelayed(enableWifiPrompt, 35 * 1000);
        // The adapter is created here before startUpdater, so the minute refresh never finds
        // currentEventsAdapter null.
        prepareEventList();
        startUpdater();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(enableWifiPrompt);
    }

    private void startUpdater() {
        // Re-posts itself on each run, giving one refresh per minute. notifyDataSetChanged makes
        // every visible row call channel.getCurrentEvents again, so the previous/current/next
        // window moves forward as time passes.
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                currentEventsAdapter.notifyDataSetChanged();
                eventList.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            }
        };
        eventList.postDelayed(refreshTask, DateUtils.MINUTE_IN_MILLIS);
    }

    private void prepareEventList() {
        currentEventsAdapter = new CurrentEventsAdapter(this, getEPGProvider().getVisibleChannels());
        hideEpgProgressWhenDataExists();
        eventList.setAdapter(currentEventsAdapter);
    }

    /**
     * When channels already exist, the progress view is hidden at once. Otherwise a one-shot
     * observer waits for the first change that leaves a non-empty count, then unregisters itself
     * so later changes don't call epgLoaded again.
     */
    private void hideEpgProgressWhenDataExists() {
        if (currentEventsAdapter.getCount()>0) {
            epgLoaded();
        } else {
            currentEventsAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (currentEventsAdapter.getCount() > 0) {
                        epgLoaded();
                        currentEventsAdapter.unregisterDataSetObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Removing the pending Wi-Fi prompt here keeps it from appearing once events are on screen.
     */
    private void epgLoaded() {
        handler.removeCallbacks(enableWifiPrompt);
        epgLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void dataChanged() {
        super.dataChanged();
        // The base class handles the change first; then the adapter receives the provider's
        // current visible channels.
        currentEventsAdapter.setChannels(getEPGProvider().getVisibleChannels());
    }

    @Override
    public void showGrid(View view) {
        // Overrides the no-op in EPGBaseActivity and swaps this screen for EventGrid.
        replaceActivity(EventGrid.class);
    }

    @Override
    protected void prepareActionBar(ActionBar actionBar) {
        actionBar.setCustomView(R.layout.current_events_action_bar);
    }
}
