/*
 * Deletes the cached catch-up channel file and sets the EPG provider's catch-up channels to an
 * empty list.
 */
package ee.fenrenix.tasks.catchupChannels;

import ee.fenrenix.tasks.CleanCacheTask;

import java.util.Collections;

public class CleanStbCatchUpChannels extends CleanCacheTask {
    @Override
    public void notifyInUIThread() {
        application.epgProvider.setStbCatchUpChannels(Collections.<String>emptyList());
    }

    @Override
    public String getFileName() {
        return SaveStbCatchUpChannels.STB_CATCHUP_CHANNELS_CACHE_FILE;
    }
}
