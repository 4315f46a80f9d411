/*
 * Supplies the provider's current recorded channel ids as the lines for the save-to-cache base
 * task, under the file name that the clean and cached-load tasks also use.
 */
package ee.fenrenix.tasks.recordedChannels;

import ee.fenrenix.tasks.SaveToCacheTask;

import java.util.Collection;

public class SaveRecordedChannels extends SaveToCacheTask {
    public static final String RECORDED_CHANNELS_CACHE_FILE = "recorded.txt";

    public SaveRecordedChannels() {
        super(RECORDED_CHANNELS_CACHE_FILE);
    }

    @Override
    protected Collection<String> getLines() {
        return application.epgProvider.getRecordedChannelIds();
    }
}
