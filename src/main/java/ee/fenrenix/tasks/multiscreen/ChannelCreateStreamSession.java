/*
 * Creates a stream session for a live channel. The channel id becomes the body of a POST to the
 * session URL, and the reply supplies the session id and the channel's stream URL, which the base
 * class then resolves through redirects.
 */
package ee.fenrenix.tasks.multiscreen;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.multiscreen.StreamSession;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class ChannelCreateStreamSession extends MultiscreenCreateStreamSession {

    public ChannelCreateStreamSession(StreamSession streamSession, MainApplication application) {
        super(streamSession, application);
    }

    @Override
    HttpUriRequest createSessionRequest() throws IOException {
        HttpPost httpPost = new HttpPost(getUrl());
        // data holds the channel id, which the base constructor copies from the stream session's
        // contentPrimaryId.
        String xml = "<CreateSession><ChannelId>" + data + "</ChannelId></CreateSession>";
        httpPost.setEntity(new StringEntity(xml));
        return httpPost;
    }

    @Override
    void processResponse(JsonObject enclosingResponse) {
        JsonObject responseJson = enclosingResponse.getAsJsonObject("Session");
        sessionId = responseJson.get("id").getAsString();
        // Unlike event and recording sessions, this URL is used as given, with no <assetId>
        // substitution.
        streamUrl = responseJson.getAsJsonObject("Playlist").getAsJsonObject("Channel").get("Value").getAsString();
    }

}
