/*
 * Adds Device-ID and Card-ID headers, taken from the Android device id and the stored card
 * preference, then adds authentication data before executing the request and returning its JSON
 * reply. Session create and control requests in these tasks go through
 * executeMultiscreenHttpRequest.
 */
package ee.fenrenix.tasks.multiscreen;

import com.google.gson.JsonObject;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.tasks.AuthenticatedTask;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class MultiscreenTask extends AuthenticatedTask {
    public static final String DEVICE_ID_HEADER_NAME = "Device-ID";
    public static final String CARD_ID_HEADER_NAME = "Card-ID";

    HttpUriRequest withMultiscreenCredentials(HttpUriRequest request) {
        request.setHeader(DEVICE_ID_HEADER_NAME, application.getAndroidDeviceId());
        request.setHeader(CARD_ID_HEADER_NAME, Preferences.preferences.getCardId());
        return request;
    }

    public JsonObject executeMultiscreenHttpRequest(HttpUriRequest request) {
        return executeHttpRequest(withAuthenticationData(withMultiscreenCredentials(request)));
    }
}
