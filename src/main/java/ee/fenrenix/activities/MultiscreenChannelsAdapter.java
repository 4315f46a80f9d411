package ee.fenrenix.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over channel id strings for the multiscreen grid; each cell resolves its channel from
 * the EPG provider when it is drawn, so titles and images reflect the provider's data at that
 * moment.
 */
public class MultiscreenChannelsAdapter extends BaseAdapter {

    /**
     * setChannels copies ids into this list, so later changes to the caller's collection do not
     * reach the grid until setChannels is called again.
     */
    private List<String> channels = new ArrayList<String>();
    private BaseActivity activity;

    public MultiscreenChannelsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public String getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setChannels.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.channel_container, parent, false);
        }
        Channel channel = activity.getMainApplication().epgProvider.getChannel(getItem(position));

        // The title is the current event's title; if that is empty the channel name is used, and
        // an unknown channel shows an empty string.
        String title = channel != null ? channel.getCurrentEvent().title : "";
        if(title.isEmpty() && channel != null) title = channel.name;

        ((TextView) view.findViewById(R.id.event_title)).setText(title);

        ImageView image = (ImageView) view.findViewById(R.id.channel_image);
        if(channel != null) {
            activity.getMainApplication().getChannelImageLoader().load(channel, image);
        } else {
            // Clears the image so a recycled cell does not keep another channel's picture.
            image.setImageDrawable(null);
        }

        return view;
    }

    public void setChannels(Collection<String> newChannels) {
        channels.clear();
        channels.addAll(newChannels);
        // Clearing, refilling and then notifying makes the grid redraw from the new list.
        notifyDataSetChanged();
    }

}
