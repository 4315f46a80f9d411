/*
 * Clears all recordings held by the program guide provider, posting the change to the UI thread.
 */
package ee.fenrenix.tasks;

import java.util.Collections;

public class CleanRecordings extends Task {
    @Override
    protected void execute() {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setRecordings(Collections.emptyList());
            }
        });
    }
}
