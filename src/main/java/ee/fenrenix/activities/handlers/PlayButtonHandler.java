/*
 * Play button listener for one event: unauthenticated users only get a toast, a live event
 * switches the box to the event's channel, and any other event is started through the activity,
 * with a toast when that start reports failure.
 */
package ee.fenrenix.activities.handlers;

import android.view.View;

import ee.fenrenix.R;
import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EventWithDetails;

public class PlayButtonHandler implements View.OnClickListener {

    private BaseActivity activity;
    private EventWithDetails event;

    public PlayButtonHandler(BaseActivity activity, EventWithDetails event) {
        this.activity = activity;
        this.event = event;
    }

    Channel getCurrentEventChannel() {
        return activity.getEPGProvider().getChannel(event.channelId);
    }

    @Override
    public void onClick(View v) {
        // Authentication is checked first, so neither the channel switch nor the event start is
        // attempted without it.
        if (!activity.getPreferences().isAuthenticated()) {
            activity.showToast(R.string.authentication_required);
        } else if (event.isLiveNow()) {
            activity.switchStarboxToChannel(getCurrentEventChannel());
        } else {
            if (!activity.startEventInStarbox(event.channelId, event)) {
                activity.showToast(R.string.button_catchup_unavailable_for_event);
            }
        }
    }

}
