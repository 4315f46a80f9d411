package ee.fenrenix.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import ee.fenrenix.domain.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for adapters over channels. It keeps its own copy of the list, so changes to the caller's
 * list show only after setChannels.
 */
public abstract class ChannelListAdapter extends BaseAdapter {
	private List<Channel> channels;
	BaseActivity activity;
	LayoutInflater inflater;

	public ChannelListAdapter(BaseActivity activity, List<Channel> channels) {
		this.activity = activity;
		this.channels = new ArrayList<Channel>(channels);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = new ArrayList<Channel>(channels);
		notifyDataSetChanged();
	}
}
