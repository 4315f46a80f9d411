/*
 * Points the cache-cleaning base task at the file SaveRecordedChannels writes, and on the UI
 * thread replaces the provider's recorded channels with an empty list.
 */
package ee.fenrenix.tasks.recordedChannels;

import ee.fenrenix.tasks.CleanCacheTask;

import java.util.Collections;

public class CleanRecordedChannels extends CleanCacheTask {

    @Override
    public void notifyInUIThread() {
        application.epgProvider.setRecordedChannels(Collections.<String>emptyList());
    }

    @Override
    public String getFileName() {
        return SaveRecordedChannels.RECORDED_CHANNELS_CACHE_FILE;
    }
}
