/*
 * Logs in through the LoginWithRefId endpoint with the stored card id, reference number and
 * pairing secret, captured once in the constructor.
 */
package ee.fenrenix.tasks.authentication;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;

public class SSOAuthenticateByReferenceNumber extends SSOAuthenticate {
    String cardId;
    String referenceNumber;
    String pairingSecret;

    public SSOAuthenticateByReferenceNumber(MainApplication application) {
        super(application);
        cardId = Preferences.preferences.getCardId();
        referenceNumber = Preferences.preferences.getReferenceNumber();
        pairingSecret = Preferences.preferences.getPairingSecret();
    }

    @Override
    protected String getLoginUrl(Preferences preferences) {
        // Same endpoint and parameters as the MAC-address variant; only the smartcardid value
        // differs.
        return "https://auth.example/sso" + "/LoginWithRefId?" +
                "appid=" + application.getAndroidDeviceId() +
                "&smartcardid=" + cardId +
                "&refid=" + referenceNumber +
                "&secret=" + pairingSecret;
    }
}
