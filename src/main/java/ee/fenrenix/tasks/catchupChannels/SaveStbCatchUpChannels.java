/*
 * Caches the catch-up channel ids the EPG provider currently holds, in the file that the
 * cache-load and clean tasks also use.
 */
package ee.fenrenix.tasks.catchupChannels;

import ee.fenrenix.tasks.SaveToCacheTask;

import java.util.Collection;

public class SaveStbCatchUpChannels extends SaveToCacheTask {
    final static String STB_CATCHUP_CHANNELS_CACHE_FILE = "catchup.txt";

    public SaveStbCatchUpChannels() {
        super(STB_CATCHUP_CHANNELS_CACHE_FILE);
    }

    @Override
    protected Collection<String> getLines() {
        return application.epgProvider.getStbCatchUpChannelIds();
    }
}
