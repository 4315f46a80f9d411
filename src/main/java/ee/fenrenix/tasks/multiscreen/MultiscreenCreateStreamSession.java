/*
 * Drives stream-session creation as a template. executeAuthenticated sends the subclass's
 * createSessionRequest with multiscreen headers, and processResponse fills sessionId and
 * streamUrl. resolveRedirects then follows the stream URL, and the result goes to the
 * StreamSession on the UI thread. Subclasses that need extra data override executeAuthenticated,
 * fetch that data first, then call super. An HTTP error reply reaches streamSession.creationFailed
 * with its body, while other I/O failures are only logged and the StreamSession is not told.
 */
package ee.fenrenix.tasks.multiscreen;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.multiscreen.StreamSessionData;
import ee.fenrenix.tasks.Task;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class MultiscreenCreateStreamSession extends MultiscreenTask implements Runnable {
    /**
     * Every multiscreen URL built by these tasks starts with this prefix.
     */
    public static final String MULTISCREEN_URL_PREFIX = "https://api.tvservice.example/multiscreen";

    StreamSession streamSession;
    /**
     * These fields are filled by processResponse and by subclass data lookups, then copied into
     * StreamSessionData. For channel sessions, bookmark stays 0 and titleId stays null.
     */
    int bookmark;
    String sessionId;
    String streamUrl;
    String titleId;

    public MultiscreenCreateStreamSession(StreamSession streamSession, MainApplication application) {
        this.streamSession = streamSession;
        // data carries the primary content id, which subclasses put into request paths or bodies.
        this.data = streamSession.contentPrimaryId;
        this.application = application;
    }

    @Override
    public void run() {
        doExecute();
    }

    @Override
    protected void executeAuthenticated() {
        try {
            doRequest();
            doHandleResponse();
        } catch (Task.HttpErrorRequestException e) {
            handleCreateSessionError(e);
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to create multiscreen session", e);
        }
    }

    void doRequest() throws IOException {
        // processResponse must set streamUrl before resolveRedirects reads it.
        processResponse(executeMultiscreenHttpRequest(createSessionRequest()));
        resolveRedirects();
    }

    void handleCreateSessionError(final Task.HttpErrorRequestException exception) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                streamSession.creationFailed(exception.body);
            }
        });
    }

    void doHandleResponse() {
        // created runs on the UI thread only after redirects have been resolved, so the listener
        // receives the final URL.
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                handleResponse();
            }
        });
    }

    void handleResponse() {
        StreamSessionData ssd = new StreamSessionData(sessionId, streamUrl, titleId, bookmark);
        streamSession.created(ssd);
    }

    /** Follows up to 10 HTTP 302 redirects of the stream URL. */
    void resolveRedirects() {
        // Only a 302 counts as a redirect. Any other status, or an I/O error, stops the loop and
        // keeps the current streamUrl. For example, A 302 → B 302 → C 200 leaves streamUrl at C
        // after three GETs. After ten hops, the last Location is kept without being checked.
        AndroidHttpClient client = AndroidHttpClient.newInstance("MultiscreenRedirect");
        try {
            for (int i = 0; i < 10; i++) {
                try {
                    HttpGet httpGet = new HttpGet(streamUrl);
                    HttpResponse response = client.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                        String newUrl = response.getFirstHeader("Location").getValue();
                        Log.i("Elisa Elamus", "Resolved:\n\t" + streamUrl + "\n\t" + newUrl);
                        streamUrl = newUrl;
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } finally {
            // Closing in finally covers the early returns inside the loop as well.
            client.close();
        }
    }

    /**
     * Session-creation URL shared by every subclass's createSessionRequest.
     */
    public static String getUrl() {
        return MULTISCREEN_URL_PREFIX + "/Session/propset/all?output=json";
    }

    abstract HttpUriRequest createSessionRequest() throws IOException;

    abstract void processResponse(JsonObject enclosingResponse);
}
