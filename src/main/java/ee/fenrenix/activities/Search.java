/*
 * Searches event titles as the user types and lists matching events in order of start time, with
 * the most recent past match scrolled to the top. Each change to the text cancels the running
 * search and starts a new background task. That task runs two full-text queries, one for past
 * events and one for future ones, limited to visible channels, and hands the merged list to the
 * adapter on the UI thread. A click opens the event's details, and a long click starts the event
 * on the box.
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EventLoadHelper;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Search extends ActivityWithDrawer implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	SearchResultsAdapter resultsAdapter;
	ListView resultList;
	EditText searchText;
	AsyncTask<String, Void, List<EventWithDetails>> searchTask;
	/**
	 * Split evenly between the two queries, so each returns at most 50 events and the list holds
	 * at most 100.
	 */
	int maxResults = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_with_drawer);
		resultsAdapter = new SearchResultsAdapter(this);
		resultList = (ListView) findViewById(R.id.search_results);
		resultList.setAdapter(resultsAdapter);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(this);
		searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextChangeListener());
	}

	@Override
	public void dataChanged() {
		super.dataChanged();
		resultsAdapter.notifyDataSetChanged();
	}

	void updateResults(List<EventWithDetails> events) {
		resultsAdapter.setEvents(events);
		resultsAdapter.notifyDataSetChanged();
		// After the new results are shown, the list scrolls so the latest past event sits at the
		// top, with future events below it.
		int latestPastEventIndex = getLatestPastEventIndex(events);
		resultList.smoothScrollToPositionFromTop(latestPastEventIndex, 0);
	}

	private int getLatestPastEventIndex(List<EventWithDetails> events) {
		// Stops at the first future event. For example, with [past, past, future, future] the
		// result is 1. With an empty list or a future event first, it stays 0.
		int latestPastEventIndex = 0;
		for (int i = 0; i < events.size() && !events.get(i).isFutureEvent(); i++)
			latestPastEventIndex = i;
		return latestPastEventIndex;
	}

	public void clearSearchTerm(View view) {
		searchText.setText("");
	}

	List<EventWithDetails> searchEvents(String term) {
		// Blank or whitespace-only input gives an empty list without touching the database.
		if (term.trim().isEmpty())
			return new ArrayList<EventWithDetails>();
		// The visible channel ids are joined into the IN clause. Past events come newest first, so
		// the LIMIT keeps the 50 most recent ones.
		String pastEventQuery = "SELECT * FROM event WHERE channel_id in (" + getVisibleChannelIdListString() + ") AND rowid in (SELECT rowid FROM title_index WHERE title MATCH ?) AND startTime < ? ORDER BY startTime DESC LIMIT ?";
		List<EventWithDetails> events = searchQuery(term, pastEventQuery);
		// Reversing puts the past events oldest first, so adding the future events (already
		// ascending) gives one chronological list.
		Collections.reverse(events);
		String futureEventQuery = "SELECT * FROM event WHERE channel_id in (" + getVisibleChannelIdListString() + ") AND rowid in (SELECT rowid FROM title_index WHERE title MATCH ?) AND startTime >= ? ORDER BY startTime LIMIT ?";
		events.addAll(searchQuery(term, futureEventQuery));
		return events;
	}

	String getVisibleChannelIdListString(){
		List<Channel> visibleChannels = this.getMainApplication().epgProvider.getVisibleChannels();
		ArrayList<String> channelIds = new ArrayList<String>();
		for (Channel visibleChannel : visibleChannels) {
			channelIds.add(visibleChannel.id);
		}
		String channelIdsString = TextUtils.join(",", channelIds);
		Logger.d("Search", "searchEvents channels: " + channelIdsString);
		return channelIdsString;
	}

	private List<EventWithDetails> searchQuery(String term, String query) {
		List<EventWithDetails> events = new ArrayList<EventWithDetails>(maxResults / 2);
		Cursor cursor = null;
		try {
			// The three placeholders are filled in order: the term with `*` appended for a prefix
			// match, the current time in milliseconds, and the per-query limit.
			cursor = getMainApplication().dbOpenHelper.getReadableDatabase().rawQuery(query, new String[]{ term + "*", String.valueOf(new Date().getTime()), String.valueOf(maxResults / 2) });
			while (cursor.moveToNext())
				events.add(EventLoadHelper.loadEventWithDetails(cursor));
		} catch (SQLiteException e) {
			// A term that is no valid match expression, such as one with an unbalanced quote,
			// finds nothing.
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return events;
	}

	void startSearch(String s) {
		// Cancelling the earlier task stops its `onPostExecute` from running, so a slower, older
		// search cannot overwrite newer results.
		if (searchTask != null)
			searchTask.cancel(true);
		searchTask = new SearchTask();
		searchTask.execute(s);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, EventDetails.class);
		// The details screen receives the event id under the "event" key.
		intent.putExtra("event", resultsAdapter.getItem(position).id);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		EventWithDetails event = resultsAdapter.getItem(position);
		// The return value of `startEventInStarbox` tells the list whether the long click was
		// consumed.
		return startEventInStarbox(event.channelId, event);
	}

	class TextChangeListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Every edit, including clearing the field, starts a new search. An empty term yields
			// an empty result list.
			startSearch(editable.toString());
		}
	}

	class SearchTask extends AsyncTask<String, Void, List<EventWithDetails>> {

		@Override
		protected List<EventWithDetails> doInBackground(String... strings) {
			// Runs the database queries off the UI thread.
			return searchEvents(strings[0]);
		}

		@Override
		protected void onPostExecute(List<EventWithDetails> events) {
			// Runs on the UI thread, where the adapter and list can safely be updated.
			updateResults(events);
		}
	}
}
