/*
 * Reads the reminders.txt cache and hands its lines to epgProvider through the runInUIThread hook.
 */
package ee.fenrenix.tasks;

import java.util.Collection;

public class LoadRemindersTask extends LoadFromCacheTask {
    @Override
    protected void runInUIThread(Collection<String> lines) {
        application.epgProvider.setReminders(lines);
    }

    @Override
    protected String getFileName() {
        return "reminders.txt";
    }
}
