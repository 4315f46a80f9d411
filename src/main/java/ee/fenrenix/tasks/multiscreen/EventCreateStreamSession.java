/*
 * Creates a stream session for a broadcast event with two requests. The first posts a sub-query
 * for the event's viewable HLSRT contents and its titles with bookmark, and stores the first
 * content id, title id and bookmark. The base class then posts a CreateSession with that content
 * id and resolves the stream URL. The order matters because createSessionRequest reads contentId.
 */
package ee.fenrenix.tasks.multiscreen;

import android.util.Log;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.multiscreen.StreamSession;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class EventCreateStreamSession extends MultiscreenCreateStreamSession {
    /**
     * Set by processEventDataResponse and read by createSessionRequest. It stays null until the
     * event data has been fetched.
     */
    String contentId;

    public EventCreateStreamSession(StreamSession streamSession, MainApplication application) {
        super(streamSession, application);
    }

    @Override
    protected void executeAuthenticated() {
        try {
            // This lookup adds authentication data but not the Device-ID and Card-ID headers that
            // session requests get through executeMultiscreenHttpRequest.
            JsonObject response = executeHttpRequest(withAuthenticationData(createEventDataRequest()));
            processEventDataResponse(response);
            // This is reached only after the event data has parsed. If building the lookup request
            // throws IOException, no session is requested at all.
            super.executeAuthenticated();
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to create multiscreen session", e);
        }
    }

    @Override
    HttpUriRequest createSessionRequest() throws IOException {
        HttpPost httpPost = new HttpPost(getUrl());
        String xml = "<CreateSession><ContentId>" + contentId + "</ContentId></CreateSession>";
        httpPost.setEntity(new StringEntity(xml));
        return httpPost;
    }

    @Override
    void processResponse(JsonObject enclosingResponse) {
        JsonObject responseJson = enclosingResponse.getAsJsonObject("Session");
        sessionId = responseJson.get("id").getAsString();
        JsonObject asset
                = responseJson.getAsJsonObject("Playlist")
                .getAsJsonArray("Asset").get(0).getAsJsonObject();
        // Value is a template: with Value "hls/<assetId>/master" and id "a1", the stream URL
        // becomes "hls/a1/master". Only the first asset is used.
        streamUrl = asset.get("Value").getAsString().replace("<assetId>", asset.get("id").getAsString());
    }

    public HttpUriRequest createEventDataRequest() throws IOException {
        // data is the event id from contentPrimaryId. The query string asks for JSON output, which
        // the base request handling parses.
        HttpPost httpPost = new HttpPost(MULTISCREEN_URL_PREFIX + "/Event/" + data + "/Props/TstvContents,Titles?output=json");
        String xml = "<SubQueryOptions>" +
                "<QueryOption path=\"TstvContents\">/Filter/IsViewableOnCpe==true&amp;&amp;EncodingProfile==HLSRT</QueryOption>" +
                "<QueryOption path=\"Titles\">/Props/Bookmark</QueryOption>" +
                "</SubQueryOptions>";
        HttpEntity entity = new StringEntity(xml);
        httpPost.setEntity(entity);
        return httpPost;
    }

    public void processEventDataResponse(JsonObject enclosingResponse) {
        JsonObject enclosingObject = enclosingResponse.getAsJsonObject("Event");
        // Uses only the first content and the first title. An empty array makes get(0) throw
        // IndexOutOfBoundsException, and the catch above only handles IOException.
        contentId = enclosingObject.getAsJsonObject("TstvContents").getAsJsonArray("Content").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject titlesJson = enclosingObject.getAsJsonObject("Titles")
                .getAsJsonArray("Title").get(0)
                .getAsJsonObject();
        titleId = titlesJson.get("id").getAsString();
        // The base class later copies bookmark and titleId, together with the session id and URL,
        // into StreamSessionData.
        bookmark = (titlesJson.get("Bookmark").getAsInt());
        Log.i("Elisa Elamus", "ContentID: " + contentId + " TitleID: " + titleId + " Bookmark: " + bookmark);
    }
}
