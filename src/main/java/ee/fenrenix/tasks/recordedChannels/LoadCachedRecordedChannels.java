/*
 * Hands the channel ids that the base task supplies for the recorded-channels cache file to the
 * provider on the UI thread. The task is skipped unless the configuration reports recordings as
 * available.
 */
package ee.fenrenix.tasks.recordedChannels;

import ee.fenrenix.tasks.LoadFromCacheTask;

import java.util.Collection;

public class LoadCachedRecordedChannels extends LoadFromCacheTask {
    @Override
    protected void runInUIThread(Collection<String> channelIds) {
        application.epgProvider.setRecordedChannels(channelIds);
    }

    @Override
    protected boolean shouldExecute() {
        return application.configuration.isRecordingsAvailable();
    }

    @Override
    protected String getFileName() {
        return SaveRecordedChannels.RECORDED_CHANNELS_CACHE_FILE;
    }
}
