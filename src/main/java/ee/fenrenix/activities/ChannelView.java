/*
 * Shows one channel's event list, with buttons to step to the next or previous visible channel and
 * a header showing the date of the top visible event. The scroll position is kept as the start
 * time of the top event plus its pixel offset, so after a channel switch or data refresh the list
 * returns to the same time of day. User scrolling updates that position; the intent provides the
 * channel id and starting time.
 */
package ee.fenrenix.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.Event;
import ee.fenrenix.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelView extends ActivityWithBack {
	/**
	 * Scroll state stored as a time and offset, not a row index, because row indexes differ
	 * between channels and after data reloads.
	 */
	static class ScrollPosition {
		int firstElementTopOffset;
		Date firstElementStartDate;

		ScrollPosition(int firstElementTopOffset, Date firstElementStartDate) {
			this.firstElementTopOffset = firstElementTopOffset;
			this.firstElementStartDate = firstElementStartDate;
		}
	}

	TextView currentDate;

	TextView channelName;

	ListView eventList;

	View nextChannelButton;

	View previousChannelButton;

	ChannelEventsAdapter adapter;

	ScrollPosition scrollPosition;

	Channel channel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_view);
		eventList = (ListView) findViewById(R.id.channel_event_list);
		channelName = (TextView) findViewById(R.id.channel_name);
		channelName.setOnClickListener(toggleChannelClickListener());
		((ImageView) findViewById(R.id.tv_icon))
				.setOnClickListener(toggleChannelClickListener());
		nextChannelButton = findViewById(R.id.next_channel);
		previousChannelButton = findViewById(R.id.previous_channel);
		eventList.setOnScrollListener(scrollListener);
		// Read before updateViews, which scrolls to this position on its first run.
		scrollPosition = getScrollToPositionFromIntent();
		updateViews(getChannelFromIntent());
	}

	/**
	 * Used both on create and when switching channels; it builds a new adapter and restores the
	 * saved time position.
	 */
	void updateViews(Channel newChannel) {
		channel = newChannel;
		// A channel id that the provider cannot resolve closes the screen.
		if (channel == null) {
			finish();
			return;
		}
		channelName.setText(channel.name);
		adapter = new ChannelEventsAdapter(channel, this);
		eventList.setAdapter(adapter);
		scrollToPosition(scrollPosition);

		initializeChannelsBrowsingButtons(new ArrayList<>(getEPGProvider().getVisibleChannels()));
	}

	/**
	 * With no visible channels both buttons are disabled and get no listener; otherwise each gets
	 * a listener bound to the current channel.
	 */
	private void initializeChannelsBrowsingButtons(List<Channel> channels) {
		boolean enabledButtons = !channels.isEmpty();
		nextChannelButton.setEnabled(enabledButtons);
		previousChannelButton.setEnabled(enabledButtons);
		if (enabledButtons) {
			nextChannelButton.setOnClickListener(changeChannelClickListener(1, channels));
			previousChannelButton.setOnClickListener(changeChannelClickListener(-1, channels));
		}
	}

	/**
	 * Example: saved time 11:30 and offset -20 selects the last event starting at or before 11:30,
	 * with its top 20 pixels above the list's top.
	 */
	void scrollToPosition(ScrollPosition scrollPosition) {
		int position = adapter
				.getEarliestClosestPosition(scrollPosition.firstElementStartDate);
		eventList.setSelectionFromTop(position,
				scrollPosition.firstElementTopOffset);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		boolean adjustDate = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// True during touch scrolling and while a fling continues, and false once idle, so
			// scroll callbacks caused by setSelectionFromTop do not overwrite the saved position.
			adjustDate = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The header date follows the top visible event on every scroll, but the saved
			// position changes only while the user is scrolling.
			if (totalItemCount == 0) {
				return;
			} else {
				Event currentEvent = adapter.getItem(firstVisibleItem);
				setCurrentDate(currentEvent.startTime);
				if (adjustDate) {
					scrollPosition = new ScrollPosition(
							view.getChildAt(0) != null ? view.getChildAt(0)
									.getTop() : 0, currentEvent.startTime);
				}
			}
		}
	};

	View.OnClickListener changeChannelClickListener(int step, List<Channel> channels) {
		// Wraps around the list. Example: 5 channels, current at index 0, step -1 gives (0 - 1 +
		// 5) % 5 = 4. A channel not in the list has index -1, so step 1 gives 0 and step -1 gives
		// 3.
		final int index = (channels.indexOf(channel) + step + channels.size()) % channels.size();
		final Channel newChannel = channels.get(index);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateViews(newChannel);
			}
		};
	}

	/**
	 * Tapping the channel name or TV icon opens the channel popup only when the configuration
	 * enables the remote.
	 */
	View.OnClickListener toggleChannelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMainApplication().configuration.isRemoteAvailable()) {
                    showChannelPopup(channel);
				}
			}
		};
	}

	/**
	 * The "time" extra is in milliseconds and defaults to now; the offset starts at 0.
	 */
	ScrollPosition getScrollToPositionFromIntent() {
		return new ScrollPosition(0, new Date(getIntent().getExtras().getLong(
				"time", System.currentTimeMillis())));
	}

	Channel getChannelFromIntent() {
		return getEPGProvider().getChannel(getIntent().getExtras()
				.getString("channel"));
	}

	/**
	 * Reloads events and scrolls back to the saved time, then rebuilds the browse buttons from the
	 * new visible channel list.
	 */
	@Override
	public void dataChanged() {
		super.dataChanged();
		if (adapter != null) {
			updateEventListView();
		}
		initializeChannelsBrowsingButtons(new ArrayList<>(getEPGProvider().getVisibleChannels()));
	}

	void updateEventListView() {
		adapter.updateData();
		scrollToPosition(scrollPosition);
	}

	/**
	 * The date header lives in the custom action bar view, so currentDate is found only here;
	 * setCurrentDate ignores calls until then.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.channel_view_action_bar);
		}
		currentDate = (TextView) findViewById(R.id.current_date);
		return super.onCreateOptionsMenu(menu);
	}

	public void setCurrentDate(Date date) {
		if (currentDate != null) {
			currentDate.setText(DateUtil.shortFormat(date));
		}
	}
}
