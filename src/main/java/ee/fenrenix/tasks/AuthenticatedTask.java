/*
 * Base for tasks that call authenticated services. execute() does nothing unless the stored
 * preferences are authenticated; otherwise it runs a single sign-on step before the subclass's
 * executeAuthenticated(). Any exception from either step becomes a message for
 * authenticationFailure(), which subclasses may override and which by default only logs.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.tasks.authentication.SSOAuthenticate;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

import java.lang.reflect.Constructor;

public abstract class AuthenticatedTask extends Task {

    private static final String TAG = "Elisa Elamus";

    public static final String COOKIE_HEADER_NAME = "Cookie";

    protected AuthenticatedTask() {
    }

    @Override
    public void execute() {
        if (!Preferences.preferences.isAuthenticated()) {
            return;
        }
        try {
            authenticate();
            executeAuthenticated();
        } catch (Exception e) {
            String message = e.toString();
            authenticationFailure(message);
        }
    }

    /**
     * A 403 response marks the user unauthenticated and notifies the application. Every HTTP error
     * is rethrown, so execute() skips the authenticated work.
     */
    void authenticate() {
        try {
            executeSSOAuthenticate();
        } catch (HttpErrorRequestException e) {
            if (e.errorCode == HttpStatus.SC_FORBIDDEN) {
                Preferences.preferences.setUnauthenticated();
                application.notifyAuthenticationFailed();
            }
            throw e;
        }
    }

    void executeSSOAuthenticate() {
        SSOAuthenticate authenticationTask = getSSOAuthenticationTaskForClass(application.configuration.getSSOAuthenticationTask());
        authenticationTask.doExecute();
    }

    /**
     * Requires the class to declare a constructor taking MainApplication. Any reflection failure
     * is logged and yields null.
     */
    public SSOAuthenticate getSSOAuthenticationTaskForClass(Class<? extends SSOAuthenticate> ssoAuthenticateClass) {
        try {
            Constructor<? extends SSOAuthenticate> constructor = ssoAuthenticateClass.getDeclaredConstructor(MainApplication.class);
            return constructor.newInstance(application);
        } catch (Exception e) {
            Log.w(TAG, "Failed to instantiate authentication task: " + ssoAuthenticateClass.getSimpleName());
            return null;
        }
    }

    protected abstract void executeAuthenticated() throws Exception;

    protected void authenticationFailure(String message) {
        Log.w(TAG, "Authenticated task failed: " + message);
    }

    /**
     * Overwrites the Cookie header with the stored session id as JSESSIONID. It returns the same
     * request so calls can be chained.
     */
    public HttpUriRequest withAuthenticationData(HttpUriRequest request) {
        String authenticationHeaderContent = "JSESSIONID=" + Preferences.preferences.getExistingSessionId();
        request.setHeader(COOKIE_HEADER_NAME, authenticationHeaderContent);
        return request;
    }
}
