/*
 * Resets the catch-up manager to its default catch-up period.
 */
package ee.fenrenix.tasks.catchup;

import ee.fenrenix.tasks.Task;

public class CleanCatchUpPeriod extends Task {
    @Override
    protected void execute() {
        application.catchUpManager.updateToDefaultCatchUpPeriod();
    }
}
