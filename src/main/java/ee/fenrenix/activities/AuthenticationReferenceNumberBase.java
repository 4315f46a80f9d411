/*
 * Base for authentication screens that use reference-number activation. It provides view helpers
 * for progress and errors, plus a Callbacks implementation for the activation request. On success
 * the callback parses secretCode from the JSON response, stores it with the entered reference
 * number, marks the user authenticated and notifies listeners, then resets the task to
 * CurrentEvents. On error it reveals the secret code fields and scrolls to the failure message.
 * Subclasses add mode-specific data through saveModeSpecificData, which saveCredentials calls
 * first.
 */
package ee.fenrenix.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.R;

public abstract class AuthenticationReferenceNumberBase extends AuthenticationBase {

    void showProgress() {
        findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
        TextView progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setText(R.string.activating_zuum_services);
    }

    public void hideProgress() {
        findViewById(R.id.progress_indicator).setVisibility(View.GONE);
    }

    @CallSuper
    public void hideErrors() {
        findViewById(R.id.invalid_reference_number).setVisibility(View.GONE);
        findViewById(R.id.authentication_failure_message).setVisibility(View.GONE);
    }

    void showErrorAndScrollToErrorMessage() {
        findViewById(R.id.authentication_failure_message).setVisibility(View.VISIBLE);
        scrollToView(R.id.secret_code_title);
        findViewById(R.id.secret_code).requestFocus();
    }

    void scrollToView(final int id) {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.zuum_authentication_scroll_view);
        // Posting delays the scroll until after the pending layout pass, when getTop returns the
        // laid-out position.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, findViewById(id).getTop());
            }
        });
    }

    String getReferenceNumberFromView() {
        EditText reference_number = (EditText) findViewById(R.id.reference_number);
        return reference_number.getText().toString();
    }


    public interface Callbacks {
        void success(String response);
        void error();
    }

    public class ReferenceNumberActivationCallbacks implements Callbacks {

        @Override
        public void success(String response) {
            JsonParser parser = new JsonParser();
            // Expects a JSON object with a string secretCode, so {"secretCode":"abc"} yields abc;
            // a missing key makes get return null, and getAsString then throws.
            JsonObject root = parser.parse(response).getAsJsonObject();
            String pairingSecret = root.get("secretCode").getAsString();
            saveCredentials(pairingSecret);
            // Credentials are saved before the root activity switches, so CurrentEvents starts in
            // the authenticated state.
            setRootActivity(CurrentEvents.class);
            showToast(R.string.authentication_success);
        }

        @Override
        public void error() {
            hideProgress();
            // Reveals the secret code holders, which showErrorAndScrollToErrorMessage then scrolls
            // to and focuses.
            findViewById(R.id.secret_code_message_holder).setVisibility(View.VISIBLE);
            findViewById(R.id.secret_code_input_holder).setVisibility(View.VISIBLE);
            showErrorAndScrollToErrorMessage();
        }
    }

    /**
     * Final, so subclasses extend it only through saveModeSpecificData; the reference number is
     * read from the view, so the view must still hold the number used for activation.
     */
    final void saveCredentials(String secretCode) {
        saveModeSpecificData();
        String referenceNumber = getReferenceNumberFromView();

        Preferences.preferences
                .setReferenceNumber(referenceNumber)
                .setPairingSecret(secretCode);

        // The authenticated flag is set only after both credentials are stored, and listeners are
        // notified last.
        Preferences.preferences.setAuthenticated();
        getMainApplication().notifyAuthenticationSuccess();
    }

    protected abstract void saveModeSpecificData();

}
