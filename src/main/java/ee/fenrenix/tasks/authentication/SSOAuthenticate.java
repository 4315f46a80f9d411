/*
 * Obtains a single sign-on session id. execute lets one caller at a time through a shared
 * one-permit semaphore, and it requests a session only when the preferences hold none. Subclasses
 * build the login URL. The id and expiration from the JSON response are written back to the
 * preferences.
 */
package ee.fenrenix.tasks.authentication;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.tasks.Task;

import java.util.concurrent.Semaphore;

import org.apache.http.client.methods.HttpGet;

public abstract class SSOAuthenticate extends Task {
    private static final String JSESSIONID = "jsessionid";
    /**
     * The semaphore is static, so every subclass instance shares its single permit.
     */
    static Semaphore semaphore = new Semaphore(1);

    public SSOAuthenticate(MainApplication application) {
        this.application = application;
    }

    @Override
    protected void execute() {
        try {
            // Only one session renewal allowed at a time, meaning no new sessions requested when one is already in progress
            semaphore.acquire();
            // The check sits inside the permit, so a caller that waited behind a renewal sees the
            // newly stored id and skips its own request.
            if (Preferences.preferences.getExistingSessionId() == null) renewSession();
        } catch(InterruptedException e) {
        } finally {
            semaphore.release();
        }
    }

    void renewSession() {
        JsonObject response = executeHttpRequest(new HttpGet(getLoginUrl(Preferences.preferences)));
        String sessionId = response.get(JSESSIONID).getAsString();
        Preferences.preferences.setExistingSessionId(sessionId, response.get("expiration").getAsInt());
    }

    abstract protected String getLoginUrl(Preferences preferences);
}
