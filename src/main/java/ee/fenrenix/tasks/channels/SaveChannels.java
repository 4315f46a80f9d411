/*
 * Writes the JSON string held in the task data to the private cache file that LoadCachedChannels
 * reads, and deletes that file if writing fails.
 */
package ee.fenrenix.tasks.channels;

import android.content.Context;
import android.util.Log;

import ee.fenrenix.tasks.Task;

import java.io.FileOutputStream;
import java.io.IOException;

public class SaveChannels extends Task {
    /**
     * Both the writer and LoadCachedChannels refer to this constant, so they agree on the cache
     * file name.
     */
    public static final String CHANNELS_CACHE_FILE = "channels.json";

    @Override
    public void execute() {
        FileOutputStream fos = null;

        try {
            fos = application.openFileOutput(CHANNELS_CACHE_FILE, Context.MODE_PRIVATE);
            io.write(fos, data);
            Log.w("Elisa Elamus", "Saved channels");
        } catch (IOException e) {
            // A partly written cache would break the next cached load, so none is kept.
            Log.w("Elisa Elamus", "Failed to save channels", e);
            application.deleteFile(CHANNELS_CACHE_FILE);
        } finally {
            // fos stays null when openFileOutput itself threw, so the check avoids closing a
            // stream that was never opened.
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // Close failures are ignored
            }
        }

    }
}
