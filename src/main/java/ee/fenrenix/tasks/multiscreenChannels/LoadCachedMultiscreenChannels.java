/*
 * Hands the EPG provider, on the UI thread, the ids the base cache-loading task passes in from the
 * shared multiscreen cache file.
 */
package ee.fenrenix.tasks.multiscreenChannels;

import ee.fenrenix.tasks.LoadFromCacheTask;

import java.util.Collection;

public class LoadCachedMultiscreenChannels extends LoadFromCacheTask {
    @Override
    protected void runInUIThread(Collection<String> ids) {
        application.epgProvider.setMultiscreenChannels(ids);
    }

    @Override
    protected String getFileName() {
        return SaveMultiscreenChannels.MULTISCREEN_CHANNELS_CACHE_FILE;
    }
}
