/*
 * Click listener that asks the activity's EPG provider to toggle the reminder for the one event it
 * was created with.
 */
package ee.fenrenix.activities.handlers;

import android.view.View;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.domain.EventWithDetails;

public class NotificationButtonHandler implements View.OnClickListener {

    private BaseActivity activity;
    private EventWithDetails event;

    public NotificationButtonHandler(BaseActivity activity, EventWithDetails event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        activity.getEPGProvider().toggleReminder(event);
    }
}
