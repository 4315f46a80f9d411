/*
 * On boot completion, reloads the saved reminder ids and drops any whose event is unknown or
 * already past. It registers alarms again for the remaining events and saves the pruned set.
 * Reminders come from app storage, with a bundled asset file as the fallback when storage yields
 * an empty set. Any exception is caught and logged rather than thrown out of onReceive.
 */
package ee.fenrenix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.EventWithDetails;
import ee.fenrenix.tasks.SaveRemindersTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.IOUtil;

import java.util.Iterator;
import java.util.Set;

public class StartupReceiver extends BroadcastReceiver {

    public IOUtil io = new IOUtil();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                MainApplication application = (MainApplication) context.getApplicationContext();
                EPGProvider epgProvider = application.epgProvider;
                Set<String> reminders = getReminders(application);
                // An explicit Iterator lets entries be removed during the loop without a
                // ConcurrentModificationException.
                Iterator<String> iterator = reminders.iterator();
                while (iterator.hasNext()) {
                    EventWithDetails event = epgProvider.getEventWithDetails(iterator.next());
                    if (event == null || !event.isFutureEvent()) {
                        // Old or unknown event - delete reminder.
                        iterator.remove();
                    } else {
                        epgProvider.addReminderAlarm(event);
                    }
                }
                // The provider receives the pruned set before SaveRemindersTask is started with a
                // null id.
                epgProvider.setReminders(reminders);
                TaskRunnerService.runTaskImmediately(application, SaveRemindersTask.class, null);
            }
        } catch (Exception e) {
            Log.e("Elisa Elamus", "Failed to get or save reminders:", e);
        }
    }

    Set<String> getReminders(Application application) {
        Set<String> result = io.readFromStorage(application, "reminders.txt");
        // Storage is read first, and only an empty result triggers the assets fallback, for
        // example when nothing has been saved to storage yet.
        if (result.isEmpty()) {
            result = io.readFromAssets(application, "reminders.txt");
        }
        Log.i("Elisa Elamus", "Loaded " + result.size() + " lines");
        return result;
    }

}
