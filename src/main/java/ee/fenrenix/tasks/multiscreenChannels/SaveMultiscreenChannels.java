/*
 * Supplies the EPG provider's current multiscreen channel ids as the lines the base task saves
 * under the file name that the load and clean tasks also use.
 */
package ee.fenrenix.tasks.multiscreenChannels;

import ee.fenrenix.tasks.SaveToCacheTask;

import java.util.Collection;

public class SaveMultiscreenChannels extends SaveToCacheTask {

    public static final String MULTISCREEN_CHANNELS_CACHE_FILE = "multiscreen.txt";

    public SaveMultiscreenChannels() {
        super(MULTISCREEN_CHANNELS_CACHE_FILE);
    }

    @Override
    protected Collection<String> getLines() {
        return application.epgProvider.getMultiscreenChannelIds();
    }
}
