/*
 * Restores a cached catch-up period: the first line of the cache file is parsed as a day count and
 * passed to the catch-up manager.
 */
package ee.fenrenix.tasks.catchup;

import ee.fenrenix.tasks.LoadFromCacheTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoadCachedCatchUpPeriod extends LoadFromCacheTask {
    @Override
    protected String getFileName() {
        return CatchUpPeriodCacheConstants.CATCH_UP_PERIOD_CACHE_FILE;
    }

    @Override
    protected void runInUIThread(Collection<String> lines) {
        // An empty cache leaves the current period unchanged; a non-numeric first line makes
        // parseInt throw.
        if (lines.size() > 0) {
            List<String> lineList = new ArrayList<>(lines);
            String catchUpPeriodInDays = lineList.get(0);
            application.catchUpManager.updateCatchUpPeriod(Integer.parseInt(catchUpPeriodInDays));
        }
    }
}
