package ee.fenrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.Coordinates;
import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventGridLayout extends ViewGroup {

	Util util = new Util();

	EPGProvider epgProvider;
	ActivityWithDrawer activity;

	// PARAMS
	static final long MILLIS_PER_TIME_SLOT = 30 * 60 * 1000;
	int imageWidth, imageHeight;
	int timeSlotWidth;
	int timeSlotHeight, timeSlotMargin;
	int borderSize; // this matches between images and events
	private final static SimpleDateFormat timeSlotLabelFormat = new SimpleDateFormat("HH:mm");
	static final int CURRENT_TIME_INDICATOR_WIDTH_IN_DP = 2;

	// TIME AXIS
	long scrollEpoch;
	long millisPerPx;
	int widthWithoutImages; // meaning total width minus width of channel images
	int touchSlop;

	// CHANNEL AXIS
	int channelCount;
	int visibleChannelCount;
	int rowHeight;
	View currentTime;
	EdgeEffectCompat edgeEffectTop;

	// STATES
	boolean mustDoLayout = true; // is it time for relayouting?
	boolean isMoving; // true while the current touch is dragging the grid

	// VIEW REFERENCES (both visible and cached)
	List<ImageView> channelImageViews = new ArrayList<ImageView>();
	List<View> timeSlotViews = new ArrayList<View>();
	List<View> eventViewCache = new ArrayList<View>();

	// LAYOUT HELPERS
	FlingHelper flingHelper;
	Coordinates max = new Coordinates();
	Coordinates min = new Coordinates();
	LayoutInflater inflater;

	// SCROLL STATE
	public boolean useNow = true; // whether getCurrentTime returns "now" instead
									// of the time at the scrolled position

	private Date currentlySetCurrentDate = new Date(0);

	public EventGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((ActivityWithDrawer) context);
	}

	public EventGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((ActivityWithDrawer) context);
	}

	public EventGridLayout(ActivityWithDrawer context) {
		super(context);
		init(context);
	}

	private void init(ActivityWithDrawer context) {
		setChildrenDrawingOrderEnabled(true);

		this.activity = context;
		epgProvider = context.getEPGProvider();
		setScrollEpoch();
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flingHelper = new FlingHelper(this);

		imageHeight = util.dpToPx(getContext(), 48);
		imageWidth = util.dpToPx(getContext(), 50);

		timeSlotWidth = util.dpToPx(getContext(), 78);
		// Integer division truncates. With 156 px slots, 1,800,000 / 156 gives 11538 ms per px, so
		// every pixel position is measured in this rounded unit.
		millisPerPx = MILLIS_PER_TIME_SLOT / timeSlotWidth;

		borderSize = util.dpToPx(getContext(), 2);
		timeSlotHeight = util.dpToPx(getContext(), 48);
		timeSlotMargin = util.dpToPx(getContext(), 4);

		currentTime = inflater.inflate(R.layout.event_grid_current_time, this, false);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		startCurrentTimeMover();
		edgeEffectTop = new EdgeEffectCompat(context);
	}

	void startCurrentTimeMover() {
		// Once a minute this moves the current time indicator and re-highlights the slot. The
		// runnable posts itself again each time it runs.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutCurrentTime();
				highlightCurrentTimeSlot(getFirstTimeSlotIndex(getScrollX()));
				postDelayed(this, 60 * 1000);
			}
		}, 60 * 1000);
	}

	/**
	 * Set the "I need a layout calculation" flag, so we know from that point
	 * forward that it is time to relayout
	 */
	public void notifyDataChanged() {
		mustDoLayout = true;
		requestLayout();
	}

	/*
	 * Rebuilds the whole grid when the size has changed or notifyDataChanged()
	 * has set the mustDoLayout flag; otherwise nothing is done.
	 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// A layout also runs after every requestLayout, so a full rebuild happens only on a size
		// change or after notifyDataChanged.
		if (!changed && !mustDoLayout) return; // prevent relayouting needlessly

		// Every child is detached here. ensureViewCount, prepareCurrentTime and
		// getOrCreateEventView re-add them, in that order. The order matters because
		// getChildDrawingOrder draws earlier children on top.
		removeAllViews();
		mustDoLayout = false; // good news: we just did a layout
		int height = b - t;

		// The time at the centre is read before the width changes, so a new size keeps it centred.
		long currentTime = getCurrentTime();

		// PREPARE TIME SLOT AXIS FOR DATA
		widthWithoutImages = (r - l) - imageWidth;
		// Slots are counted on the width right of the channel images. The 4 extra slots cover the
		// slot layoutViews starts one step before the visible one, and partial slots at both
		// edges.
		prepareTimeSlotViews(widthWithoutImages / timeSlotWidth + 4); // extra slots beyond the visible width

		// PREPARE CHANNEL AXIS FOR DATA
		channelCount = epgProvider.getVisibleChannels().size();
		rowHeight = imageHeight + borderSize;
		visibleChannelCount = (height - timeSlotHeight - borderSize) / rowHeight + 2; // extra rows for partially visible channels
		prepareChannelImageViews();

		// PREPARE EVENT REGION FOR DATA
		resetCachedEventViews();

		// PREPARE SCROLL BOUNDS
		setScrollEpoch();
		min.set(0, 0);
		// Scroll Y is clamped at 0 when all rows fit on screen, so vertical dragging does nothing
		// then.
		max.set(timeSlotWidth * getTimeSlotCount(), Math.max(channelCount * rowHeight + timeSlotHeight - height, 0));

		// PREPARE CURRENT TIME
		prepareCurrentTime();

		// SCROLL TO CORRECT TIME PICK
		scrollToTime(currentTime);
	}

	void resetCachedEventViews() {
		int index = 0;
		for (View view : eventViewCache) {
			// Each tag is unique and matches no event id. Because layoutEvents keys cache views by
			// this tag in a map, equal tags would hide views from reuse. A new epoch moves every
			// event, so none may be kept in place.
			view.setTag(R.id.tag_event_id, "This view must be re-layout " + index++);
		}
	}

	public long getCurrentTime() {
		if (useNow) {
			// This is one-shot: only the first call after construction returns now.
			useNow = false;
			return System.currentTimeMillis();
		} else return (getScrollX() + widthWithoutImages / 2) * millisPerPx + scrollEpoch;
	}

	/* HELPER CALCULATIONS */

	/**
	 * The scroll origin: the earliest event start (or now), trimmed
	 */
	private void setScrollEpoch() {
		scrollEpoch = DateUtil.trim(util.firstNotNull(epgProvider.getEarliestEventStartTime(), new Date()), 12).getTime();
	}

	/**
	 * Scroll the view position, so that the indicator is located in the middle
	 * of the screen
	 */
	public void scrollToTime(long scrollTo) {
		// The target time is put at the centre of the event area. scrollTo then clamps it to the
		// scroll bounds.
		int offset = (int) ((scrollTo - scrollEpoch) / millisPerPx) - widthWithoutImages / 2;
		scrollTo(offset, getScrollY());
	}

	/**
	 * Number of time slots from the scroll epoch to an hour after the latest event end
	 */
	private int getTimeSlotCount() {
		return (int) ((DateUtil.addHours(DateUtil.trim(util.firstNotNull(epgProvider.getLatestEventEndTime(), new Date()), 12), 1).getTime() - scrollEpoch) / MILLIS_PER_TIME_SLOT);
	}

	/*
	 * VIEWS AND CACHE
	 */

	/**
	 * Create views for labels that show times in the top of the screen
	 */
	void prepareTimeSlotViews(int count) {
		ensureViewCount(count, timeSlotViews, R.layout.event_grid_time_slot, timeSlotWidth, timeSlotHeight);
		for (View view : timeSlotViews) {
			view.setTag(R.id.tag_time_slot_index, -1);
		}
	}

	/*
	 * Creates the channel image views and marks all of them as available.
	 */
	void prepareChannelImageViews() {
		ensureViewCount(visibleChannelCount, channelImageViews, R.layout.event_grid_channel_image, imageWidth, imageHeight);
		int index = 0;
		for (View view : channelImageViews) {
			// No channel id equals these tags, so every image view becomes available on the next
			// layoutChannelImages.
			view.setTag(R.id.tag_channel_id, "Available empty channel image " + index++);
		}
	}

	/** Ensures that given list has given amount of views with given layout provided via inflate */
	private <T extends View> void ensureViewCount(int count, List<T> views, int layout, int width, int height) {
		// This must run after removeAllViews. addView on a view that already has a parent throws
		// IllegalStateException.
		while (views.size() > count) { // remove extra views
			removeView(views.remove(views.size() - 1));
		}
		while (views.size() < count) { // create if needed
			View view = inflater.inflate(layout, this, false);
			// OR-ing the size with EXACTLY builds an exact measure spec, valid while the size fits
			// the spec's size bits.
			view.measure(width | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
			views.add((T) view);
		}
		for (T view : views) {
			addView(view);
		}
	}

	/** Keeps drifting positions layouted */
	@Override
	public void scrollTo(int x, int y) {
		// Both drags and flings reach here through scrollBy. Only the axis with the larger move
		// changes, and on a tie only Y changes. The other axis keeps its current scroll.
		if (Math.abs(getScrollX() - x) > Math.abs(getScrollY() - y)) { // choose the axis towards which the action has been
			x = (int) Math.min(max.x, Math.max(x, min.x));
			y = getScrollY();
		} else {
			x = getScrollX();
			y = (int) Math.min(max.y, Math.max(y, min.y));
		}
		// Children are positioned for the new offset before the scroll triggers a redraw.
		layoutViews(x, y); // lay out children before scrolling
		super.scrollTo(x, y);
	}

	void layoutViews(int currentScrollX, int currentScrollY) {
		// layout the events that will show
		int timeSlotIndex = getFirstTimeSlotIndex(currentScrollX);
		int channelIndex = getFirstChannelIndex(currentScrollY);

		layoutTimeSlots(currentScrollY, timeSlotIndex);
		layoutChannelImages(currentScrollX, channelIndex);
		layoutEvents(channelIndex, timeSlotIndex);
	}

	/** Adds the current time indicator and positions it */
	void prepareCurrentTime() {
		addView(currentTime);
		layoutCurrentTime();
	}

	// positions the current time indicator at the current moment
	void layoutCurrentTime() {
		int left = (int) ((System.currentTimeMillis() - scrollEpoch) / millisPerPx + imageWidth);
		currentTime.layout(left, 0, left + util.dpToPx(getContext(), CURRENT_TIME_INDICATOR_WIDTH_IN_DP), timeSlotHeight + channelCount * (imageHeight + borderSize));
	}

	/* scroll list, calc the AXIS FOR SCROLL of NUMBERS */

	int getFirstChannelIndex(int yScroll) {
		int index;
		// rowHeight is 0 until the first layout, and integer division by zero throws.
		try {
			index = yScroll / rowHeight;
		} catch (ArithmeticException e) {
			index = 0;
		}
		return index;
	}

	int getFirstTimeSlotIndex(int currentX) {
		// Layout starts one slot before the first visible one. Java division rounds toward zero,
		// so a negative x steps back one more: x = -50 with 156 px slots gives -2.
		int slot = currentX / timeSlotWidth - 1;
		if (currentX < 0) slot--;
		return slot;
	}

	/* scroll list, set the LAYOUT OBJECTS to given positions */

	void layoutTimeSlots(int top, int firstSlot) {
		// The labels are placed at top = scrollY, so the header stays pinned while scrolling
		// vertically. Each label is centred on its slot's start time, shifted right by the channel
		// images.
		int curX = firstSlot * timeSlotWidth + (imageWidth - timeSlotWidth / 2);
		int slot = firstSlot;
		for (View view : timeSlotViews) {
			view.layout(curX, top, curX + timeSlotWidth, top + timeSlotHeight);
			// Only the labels whose slot changed get new text.
			if ((Integer) view.getTag(R.id.tag_time_slot_index) != slot) { // assure that only the affected views are refreshed
				TextView textView = (TextView) view.findViewById(R.id.grid_view_time);
				textView.setText(timeSlotLabel(slot));
				view.setTag(R.id.tag_time_slot_index, slot);
			}
			curX += timeSlotWidth;
			slot++;
		}
		highlightCurrentTimeSlot(firstSlot);
		setCurrentDate(firstSlot);
	}

	private void setCurrentDate(int firstSlot) {
		Date date = new Date(timeSlotToMillis(firstSlot));
		// The activity is told only when the first slot's time actually changes.
		if (date.equals(currentlySetCurrentDate)) return;
		activity.setCurrentDate(date);
		currentlySetCurrentDate = date;
	}

	void highlightCurrentTimeSlot(int firstSlot) {
		long currentTimeMillis = System.currentTimeMillis();
		for (View view : timeSlotViews) {
			long timeSlotMillis = timeSlotToMillis(firstSlot);
			// A label marks a slot boundary, so it is highlighted when now lies within half a slot
			// of it.
			if (currentTimeMillis >= timeSlotMillis - MILLIS_PER_TIME_SLOT / 2 && currentTimeMillis < timeSlotMillis + MILLIS_PER_TIME_SLOT / 2) view.setBackgroundColor(getResources().getColor(R.color.brandPrimaryDark));
			else view.setBackgroundColor(getResources().getColor(R.color.secondaryBackground));
			firstSlot++;
		}
	}

	void layoutChannelImages(int currentX, int currentChannelIndex) {
		/*
		 * Logic for image layout:
		 * 1. List the images of channels which are needed
		 * 2. Keep the views already showing a needed channel, the rest are available
		 * 3. Fill the missing channels from the available views and lay out all of them
		 */
		// 1.
		int lastChannelIndex = nextInvisibleChannelIndex(currentChannelIndex);

		Set<String> neededChannelIds = new HashSet<String>();
		for (Channel channel : epgProvider.getVisibleChannels().subList(currentChannelIndex, lastChannelIndex)) {
			neededChannelIds.add(channel.id);
		}

		// 2.
		Map<String, View> preparedViews = new HashMap<String, View>();
		List<View> availableViews = new ArrayList<View>();
		for (View view : channelImageViews) {
			String channelId = (String) view.getTag(R.id.tag_channel_id);
			if (!neededChannelIds.contains(channelId)) availableViews.add(view);
			else preparedViews.put(channelId, view);
		}

		// 3.

		while (currentChannelIndex < lastChannelIndex) {

			// Images are laid out at x = scrollX, so the channel column stays pinned while
			// scrolling horizontally.
			int curY = timeSlotHeight + (imageHeight + borderSize) * currentChannelIndex;
			Channel channel = epgProvider.getVisibleChannelByPosition(currentChannelIndex);
			View view = preparedViews.get(channel.id);
			if (view == null) {
				// This cannot run out. There are visibleChannelCount views and at most that many
				// needed channels, and each kept view matches a different needed channel.
				view = availableViews.remove(0);
				ImageView channelLogo = (ImageView) view.findViewById(R.id.channel_logo);
				activity.getMainApplication().getChannelImageLoader().load(channel, channelLogo);
				view.setTag(R.id.tag_channel_id, channel.id);
			}

			view.layout(currentX, curY, currentX + imageWidth, curY + imageHeight);
			// The listeners are set on every layout because a view may now show a different
			// channel.
			view.setOnLongClickListener(activity.switchChannelLongClickListener(channel));
			setClickHandler(view, channel.id);
			currentChannelIndex++;
		}
	}

	void setClickHandler(View view, final String channelId) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChannelView.class);
				intent.putExtra("channel", channelId);
				getContext().startActivity(intent);
			}
		});
	}

	int nextInvisibleChannelIndex(int index) {
		return Math.min(index + visibleChannelCount, channelCount);
	}

	/*
	 * END OF SCROLL LIST / layout portion
	 */

	/** Literally puts events on the screen */
	void layoutEvents(int channelIndex, int slotIndex) {
		// During a fling, events are laid out at most once per 100 ms of uptime.
		if (!flingHelper.isFinished()) {
			long currentTimeMillis = SystemClock.uptimeMillis();
			if (currentTimeMillis - lastLayoutTime < 100) return;
			lastLayoutTime = currentTimeMillis;
		}

		Date fromDate = new Date(timeSlotToMillis(slotIndex));
		// The time window spans as many slots as there are time slot views.
		Date toDate = new Date(fromDate.getTime() + timeSlotViews.size() * MILLIS_PER_TIME_SLOT);
		layoutEvents(channelIndex, fromDate, toDate);
	}

	long lastLayoutTime = 0;

	void layoutEvents(int currentChannelIndex, Date fromDate, Date toDate) {

		/*
		 * Logic for layout here:
		 * 1. Figure out which of the needed events are already layouted
		 * -> these will not need another layout operation
		 * 2. Collect the remaining events of each channel
		 * 3. Layout those events one by one, reusing the leftover views
		 */

		List<Channel> channels = epgProvider.getVisibleChannels();
		int lastVisibleIndex = nextInvisibleChannelIndex(currentChannelIndex);
		// 1.
		Map<String, View> availableViews = new HashMap<String, View>(); // cached views keyed by the event they show
		for (View view : eventViewCache) {
			String eventId = (String) view.getTag(R.id.tag_event_id);
			availableViews.put(eventId, view);
		}

		// 2.
		Map<Channel, List<Event>> events = new HashMap<Channel, List<Event>>();
		// Channels run from the given first visible index up to nextInvisibleChannelIndex,
		// exclusive.
		for (int i = currentChannelIndex; i < lastVisibleIndex; i++) {
			Channel channel = channels.get(i);
			Collection<Event> channelEvents = channel.getEventsWithinPeriod(fromDate, toDate);
			List<Event> neededEvents = new ArrayList<Event>();
			for (Event event : channelEvents) {
				// A view already showing an event in the window stays where it is. Whatever is
				// left in the map may be reused for other events.
				View view = availableViews.remove(event.id); // these views are already in the screen, leftover views can be reused
				if (view == null) neededEvents.add(event);
			}
			events.put(channel, neededEvents);
		}

		// 3.
		while (currentChannelIndex < lastVisibleIndex) {
			int curY = timeSlotHeight + rowHeight * currentChannelIndex;
			Channel channel = channels.get(currentChannelIndex);
			for (Event event : events.get(channel)) {
				// Leftover views are reused before any new one is inflated. New views join the
				// cache for good.
				View view = getOrCreateEventView(availableViews);
				layoutEventView(curY, view, channel, event);
			}
			currentChannelIndex++;
		}
	}

	void layoutEventView(int curY, View view, Channel channel, Event event) {
		int curX = (int) ((event.startTime.getTime() - scrollEpoch) / millisPerPx) + imageWidth;
		// The border is subtracted to leave a gap between neighbouring events. A 30 min event at
		// 11538 ms/px is 156 px, minus the border.
		int width = (int) ((event.endTime.getTime() - event.startTime.getTime()) / millisPerPx) - borderSize;
		TextView textView = (TextView) view.findViewById(R.id.grid_event_title);
		textView.setText(event.title);
		view.findViewById(R.id.bubble_stb_catch_up).setVisibility(epgProvider.isCatchUpEventInStb(channel.id, event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_multiscreen).setVisibility(epgProvider.isMultiscreenEvent(channel.id, event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_recording).setVisibility(epgProvider.isRecorded(event) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bubble_reminder).setVisibility(epgProvider.isReminderSet(event) ? View.VISIBLE : View.GONE);
		view.measure(width | MeasureSpec.EXACTLY, imageHeight | MeasureSpec.EXACTLY);
		view.layout(curX, curY, curX + width, curY + imageHeight);
		view.setTag(R.id.tag_event_id, event.id);
		view.setTag(R.id.tag_channel_id, channel.id);
	}

	/*** Literal converters : index to something and back */
	String timeSlotLabel(int index) {
		return timeSlotLabelFormat.format(new Date(timeSlotToMillis(index)));
	}

	private long timeSlotToMillis(int index) {
		return scrollEpoch + MILLIS_PER_TIME_SLOT * index;
	}

	View getOrCreateEventView(Map<String, View> availableViews) {
		View view;
		if (availableViews.isEmpty()) {
			view = inflater.inflate(R.layout.grid_event, this, false);
			eventViewCache.add(view);
		} else {
			// Any leftover view will do, since all of its content and position are rewritten.
			view = availableViews.remove(availableViews.keySet().iterator().next());
		}

		// After removeAllViews, cached views have no parent and must be added again.
		if (view.getParent() != this) addView(view);
		return view;
	}

	/**
	 * Draws the children in reverse order of addition, so that views added
	 * earlier (time slots and channel images) are drawn on top of the events,
	 * which slide underneath them while scrolling.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		return childCount - drawingPosition - 1;
	}

	/* EVENT HANDLING */
	LongClickDetector longClickDetector = new LongClickDetector();

	Coordinates down = new Coordinates();
	Coordinates last = new Coordinates();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		flingHelper.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				flingHelper.forceFinished();
				down.set(event);
				last.set(event);
				isMoving = false;
				// The pending detector of the previous gesture is cancelled. A fresh one gives
				// this gesture its own cancelled and handled flags.
				longClickDetector.cancelled = true;
				longClickDetector = new LongClickDetector();
				postDelayed(longClickDetector, ViewConfiguration.getLongPressTimeout());
				break;
			}
			case MotionEvent.ACTION_UP: {
				longClickDetector.cancelled = true; // just in case it is about to happen
				if (isMoving) // if scrolling has ended, we may start a fling
				flingHelper.flingIfNeeded();
				else if (!longClickDetector.handled) showEvent(down);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Dragging starts only once the finger leaves the touch slop, and it cancels the
				// pending long press.
				if (!isMoving && down.distanceFrom(event) > touchSlop) { // we haven't started scrolling
					isMoving = true;
					longClickDetector.cancelled = true;
				}
				// The content follows the finger: moving it right lowers scrollX.
				if (isMoving) scrollBy((int) (last.x - event.getX()), (int) (last.y - event.getY()));
				last.set(event);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				longClickDetector.cancelled = true;
				flingHelper.forceFinished();
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void showEvent(Coordinates clicked) {
		Channel channel = getChannel(clicked);
		Event event = getEvent(clicked, channel);
		if (event == null) return;
		Intent intent = new Intent(getContext(), EventDetails.class);
		intent.putExtra("event", event.id);
		getContext().startActivity(intent);
	}

	private Event getEvent(Coordinates clicked, Channel channel) {
		// This inverts the event placement in layoutEventView, turning the tap's content x into a
		// time.
		long millis = scrollEpoch + (getScrollX() + (int) clicked.x - imageWidth) * millisPerPx;
		return channel == null ? null : channel.getEventAt(new Date(millis));
	}

	private Channel getChannel(Coordinates clicked) {
		int index = getFirstChannelIndex(getScrollY() + (int) clicked.y - timeSlotHeight);
		// A tap on the time labels above the rows is on no channel.
		return clicked.y < timeSlotHeight ? null : epgProvider.getVisibleChannelByPosition(index);
	}

	class LongClickDetector implements Runnable {
		public boolean cancelled, handled;

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			// handled is set before the check below, so the release after a long press never opens
			// the details, even when no popup is shown.
			handled = true;
			if (activity.getMainApplication().configuration.isRemoteAvailable()) showEventPopup();
		}

		void showEventPopup() {
			Channel channel = getChannel(down);
			Event event = getEvent(down, channel);
			if (event == null) return;
			activity.showEventPopup(event, channel.id);
		}
	}
}
