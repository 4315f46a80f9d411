/*
 * Turns an event broadcast into a system notification that opens EventDetails for that event. The
 * title, synopsis, channel, start time and id come from intent extras. The intent's data URI
 * serves both as the notification tag and as the data on the launched intent.
 */
package ee.fenrenix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ee.fenrenix.activities.EventDetails;

public class EventNotificationReceiver extends BroadcastReceiver {

	public static final String CHANNEL_ID = "Elisa_Elamus";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Tagging by the data URI with a fixed id of 0 means a second broadcast for the same event
		// replaces its notification instead of adding another.
		Notification notification = buildNotification(context, intent, new NotificationCompat.Builder(context, CHANNEL_ID));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(intent.getData().toString(), 0, notification);
	}

	Notification buildNotification(Context context, Intent intent, NotificationCompat.Builder builder) {
		builder.setAutoCancel(true);
		builder.setContentTitle(intent.getStringExtra("title"));
		builder.setContentText(intent.getStringExtra("synopsis"));
		builder.setContentInfo(intent.getStringExtra("channel"));
		// When startTime is missing, 0 becomes the timestamp.
		builder.setWhen(intent.getLongExtra("startTime", 0));
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setDefaults(Notification.DEFAULT_ALL);
		// The extra named event carries the id string that the broadcast supplied.
		Intent i = new Intent(context, EventDetails.class);
		i.putExtra("event", intent.getStringExtra("id"));
		// The per-event URI takes part in intent matching while extras do not, so each
		// notification gets its own PendingIntent even with request code 0.
		i.setData(intent.getData());
		builder.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
		return builder.build();
	}
}
