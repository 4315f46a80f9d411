/*
 * Empties the EPG provider's multiscreen channel set and gives the base cache task the file name
 * shared with the save and load tasks.
 */
package ee.fenrenix.tasks.multiscreenChannels;

import ee.fenrenix.tasks.CleanCacheTask;

import java.util.Collections;

public class CleanMultiscreenChannels extends CleanCacheTask {

    @Override
    public void notifyInUIThread() {
        application.epgProvider.setMultiscreenChannels(Collections.<String>emptyList());
    }

    @Override
    public String getFileName() {
        return SaveMultiscreenChannels.MULTISCREEN_CHANNELS_CACHE_FILE;
    }

}
