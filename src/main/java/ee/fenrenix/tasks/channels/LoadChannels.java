/*
 * Fetches every channel with a non-empty name over HTTP and parses the reply. It hands the
 * channels to the EPG provider on the UI thread, then starts a SaveChannels task with the raw JSON
 * so that LoadCachedChannels can reuse it later.
 */
package ee.fenrenix.tasks.channels;

import android.util.Log;

import com.google.gson.JsonObject;

import ee.fenrenix.domain.Channel;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.TaskRunnerService;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class LoadChannels extends Task {

    public void execute() {
        Log.i("Elisa Elamus", "Loading channels");
        JsonObject jsonObject = executeHttpRequest(new HttpGet(createUri("/Channels/Filter/Name!=''/Props/Name,Pictures,LogicalChannelNumber")));
        final List<Channel> channels = new ChannelJsonParser().parse(jsonObject);
        channelsLoaded(channels);
        // Saving the unparsed response text keeps the cache in exactly the layout
        // ChannelJsonParser expects.
        TaskRunnerService.startTask(application, SaveChannels.class, jsonObject.toString());

    }

    void channelsLoaded(final List<Channel> channels) {
        Log.i("Elisa Elamus", "Loaded " + channels.size() + " channels");
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setChannels(channels);
            }
        });
    }
}
