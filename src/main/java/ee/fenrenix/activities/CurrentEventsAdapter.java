/*
 * Renders one list row per channel: the channel logo, plus the title, start time and status
 * bubbles for the channel's previous, current and next events. Rows are recycled through
 * convertView, so every text, listener and bubble visibility is set again on each bind. Tapping
 * the row, the logo or the previous or current event opens ChannelView with the channel id. Long
 * presses use listeners supplied by the activity.
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;

import java.util.List;

public class CurrentEventsAdapter extends ChannelListAdapter {
    public CurrentEventsAdapter(BaseActivity activity, List<Channel> channelList) {
        super(activity, channelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; every field below is rewritten, so no value
        // from the row's former channel survives.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.current_event, parent, false);
        }
        final Channel channel = getItem(position);
        // One listener per bind, capturing this position's channel, is shared by the row, the logo
        // and the previous and current slots.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChannelView.class);
                intent.putExtra("channel", channel.id);
                activity.startActivity(intent);
            }
        };

        final ImageView channelLogo = (ImageView) view.findViewById(R.id.current_event_channel_logo);
        activity.getMainApplication().getChannelImageLoader().load(channel, channelLogo);

        channelLogo.setOnLongClickListener(activity.switchChannelLongClickListener(channel));
        channelLogo.setOnClickListener(clickListener);

        // Expects getCurrentEvents to hold at least three events in the order previous, current,
        // next; a shorter list throws IndexOutOfBoundsException here.
        List<Event> currentEvents = channel.getCurrentEvents();
        Event previousEvent = currentEvents.get(0);
        Event currentEvent = currentEvents.get(1);
        Event nextEvent = currentEvents.get(2);

        View previous = view.findViewById(R.id.current_event_previous);
        View current = view.findViewById(R.id.current_event_current);
        View next = view.findViewById(R.id.current_event_next);

        showEvent(previous, channel, previousEvent);
        showEvent(current, channel, currentEvent);
        showEvent(next, channel, nextEvent);

        // Only the previous and current slots get listeners; this method sets no click or
        // long-click listener on the next slot.
        previous.setOnLongClickListener(activity.startEventLongClickListener(channel.id, previousEvent));
        previous.setOnClickListener(clickListener);
        current.setOnLongClickListener(activity.startEventLongClickListener(channel.id, currentEvent));
        current.setOnClickListener(clickListener);


        ((TextView) view.findViewById(R.id.current_event_previous_time)).setText(previousEvent.startTimeString());
        ((TextView) view.findViewById(R.id.current_event_current_time)).setText(currentEvent.startTimeString());
        ((TextView) view.findViewById(R.id.current_event_next_time)).setText(nextEvent.startTimeString());

        // Clicks anywhere else on the row also open the channel view.
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Fills one event slot: its title text and its four status bubbles.
     */
    private void showEvent(View eventView, Channel channel, Event event) {
        ((TextView) eventView.findViewById(R.id.current_event_title)).setText(event.title);
        toggleBubbles(eventView, channel, event);
    }

    /**
     * Each bubble is set to VISIBLE or GONE on every call because the row may be recycled. GONE
     * lets hidden bubbles take no space. The catch-up and multiscreen checks need the channel id;
     * the recording and reminder checks use only the event.
     */
    private void toggleBubbles(View view, Channel channel, Event event) {
        EPGProvider epgProvider = activity.getEPGProvider();

        view.findViewById(R.id.bubble_stb_catch_up).setVisibility(epgProvider.isCatchUpEventInStb(channel.id, event) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bubble_multiscreen).setVisibility(epgProvider.isMultiscreenEvent(channel.id, event) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bubble_recording).setVisibility(epgProvider.isRecorded(event) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bubble_reminder).setVisibility(epgProvider.isReminderSet(event) ? View.VISIBLE : View.GONE);
    }
}
