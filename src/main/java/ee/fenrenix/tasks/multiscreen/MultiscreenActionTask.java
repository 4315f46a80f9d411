/*
 * Sends one control request for an existing multiscreen session, chosen by actionType. PLAY and
 * KEEPALIVE are PUTs to session sub-paths, and DELETE is a DELETE request that carries an XML
 * body. run logs the action and calls the inherited doExecute. executeAuthenticated builds the
 * request and sends it through executeMultiscreenHttpRequest, so the device and card headers and
 * the authentication data are added.
 */
package ee.fenrenix.tasks.multiscreen;

import android.util.Log;

import ee.fenrenix.MainApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class MultiscreenActionTask extends MultiscreenTask implements Runnable {
    public ActionType actionType;
    /**
     * This is the session id that a create-session task reported, and it is spliced into every
     * request path built here.
     */
    public String sessionId;

    public MultiscreenActionTask(ActionType actionType, String sessionId, MainApplication application) {
        this.actionType = actionType;
        this.sessionId = sessionId;
        this.application = application;
    }

    @Override
    public void run() {
        Log.i("Elisa Elamus", "Request run: " + actionType.toString());
        doExecute();
    }

    @Override
    protected void executeAuthenticated() {
        try {
            // The JSON reply is not read. The caught IOException can only come from building the
            // request body in getRequest.
            executeMultiscreenHttpRequest(getRequest());
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Multiscreen action failed", e);
        }
    }

    /**
     * The default branch returns null, and none of the three current constants reaches it. A new
     * constant added without a case would pass null on.
     */
    HttpUriRequest getRequest() throws UnsupportedEncodingException {
        switch (actionType) {
            case PLAY: {
                HttpPut httpPut = new HttpPut(getUrl("/" + sessionId + "/Play"));
                // PLAY and KEEPALIVE send the same body and differ only in the path suffix.
                String xml = "<KeepAliveNotification><TrackId>0</TrackId><TimeOffset>0</TimeOffset></KeepAliveNotification>";
                httpPut.setEntity(new StringEntity(xml));
                return httpPut;
            }
            case KEEPALIVE: {
                HttpPut httpPut = new HttpPut(getUrl("/" + sessionId + "/KeepAlive"));
                String xml = "<KeepAliveNotification><TrackId>0</TrackId><TimeOffset>0</TimeOffset></KeepAliveNotification>";
                httpPut.setEntity(new StringEntity(xml));
                return httpPut;
            }
            case DELETE: {
                // DELETE targets the bare session path, without the propset suffix and output=json
                // that getUrl appends.
                HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(MultiscreenCreateStreamSession.MULTISCREEN_URL_PREFIX + "/Session/" + sessionId);
                String xml = "<DeleteSession><TrackId>0</TrackId><TimeOffset>0</TimeOffset><SessionEndCode>2</SessionEndCode></DeleteSession>";
                httpDelete.setEntity(new StringEntity(xml));
                return httpDelete;
            }
            default:
                return null;
        }
    }

    String getUrl(String postfix) {
        // For sessionId "abc" and PLAY, this yields the prefix followed by
        // "/Session/abc/Play/propset/all?output=json".
        return MultiscreenCreateStreamSession.MULTISCREEN_URL_PREFIX + "/Session" + postfix + "/propset/all?output=json";
    }

    public static enum ActionType {
        PLAY, KEEPALIVE, DELETE;
    }

    /**
     * HttpClient's own HttpDelete cannot hold an entity. Extending the entity-enclosing base and
     * reporting DELETE as the method lets the delete request carry its XML body.
     */
    class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "DELETE";

        public HttpDeleteWithBody(final String url) {
            super();
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }
    }
}
