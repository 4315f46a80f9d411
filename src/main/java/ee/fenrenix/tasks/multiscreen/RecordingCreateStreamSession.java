/*
 * Creates a stream session for a recording with two requests. The first posts a sub-query for the
 * recording's HLSRT contents and its titles with bookmark, and stores the first content id, title
 * id and bookmark. The base class then posts a CreateSession with that content id and resolves the
 * stream URL. Unlike the event variant, contents are filtered only by encoding profile, not by
 * IsViewableOnCpe.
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

public class RecordingCreateStreamSession extends MultiscreenCreateStreamSession {
    /**
     * Written by processRecordingDataResponse before super.executeAuthenticated runs.
     * createSessionRequest would embed null if that step were skipped.
     */
    String contentId;

    public RecordingCreateStreamSession(StreamSession streamSession, MainApplication application) {
        super(streamSession, application);
    }

    @Override
    protected void executeAuthenticated() {
        try {
            // This lookup carries authentication data only, without the Device-ID and Card-ID
            // headers added to session requests.
            JsonObject response = executeHttpRequest(withAuthenticationData(createRecordingDataRequest()));
            processRecordingDataResponse(response);
            // The session is requested only after the recording data has parsed, so contentId,
            // titleId and bookmark are already set.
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
        JsonObject asset = responseJson.getAsJsonObject("Playlist").getAsJsonArray("Asset").get(0).getAsJsonObject();
        // Replaces the <assetId> placeholder in the first asset's Value with that asset's id, so
        // "rec/<assetId>/play" with id "x9" becomes "rec/x9/play".
        streamUrl = asset.get("Value").getAsString().replace("<assetId>", asset.get("id").getAsString());
    }

    public HttpUriRequest createRecordingDataRequest() throws IOException {
        // data is the recording id that the base constructor took from contentPrimaryId.
        HttpPost httpPost = new HttpPost(MULTISCREEN_URL_PREFIX + "/Recording/" + data + "/Props/Contents,Titles?output=json");
        String xml = "<SubQueryOptions>" +
                "<QueryOption path=\"Contents\">/Filter/EncodingProfile==HLSRT</QueryOption>" +
                "<QueryOption path=\"Titles\">/Props/Bookmark</QueryOption>" +
                "</SubQueryOptions>";
        HttpEntity entity = new StringEntity(xml);
        httpPost.setEntity(entity);
        return httpPost;
    }

    public void processRecordingDataResponse(JsonObject enclosingResponse) {
        JsonObject enclosingObject = enclosingResponse.getAsJsonObject("Recording");
        // Only the first content and the first title are used. An empty array throws
        // IndexOutOfBoundsException, which the IOException catch above does not handle.
        contentId = enclosingObject.getAsJsonObject("Contents").getAsJsonArray("Content").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject titlesJson = enclosingObject.getAsJsonObject("Titles")
                .getAsJsonArray("Title").get(0)
                .getAsJsonObject();
        titleId = titlesJson.get("id").getAsString();
        // The bookmark is passed on in StreamSessionData together with the session id and stream
        // URL.
        bookmark = (titlesJson.get("Bookmark").getAsInt());
        Log.i("Elisa Elamus", "ContentID: " + contentId + " TitleID: " + titleId + " Bookmark: " + bookmark);
    }
}
