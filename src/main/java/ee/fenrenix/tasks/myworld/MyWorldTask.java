/*
 * Base for tasks that query the My World service. A subclass builds its request in
 * executeMyWorldAuthenticated, using createMyWorldUri for the address and executeRequest to attach
 * authentication data and get the JSON reply. executeAuthenticated runs that query and passes a
 * non-JSON-null result, with taskId, to application.myWorldNotifier. Any exception is reported
 * through notifyFail with the task's data and is not rethrown.
 */
package ee.fenrenix.tasks.myworld;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class MyWorldTask extends AuthenticatedTask {

    private final String MY_WORLD_PREFIX = "https://amw.operator.example:5430/tvworlds";

    /**
     * Appends path directly after the fixed prefix, so it must start with "/". For example,
     * "/my-world" gives the prefix, then "/my-world?output=json&language=", the current language,
     * and the session id parameter.
     */
    protected String createMyWorldUri(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException("path should not be null");
        }
        String uri = MY_WORLD_PREFIX + path + "?output=json&language=" + language();
        return addSessionId(uri);
    }

    private String addSessionId(String uri) {
        // the session id is kept out of the log
        Logger.d(getClass().getSimpleName(), "AuthURL: " + uri + "&sessionId=***");
        // The session id is appended only after the log call, so the logged URL never contains the
        // real value.
        uri += "&sessionId=" + Preferences.preferences.getExistingSessionId();
        return uri;
    }

    JsonElement executeRequest(HttpUriRequest httpRequest) {
        return executeMyWorldHttpRequestReturnJsonElement(
                withAuthenticationData(httpRequest));
    }

    @Override
    protected void executeAuthenticated() throws Exception {
        try {
            JsonElement response = executeMyWorldAuthenticated();
            notifyChange(response);
        } catch (Exception e) {
            application.myWorldNotifier.notifyFail(this.getClass(), data, e);
        }
    }

    private void notifyChange(JsonElement response) {
        Logger.d(this.getClass().getSimpleName(), "taskId: " + taskId + " response: " + response);
        // A JSON null reply triggers neither a change nor a fail notification.
        if (!response.isJsonNull()) {
            application.myWorldNotifier.notifyChange(this.getClass(), response, taskId);
        }
    }

    protected abstract JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException;
}
