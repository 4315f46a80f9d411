/*
 * Writes the task's data string to the catch-up period cache file as exactly one line.
 */
package ee.fenrenix.tasks.catchup;

import ee.fenrenix.tasks.SaveToCacheTask;

import java.util.Collection;
import java.util.Collections;

public class SaveCatchUpPeriod extends SaveToCacheTask {

    public SaveCatchUpPeriod() {
        super(CatchUpPeriodCacheConstants.CATCH_UP_PERIOD_CACHE_FILE);
    }

    @Override
    protected Collection<String> getLines() {
        return Collections.singletonList(data);
    }
}
