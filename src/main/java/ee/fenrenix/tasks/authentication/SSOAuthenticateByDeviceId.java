/*
 * Logs in with the smart card id, the set-top box chip id and the pairing secret through the
 * LoginSTB endpoint.
 */
package ee.fenrenix.tasks.authentication;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;

public class SSOAuthenticateByDeviceId extends SSOAuthenticate {
    String cardId;
    String setTopBoxChipId;
    String pairingSecret;

    /**
     * Reads all three values from the stored preferences once, at construction, so later
     * preference changes do not reach this instance.
     */
    public SSOAuthenticateByDeviceId(MainApplication application) {
        super(application);
        cardId = Preferences.preferences.getCardId();
        setTopBoxChipId = Preferences.preferences.getSetTopBoxChipId();
        pairingSecret = Preferences.preferences.getPairingSecret();
    }

    /**
     * Uses the values the caller supplies instead of the stored preferences.
     */
    public SSOAuthenticateByDeviceId(MainApplication application, String cardId, String setTopBoxChipId, String pairingSecret) {
        super(application);
        this.cardId = cardId;
        this.setTopBoxChipId = setTopBoxChipId;
        this.pairingSecret = pairingSecret;
    }

    /**
     * The preferences argument is not read here; the query values come from the fields and the
     * application's Android device id.
     */
    @Override
    protected String getLoginUrl(Preferences preferences) {
        return "https://auth.example/sso" + "/LoginSTB?" +
                "appid=" + application.getAndroidDeviceId() +
                "&smartcardid=" + cardId +
                "&chipid=" + setTopBoxChipId +
                "&secret=" + pairingSecret;
    }
}
