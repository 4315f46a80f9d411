/*
 * Marks the user as authenticated when the card id, set-top box chip id and pairing secret are all
 * stored. After storing the flag, it notifies the MainApplication of the success when the context
 * resolves to one. All reads and writes go through the static Preferences.preferences instance.
 */
package ee.fenrenix.migrator.migrations;

import android.content.Context;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;

public class SetAuthenticatedIfCredentialsSet extends Migration {

    public SetAuthenticatedIfCredentialsSet(Context context) {
        super(context);
    }

    @Override
    public void run() {
        if (hasCredentials()) {
            Preferences.preferences.setAuthenticated();
            sendAuthenticateNotification();
        }
    }

    /**
     * All three values must be non-empty. isEmpty is called on each getter's result directly, so
     * the check expects non-null strings.
     */
    public boolean hasCredentials() {
        return !Preferences.preferences.getCardId().isEmpty()
                && !Preferences.preferences.getSetTopBoxChipId().isEmpty()
                && !Preferences.preferences.getPairingSecret().isEmpty();
    }

    void sendAuthenticateNotification() {
        MainApplication application = getMainApplication();
        if (application != null) {
            application.notifyAuthenticationSuccess();
        }
    }

}
