/*
 * Fetches purchased products that match a fixed filter and gathers the ids of every channel listed
 * under them. It installs that set in the EPG provider on the UI thread and then starts
 * SaveMultiscreenChannels to write it to the cache file. The save task reads the ids back from the
 * provider, so it is started inside the same Runnable, after setMultiscreenChannels.
 */
package ee.fenrenix.tasks.multiscreenChannels;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.tasks.TaskRunnerService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;

public class LoadMultiscreenChannels extends AuthenticatedTask {

    @Override
    protected void executeAuthenticated() {

        Log.i("MediaApp", "Loading multiscreen channels");

        // The filter is percent-encoded before it goes into the path, because its ^, $, & and =
        // characters would otherwise break the URL.
        final String uri = "https://amob.tvprovider.example/multiscreen/PurchasedProducts/Props/Channels/Filter/" + getFilter() + "?output=json";
        HttpGet request = new HttpGet(uri);

        Log.d(getClass().getSimpleName(), "executeAuthenticated() uri: " + uri);

        final Set<String> channelIds = parseChannels(executeHttpRequest(withAuthenticationData(request)));

        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setMultiscreenChannels(channelIds);
                TaskRunnerService.startTask(application, SaveMultiscreenChannels.class, null);
            }
        });
        Log.i("MediaApp", "Loaded " + channelIds.size() + " Multiscreen channels");
    }

    String getFilter() {
        try {
            return URLEncoder.encode("Name^$HLS_Linear_&&EncodingProfiles==HLSRT", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null; // cannot happen
        }
    }

    public Set<String> parseChannels(JsonObject products) {
        Set<String> channelIds = new HashSet<>();

        // A set collects the ids, so a channel listed under two products counts once; a missing
        // Products, Product, Channels or Channel member makes this chain throw.
        for (JsonElement product : products.getAsJsonObject("Products").getAsJsonArray("Product")) {
            for (JsonElement channel : product.getAsJsonObject().getAsJsonObject("Channels").getAsJsonArray("Channel")) {
                channelIds.add(channel.getAsJsonObject().get("id").getAsString());
            }
        }

        return channelIds;
    }

}
