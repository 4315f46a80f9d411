/*
 * Adapts a list of search results to rows that show the title, the duration next to the channel
 * name, and four status badges. Each badge is visible only when the EPG provider reports that
 * state for the event. The owner replaces the list with `setEvents` and must then call
 * `notifyDataSetChanged`.
 */
package ee.fenrenix.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.EventWithDetails;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {
	/**
	 * Starting with an empty list means the adapter reports zero rows before the first search
	 * completes.
	 */
	private List<EventWithDetails> events = new ArrayList<EventWithDetails>();
	private LayoutInflater inflater;
	private BaseActivity activity;

	public SearchResultsAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public EventWithDetails getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = inflater.inflate(R.layout.search_result, parent, false);
		else
			view = convertView;
		EventWithDetails event = getItem(position);
		((TextView) view.findViewById(R.id.event_title)).setText(event.title);
		((TextView) view.findViewById(R.id.event_channel_and_time)).setText(event.durationString() + "  " + activity.getEPGProvider().getChannelName(event.channelId));
		// Every badge is set on each bind, so a recycled row never keeps a badge from its previous
		// event.
		view.findViewById(R.id.bubble_recording).setVisibility(activity.getEPGProvider().isRecorded(event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_stb_catch_up).setVisibility(activity.getEPGProvider().isCatchUpEventInStb(event.channelId, event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_multiscreen).setVisibility(activity.getEPGProvider().isMultiscreenEvent(event.channelId, event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_reminder).setVisibility(activity.getEPGProvider().isReminderSet(event) ? View.VISIBLE : View.GONE);
		return view;
	}

	public void setEvents(List<EventWithDetails> events) {
		// Only the reference is replaced. `Search.updateResults` calls `notifyDataSetChanged`
		// right after this.
		this.events = events;
	}
}
