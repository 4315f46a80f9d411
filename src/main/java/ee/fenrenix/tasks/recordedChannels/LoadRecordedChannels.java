/*
 * Fetches the account's purchased products with an authenticated HTTP GET and derives from them
 * the ids of channels that can be recorded. On the UI thread it then stores those ids in the
 * provider and starts SaveRecordedChannels to cache them. It runs only when the configuration
 * reports recordings as available.
 */
package ee.fenrenix.tasks.recordedChannels;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.tasks.TaskRunnerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;

public class LoadRecordedChannels extends AuthenticatedTask {

    @Override
    protected boolean shouldExecute() {
        return application.configuration.isRecordingsAvailable();
    }

    @Override
    protected void executeAuthenticated() {
        Log.i("Elisa Elamus", "Loading recordable channels");
        String uri = createUri("/PurchasedProducts/Props/Name,Channels");
        final Set<String> recordables = parseRecordableChannels(executeHttpRequest(withAuthenticationData(new HttpGet(uri))));
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setRecordedChannels(recordables);
                // Started after setRecordedChannels because the save task reads the provider's
                // ids, so it writes the set just loaded.
                TaskRunnerService.startTask(application, SaveRecordedChannels.class, null);
            }
        });

        Log.i("Elisa Elamus", "Loaded " + recordables.size() + " recordable channels");
    }

    /**
     * Pairs two product kinds by their shared name suffix: "NPVR-X" marks X as recordable and
     * "Linear_X" maps X to the id of its first listed channel. Only suffixes present in both kinds
     * produce an id, and a product with any other prefix is ignored.
     */
    Set<String> parseRecordableChannels(JsonObject purchasedProducts) {
        Set<String> recordables = new HashSet<String>();
        Map<String, String> channels = new HashMap<String, String>();
        JsonArray products = purchasedProducts.getAsJsonObject("Products").getAsJsonArray("Product");

        for (JsonElement element : products) {
            String productName = element.getAsJsonObject().get("Name").getAsString();
            if (productName.startsWith("NPVR-")) {
                recordables.add(productName.substring("NPVR-".length()));
            } else if (productName.startsWith("Linear_") && element.getAsJsonObject().has("Channels")) {
                String channelId = element.getAsJsonObject().getAsJsonObject("Channels").getAsJsonArray("Channel").get(0).getAsJsonObject().get("id").getAsString();
                channels.put(productName.substring("Linear_".length()), channelId);
            }
        }
        // Drops recordable names that have no linear product, so the lookup below never returns
        // null.
        recordables.retainAll(channels.keySet());

        Set<String> recordableIds = new HashSet<String>();
        for (String recordable : recordables) {
            recordableIds.add(channels.get(recordable));
        }
        return recordableIds;
    }

}
