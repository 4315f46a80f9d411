/*
 * Turns a JSON channel listing into Channel objects. parse walks the "Channels" → "Channel" array
 * and reads each entry's id, name and optional LogicalChannelNumber, and parseLogoUrl picks the
 * first picture of type "logo_epg_dark". Both the network load and the cached-file load use this
 * parser, so both must supply this layout.
 */
package ee.fenrenix.tasks.channels;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.domain.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelJsonParser {

    /**
     * Returns the channels in array order. A missing "Channels" object or "Channel" array, or an
     * entry without "id" or "Name", makes parsing throw instead of skipping that entry.
     */
    public List<Channel> parse(JsonObject jsonObject) {
        List<Channel> channels = new ArrayList<Channel>();

        JsonObject channelsJsonObject = jsonObject.getAsJsonObject("Channels");
        JsonArray channelsJsonArray = channelsJsonObject.getAsJsonArray("Channel");

        for (JsonElement element : channelsJsonArray) {
            JsonObject channelJsonProps = element.getAsJsonObject();

            String channelId = channelJsonProps.get("id").getAsString();
            String channelName = channelJsonProps.get("Name").getAsString();

            // The number arrives as a string and goes through Integer.valueOf, so "12" becomes 12.
            // A missing key gives null, and a non-numeric value throws NumberFormatException.
            Integer channelNumber = channelJsonProps.has("LogicalChannelNumber")
                    ? Integer.valueOf(channelJsonProps.get("LogicalChannelNumber").getAsString())
                    : null;

            String logoUrl = parseLogoUrl(element.getAsJsonObject());

            channels.add(new Channel(channelId, channelName, logoUrl, channelNumber));
        }

        return channels;
    }

    /**
     * Returns null when there is no "Pictures" object or when no picture has that type.
     */
    String parseLogoUrl(JsonObject channelJsonObject) {
        if (channelJsonObject.has("Pictures")) {
            JsonObject picturesJsonObject = channelJsonObject.getAsJsonObject("Pictures");
            JsonArray pictureJsonArray = picturesJsonObject.getAsJsonArray("Picture");
            for (JsonElement element : pictureJsonArray) {
                JsonObject pictureElement = element.getAsJsonObject();
                if ("logo_epg_dark".equals(pictureElement.get("type").getAsString())) {
                    return pictureElement.get("Value").getAsString();
                }
            }
        }

        return null;
    }
}
