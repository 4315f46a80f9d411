/*
 * Posts an XML relation query to /Channels. The query asks for channels with IsViewableOnCpe true,
 * each with a subquery for entitled products whose name matches the filter. It returns, as a new
 * JSON array, only the channels that came back with a Products member, so channels the response
 * ties to no product are dropped.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class EntitledChannelsTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(createUri("/Channels"));
        // The default-charset StringEntity constructor can throw UnsupportedEncodingException,
        // which this method declares instead of catching.
        post.setEntity(new StringEntity(createQueryBody()));

        JsonElement jsonElement = executeRequest(post);
        // The response must hold Channels.Channel as an array; a missing member ends this chain in
        // a NullPointerException.
        JsonArray channels = jsonElement.getAsJsonObject().get("Channels").getAsJsonObject().get("Channel").getAsJsonArray();
        JsonArray channelsWithProduct = new JsonArray();
        for (JsonElement channel : channels) {
            // has checks only that the member exists, so a channel whose Products value is empty
            // is still kept.
            if (channel.getAsJsonObject().has("Products")) {
                channelsWithProduct.add(channel);
            }
        }

        Logger.d(getClass().getSimpleName(), "response: " + channelsWithProduct.size() + ", response: " + channelsWithProduct);
        return channelsWithProduct;
    }

    private String createQueryBody() {
        // Inside XML, && has to be written as &amp;&amp;; a raw & would make the body malformed.
        return "<Request>\n" +
                "    <RootRelationQuery relationName=\"Channels\">\n" +
                "        <Options>\n" +
                "            <Option type=\"filter\">IsViewableOnCpe==true</Option>\n" +
                "            <Option type=\"props\">Name,LogicalChannelNumber,IsAdult,IsAudioOnly,IsHD</Option>\n" +
                "        </Options>\n" +
                "        <SubQueries>\n" +
                "            <SubQuery relationName=\"Products\">\n" +
                "                <Options>\n" +
                "                    <Option type=\"filter\">Name^$Linear_&amp;&amp;EntitlementState==Entitled</Option>\n" +
                "                    <Option type=\"props\">EntitlementState,Type</Option>\n" +
                "                </Options>\n" +
                "            </SubQuery>\n" +
                "        </SubQueries>\n" +
                "    </RootRelationQuery>\n" +
                "</Request>";
    }
}
