/*
 * Reads the channel JSON that SaveChannels wrote, parses it with ChannelJsonParser and passes the
 * result to the inherited channelsLoaded, with no network request.
 */
package ee.fenrenix.tasks.channels;

import android.util.Log;

import ee.fenrenix.domain.Channel;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class LoadCachedChannels extends LoadChannels {

    @Override
    public void execute() {
        try {
            List<Channel> channels = channelsFromCache();
            channelsLoaded(channels);
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to read file " + SaveChannels.CHANNELS_CACHE_FILE + ": " + e);
        }
    }

    List<Channel> channelsFromCache() throws IOException {
        FileInputStream fis = application.openFileInput(SaveChannels.CHANNELS_CACHE_FILE);

        try {
            return new ChannelJsonParser().parse(util.loadJson(fis));
        } finally {
            fis.close();
        }
    }
}
