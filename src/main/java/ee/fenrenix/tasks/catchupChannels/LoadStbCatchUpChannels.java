/*
 * Works out which channels offer catch-up for this account. It posts a sub-query for each
 * channel's current events and their MPEG2 time-shift options, then fetches the purchased
 * products. A channel is kept when at least one of its catch-up options has a Value equal to a
 * purchased product id. The resulting id set goes to the EPG provider and the My World repository,
 * after which a save task caches it. Any failure along the way is only logged, and the previous
 * channel data stays in place.
 */
package ee.fenrenix.tasks.catchupChannels;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class LoadStbCatchUpChannels extends AuthenticatedTask {
    /**
     * The task is skipped unless the configuration reports catch-up as available; the cached
     * variant uses the same check.
     */
    @Override
    protected boolean shouldExecute() {
        return application.configuration.isCatchUpAvailable();
    }

    @Override
    protected void executeAuthenticated() {
        Log.i("StreamApp", "Loading catch-up channels");
        try {
            JsonObject channels = loadChannels();
            // extractProducts throws when nothing is purchased. An account without products
            // therefore ends in the warning log, not in an empty channel set.
            JsonObject products = loadProducts();
            Set<String> catchUpChannels = parseCatchUpProducts(channels, products);
            sendToEpgProvider(catchUpChannels);
            Log.i("StreamApp", "Loaded " + catchUpChannels.size() + " CatchUp channels");
        } catch(Exception e) {
            Log.w("StreamApp", "Failed to load CatchUp channels: " + e);
        }
    }

    /**
     * POSTs the sub-query body to the Channels endpoint and asks only for the Events property of
     * each channel.
     */
    private JsonObject loadChannels() throws IOException {
        String path = "/Channels/Props/Events";
        String url = createUri(path);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new StringEntity(getQueryBody()));
        return executeHttpRequest(withAuthenticationData(httpPost));
    }

    /**
     * Entities are escaped because the filter sits inside XML: &lt; is < and &amp;&amp; is &&. Per
     * channel it takes at most 10 events with AvailabilityStart < now(P1D) and AvailabilityEnd >
     * now(), and only their MPEG2 contents.
     */
    String getQueryBody() {
        // The Props lists ask for TstvContents on events and Tstv on contents, which are the
        // members findChannelsWithCatchupEvents descends into.
        return new StringBuilder().
            append("<SubQueryOptions>").
                append("<QueryOption path=\"Events\">").
                    append("/Filter/AvailabilityStart").
                    append("&lt;").
                    append("now(").
                    append("P1D").
                    append(")").
                    append("&amp;&amp;").
                    append("AvailabilityEnd").
                    append("&gt;").
                    append("now()").
                    append("/Limit/10/Props/TstvContents,AvailabilityStart").
                append("</QueryOption>").
                    append("<QueryOption path=\"Events/TstvContents\">").
                    append("/Filter/").
                    append("EncodingProfile").
                    append("==").
                    append("MPEG2").
                    append("/Props/Tstv").
                append("</QueryOption>").
            append("</SubQueryOptions>").toString();
    }

    private JsonObject loadProducts() throws IOException {
        String url = createUri("/PurchasedProducts");
        return executeHttpRequest(withAuthenticationData(new HttpGet(url)));
    }

    /**
     * The set is final so the anonymous Runnable can capture it, and both consumers receive the
     * same instance. The save task starts only after they are updated, because
     * SaveStbCatchUpChannels reads its lines back from the EPG provider.
     */
    private void sendToEpgProvider(final Set<String> channelIds) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.setStbCatchUpChannels(channelIds);
                application.myWorldRepository.setMyWorldCatchUpChannels(channelIds);
                TaskRunnerService.startTask(application, SaveStbCatchUpChannels.class, null);
            }
        });
    }

    /**
     * Example: channel A lists option values [p1, p2], channel B lists [p3], and the purchased ids
     * are {p2}; only A is kept. A channel that matches several products is added once, because the
     * result is a set.
     */
    Set<String> parseCatchUpProducts(JsonObject channels, JsonObject products) {
        Set<String> catchupChannels = new HashSet<>();

        Map<String, List<String>> catchUpProducts = findChannelsWithCatchupEvents(channels);
        Set<String> myProducts = extractProducts(products);

        for (Map.Entry<String,List<String>> catchUpProductsForChannel : catchUpProducts.entrySet()) {
            String channelId = catchUpProductsForChannel.getKey();
            List<String> channelProducts = catchUpProductsForChannel.getValue();
            for (String channelProductId : channelProducts) {
                if (myProducts.contains(channelProductId)) catchupChannels.add(channelId);
            }
        }
        return catchupChannels;
    }

    /**
     * Descends through Channels.Channel, Events.Event, TstvContents.Content and Tstv.Option. Any
     * level that is absent is skipped rather than treated as an error. Each qualifying option's
     * Value is added under the channel's id through Util.addToValuesList.
     */
    private Map<String, List<String>> findChannelsWithCatchupEvents(JsonObject channels) {
        Map<String, List<String>> catchUpChannels = new HashMap<>();
        Collection<JsonObject> channelsResult = getObjects(channels, "Channels", "Channel");

        for (JsonObject channel : channelsResult) {
            if (channel.has("Events")) {
                Collection<JsonObject> eventsResult = getObjects(channel, "Events", "Event");
                for (JsonObject event : eventsResult) {
                    if (event.has("TstvContents")) {
                        Collection<JsonObject> contentsResult = getObjects(event, "TstvContents", "Content");
                        for (JsonObject content : contentsResult) {
                            if (content.has("Tstv")) {
                                Collection<JsonObject> optionsResult = getObjects(content, "Tstv", "Option");
                                for (JsonObject option : optionsResult) {
                                    // An option needs both members, and recordingRequired must
                                    // read exactly false. A JSON boolean false also passes, since
                                    // getAsString renders it as false.
                                    if (option.has("recordingRequired") && option.has("Value") && option.get("recordingRequired").getAsString().equals("false")) {
                                        Util.addToValuesList(catchUpChannels, channel.getAsJsonObject().get("id").getAsString(), option.get("Value").getAsString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return catchUpChannels;
    }

    /**
     * Collects the purchased product ids. Throwing on an empty result stops the whole load, so the
     * stored catch-up channels are not replaced by an empty set.
     */
    private Set<String> extractProducts(JsonObject products) {
        Set<String> result = new HashSet<>();
        Collection<JsonObject> productList = getObjects(products, "Products", "Product");
        for (JsonObject product : productList) {
            result.add(product.get("id").getAsString());
        }
        if (result.isEmpty()) throw new IllegalArgumentException("PurchasedProducts is empty!");
        return result;
    }

    /**
     * Reads jsonObject[listName][itemName] as an array of objects. A missing member, or a single
     * object in place of the array, makes the Gson calls throw, and the caller's catch logs it.
     */
    private Collection<JsonObject> getObjects(JsonObject jsonObject, String listName, String itemName) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray jsonArray = jsonObject.get(listName).getAsJsonObject().get(itemName).getAsJsonArray();
        for (JsonElement jsonElement : jsonArray) {
            result.add(jsonElement.getAsJsonObject());
        }
        return result;
    }
}
