/*
 * List adapter for one channel's events: each row shows start time, title, status markers and a
 * long synopsis. Synopses load in the background through the EPG provider and are cached by event
 * id. The adapter works on its own copy of the channel's events, refreshed by updateData. The
 * owning activity supplies long-click behaviour and EPG lookups.
 */
package ee.fenrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.EventWithDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelEventsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BaseActivity activity;

	private Channel channel;
	private List<Event> events;

    /**
     * Maps event id to long synopsis; rows found here are filled at once, without a background
     * task.
     */
    public Map<String, String> synopsisCache = new HashMap<String, String>();

	public ChannelEventsAdapter(Channel channel, BaseActivity activity) {
		this.channel = channel;
		// Copies the channel's event list so later changes to the channel do not change row
		// positions until updateData is called.
		this.events = new ArrayList<Event>(channel.getEvents());
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes a new copy of the channel's events and tells the list to redraw.
	 */
	void updateData() {
		events = new ArrayList<Event>(channel.getEvents());
		notifyDataSetChanged();
	}

	private List<Event> getEvents() {
		return events;
	}

	@Override
	public int getCount() {
		return getEvents().size();
	}

	@Override
	public Event getItem(int position) {
		return getEvents().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycles convertView when given, so any earlier synopsis task tied to that view is cancelled
	 * before the new one starts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.channel_event, parent, false);
		}
		final Event event = getItem(position);
		View.OnClickListener onClickListener = getOnClickListener(event);

		TextView synopsisView = (TextView) view
				.findViewById(R.id.event_long_synopsis);
		cancelPreviousSynopsisTask(synopsisView);
		setSynopsis(synopsisView, event);

		((TextView) view.findViewById(R.id.event_time)).setText(event
				.startTimeString());

		((TextView) view.findViewById(R.id.event_title)).setText(event.title);
		view.findViewById(R.id.bubble_recording).setVisibility(
				activity.getEPGProvider().isRecorded(event) ? View.VISIBLE
						: View.GONE);
		view.findViewById(R.id.bubble_stb_catch_up).setVisibility(
				activity.getEPGProvider().isCatchUpEventInStb(channel.id, event) ? View.VISIBLE
						: View.GONE);
		view.findViewById(R.id.bubble_multiscreen).setVisibility(
				activity.getEPGProvider().isMultiscreenEvent(channel.id, event) ? View.VISIBLE
						: View.GONE);
		view.findViewById(R.id.bubble_reminder).setVisibility(
				activity.getEPGProvider().isReminderSet(event) ? View.VISIBLE
						: View.GONE);

		view.setOnClickListener(onClickListener);
		view.setOnLongClickListener(activity.startEventLongClickListener(
				channel.id, event));
		return view;
	}

	View.OnClickListener getOnClickListener(final Event event) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				Intent detailsIntent = new Intent(activity, EventDetails.class);
				detailsIntent.putExtra("event", event.id);
				activity.startActivity(detailsIntent);
			}
		};
	}

	/**
	 * A recycled view may still have a task loading a synopsis for its previous event; cancelling
	 * it stops AsyncTask from calling onPostExecute, so old text cannot land in the reused row.
	 */
	void cancelPreviousSynopsisTask(View view) {

		// The tag holds only a weak reference, so a finished task can be collected; a null
		// reference or a collected task leaves nothing to cancel.
		WeakReference<AsyncTask<String, Void, EventWithDetails>> existingTaskRef = (WeakReference<AsyncTask<String, Void, EventWithDetails>>) view
				.getTag();
		if (existingTaskRef == null) {
			return;
		}
		AsyncTask<String, Void, EventWithDetails> existingTask = existingTaskRef
				.get();
		if (existingTask != null) {
			existingTask.cancel(false);
		}
	}

	/**
	 * Clears the text before starting a load so a recycled row does not show the previous event's
	 * synopsis while the new one is fetched.
	 */
	void setSynopsis(TextView viewToFill, Event event) {
        if (synopsisCache.containsKey(event.id)) {
            viewToFill.setText(synopsisCache.get(event.id));
        } else {
            viewToFill.setText("");
		AsyncTask<String, Void, EventWithDetails> task = new EventDetailsLoader(
					viewToFill, activity.getEPGProvider()).execute(event.id);
			viewToFill.setTag(new WeakReference<AsyncTask<String, Void, EventWithDetails>>(
					task));
		}
	}

	/**
	 * Returns the row to scroll to for a given time; see EarliestClosestPositionFinder for how the
	 * index is chosen.
	 */
	int getEarliestClosestPosition(Date date) {
		return new EarliestClosestPositionFinder().find(getEvents(), date);
	}

	/**
	 * Fetches full event details off the main thread and writes the synopsis back on the main
	 * thread.
	 */
	private class EventDetailsLoader extends
			AsyncTask<String, Void, EventWithDetails> {

		private EPGProvider epgProvider;

		private WeakReference<TextView> viewReference;

		private EventDetailsLoader(TextView viewToFill,
				EPGProvider epgProvider) {
			this.epgProvider = epgProvider;
			this.viewReference = new WeakReference<TextView>(viewToFill);
		}

		@Override
		protected EventWithDetails doInBackground(String... eventIds) {
			return epgProvider.getEventWithDetails(eventIds[0]);
		}

		@Override
		protected void onPostExecute(EventWithDetails result) {
			TextView synopsisView = viewReference.get();
			// Nothing is written if the row's view was collected or the provider returned no
			// details.
			if (synopsisView == null || result == null) {
				return;
			}
			synopsisView.setText(result.longSynopsis);
            // Cached under the id from the loaded details, so later rows for that event skip the
            // load.
            synopsisCache.put(result.id, result.longSynopsis);
		}
	}

	/**
	 * Scans from the end and returns the last event starting at or before the date. Example:
	 * starts 10:00, 11:00, 12:00 and date 11:30 gives 1; date 12:00 gives 2.
	 */
	static class EarliestClosestPositionFinder {
		int find(List<Event> events, Date date) {
			if (events.isEmpty()) {
				return -1;
			}
			for (int i = events.size() - 1; i >= 0; i--) {
				Event event = events.get(i);
				if (event.startTime.equals(date)
						|| event.startTime.before(date)) {
					return i;
				}
			}
			// All events start after the date, so the first row is returned; an empty list returns
			// -1.
			return 0;
		}
	}
}
