/*
 * Grid of channels that are both visible and multiscreen-enabled. The adapter holds only channel
 * ids; the list is rebuilt on create and whenever dataChanged fires. A tap resolves the channel
 * again through the EPG provider and opens EventDetails for its current event, passing the event
 * id under "event".
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiscreenActivity extends ActivityWithDrawer implements AdapterView.OnItemClickListener {

    GridView gridView;
    MultiscreenChannelsAdapter adapter = new MultiscreenChannelsAdapter(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiscreen_with_drawer);
        gridView = (GridView) findViewById(R.id.channel_grid);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Fills the grid once at creation; later refreshes come only through dataChanged.
        updateAdapter();

    }

    @Override
    public void dataChanged() {
        super.dataChanged();
        updateAdapter();
    }

    private void updateAdapter() {
        adapter.setChannels(getVisibleMultiscreenChannelIds());
    }

    /**
     * The order follows the visible channel list, with the multiscreen set used only as a filter:
     * visible [A, B, C] and multiscreen {C, A} give [A, C].
     */
    List<String> getVisibleMultiscreenChannelIds() {
        List<String> result = new ArrayList<String>();
        Set<String> multiscreenChannels = getEPGProvider().getMultiscreenChannelIds();
        List<Channel> visibleChannels = getEPGProvider().getVisibleChannels();
        for(Channel channel : visibleChannels) {
            if(multiscreenChannels.contains(channel.id)) result.add(channel.id);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is a channel id, looked up again at tap time, so the channel may now be
        // missing and come back null.
        Channel channel = getEPGProvider().getChannel(adapter.getItem(position));
        final Event event = channel == null ? Event.NO_EVENT : channel.getCurrentEvent();
        // Taps on a channel the provider no longer knows, or with no current event, do nothing.
        if(event == Event.NO_EVENT) return;
        Intent intent = new Intent(this, EventDetails.class);
        intent.putExtra("event", event.id);
        startActivity(intent);
    }
}
