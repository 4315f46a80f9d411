/*
 * When the configuration reports catch-up as available, reads the cached catch-up channel ids, one
 * per line. It hands the same collection to both the EPG provider and the My World repository.
 */
package ee.fenrenix.tasks.catchupChannels;

import ee.fenrenix.tasks.LoadFromCacheTask;

import java.util.Collection;

public class LoadCachedStbCatchUpChannels extends LoadFromCacheTask {
    @Override
    protected boolean shouldExecute() {
        return application.configuration.isCatchUpAvailable();
    }

    @Override
    protected void runInUIThread(Collection<String> lines) {
        application.epgProvider.setStbCatchUpChannels(lines);
        application.myWorldRepository.setMyWorldCatchUpChannels(lines);
    }

    @Override
    protected String getFileName() {
        return SaveStbCatchUpChannels.STB_CATCHUP_CHANNELS_CACHE_FILE;
    }
}
