/*
 * Saves the playback position of an event or recording to the server as an XML bookmark. run
 * checks the content type before calling the inherited doExecute. executeAuthenticated sends a PUT
 * to /Title/{titleId}/Bookmark with the position in seconds. Any exception there is logged as a
 * warning and not rethrown, so a failed save never reaches the caller.
 */
package ee.fenrenix.tasks.bookmark;

import android.util.Log;

import ee.fenrenix.MainApplication;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.tasks.AuthenticatedTask;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class BookmarkSave extends AuthenticatedTask implements Runnable {
    public StreamSession.ContentType contentType;
    public final String titleId;
    public final int playbackPositionInSeconds;

    public BookmarkSave(StreamSession.ContentType contentType, String titleId, int playbackPositionInSeconds, MainApplication application) {
        this.contentType = contentType;
        this.titleId = titleId;
        this.playbackPositionInSeconds = playbackPositionInSeconds;
        this.application = application;
    }

    @Override
    public void run() {
        if (isContentBookmarkable()) {
            Log.i("StreamApp", "Bookmark save: " + playbackPositionInSeconds);
            doExecute();
        } else {
            Log.i("StreamApp", "Bookmark save skipped for: " + contentType);
        }
    }

    @Override
    protected void executeAuthenticated() {
        try {
            executeHttpRequest(withAuthenticationData(createQuery()));
        } catch(Exception e) {
            Log.w("StreamApp", "Saving bookmark failed", e);
        }
    }

    /**
     * Only EVENT and RECORDING qualify. Any other type, including null, returns false, and run
     * then logs a skip instead of sending.
     */
    boolean isContentBookmarkable() {
        return Arrays.asList(StreamSession.ContentType.EVENT, StreamSession.ContentType.RECORDING).contains(contentType);
    }

    /**
     * StringEntity may throw UnsupportedEncodingException; executeAuthenticated catches it along
     * with every other exception.
     */
    HttpPut createQuery() throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(createUri("/Title/" + titleId + "/Bookmark"));
        request.setEntity(new StringEntity(createQueryBody()));
        return request;
    }

    /**
     * Example: a position of 90 gives the XML declaration followed by the Bookmark element, whose
     * only text is 90.
     */
    String createQueryBody() {
        return new StringBuilder().
                append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").
                append("<Bookmark xmlns=\"urn:eventis:traxisweb:1.0\">").
                append(playbackPositionInSeconds).
                append("</Bookmark>")
                .toString();
    }
}
