/*
 * Saves epgProvider's reminders to reminders.txt, the file LoadRemindersTask reads back.
 */
package ee.fenrenix.tasks;

import java.util.Collection;

public class SaveRemindersTask extends SaveToCacheTask {
    public SaveRemindersTask() {
        super("reminders.txt");
    }

    @Override
    protected Collection<String> getLines() {
        return application.epgProvider.getReminders();
    }
}
