/*
 * Walks a JSON programme-guide response and turns each event of each non-test channel into an
 * EventWithDetails, which it hands to addEventWithDetails. That method does nothing here, so a
 * subclass overrides it to receive the events. parseAndStoreEvents reports whether the response
 * flags further resources.
 */
package ee.fenrenix.domain;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class EPGParser {

    public boolean parseAndStoreEvents(JsonObject jsonObject) {
        JsonObject jsonObjectChannels = jsonObject.getAsJsonObject("Channels");

        // An absent moreResources counts as false.
        boolean moreResources = jsonObjectChannels.has("moreResources") && jsonObjectChannels.get("moreResources").getAsBoolean();
        JsonArray jsonArrayChannels = jsonObjectChannels.getAsJsonArray("Channel");

        for (JsonElement channelElement : jsonArrayChannels) {
            JsonObject channel = channelElement.getAsJsonObject();

            // A channel lacking id or Name makes get return null and throws out of this method,
            // since this loop has no try.
            String channelId = channel.get("id").getAsString();
            String channelName = channel.get("Name").getAsString();

            if (isTestChannel(channelId, channelName)) {
                continue; //ignore test channels
            }
            parseEvents(channelId, channel);
        }
        return moreResources;
    }

    private boolean isTestChannel(String channelId, String channelName) {
        // Only five-digit ids are compared, so a string comparison keeps to 51850..51870. Channels
        // whose id equals their name are treated as test channels too.
        return channelId.equals(channelName) || (channelId.length() == 5 && channelId.compareTo("51850") >= 0 && channelId.compareTo("51870") <= 0);
    }


    void parseEvents(String channelId, JsonObject channel) {
        // A channel without Events is skipped without logging.
        if (!channel.has("Events")) {
            return;
        }

        // A failure on one event skips the rest of this channel's events. Events already passed on
        // are kept, and the channel JSON is logged.
        try {
            JsonObject eventsObj = channel.getAsJsonObject("Events");
            JsonArray eventArray = eventsObj.getAsJsonArray("Event");

            for (JsonElement jsonElement : eventArray) {
                JsonObject eventObj = jsonElement.getAsJsonObject();


                String availabilityStart = eventObj.get("AvailabilityStart").getAsString();
                String availabilityEnd = eventObj.get("AvailabilityEnd").getAsString();

                Date startDate = DateUtil.fromISOFormat(availabilityStart);
                Date endDate = DateUtil.fromISOFormat(availabilityEnd);

                JsonObject titles = eventObj.getAsJsonObject("Titles");
                JsonArray titleArray = titles.getAsJsonArray("Title");
                // Only the first title is read, and a missing Name or synopsis becomes an empty
                // string. A missing Titles or date field throws into the catch.
                JsonObject title = titleArray.get(0).getAsJsonObject();
                String eventName = title.has("Name") ? title.get("Name").getAsString() : "";

                String eventId = eventObj.get("id").getAsString();

                String longSynopsis = title.has("LongSynopsis") ? title.get("LongSynopsis").getAsString() : "";
                String shortSynopsis = title.has("ShortSynopsis") ? title.get("ShortSynopsis").getAsString() : "";

                addEventWithDetails(new EventWithDetails(eventId, eventName, startDate, endDate, channelId, shortSynopsis, longSynopsis));
            }
        } catch (Exception e) {
            Log.w("Elisa Elamus", "Failed to parse events", e);
            Log.w("Elisa Elamus", channel.toString());
        }
    }

    /**
     * This is empty here; a subclass overrides it to receive each parsed event.
     */
    protected void addEventWithDetails(EventWithDetails eventWithDetails) {
    }
}
