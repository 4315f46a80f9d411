/*
 * Logs in through the LoginWithRefId endpoint with the MAC address, reference number and pairing
 * secret, all read from preferences at construction.
 */
package ee.fenrenix.tasks.authentication;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.utils.StringUtil;

public class SSOAuthenticateByMacAddress extends SSOAuthenticate {
    String macAddress;
    String referenceNumber;
    String pairingSecret;

    public SSOAuthenticateByMacAddress(MainApplication application) {
        super(application);
        // The stored MAC is passed through StringUtil.formatMacForAPI before use.
        macAddress = StringUtil.formatMacForAPI(Preferences.preferences.getMacAddress());
        referenceNumber = Preferences.preferences.getReferenceNumber();
        pairingSecret = Preferences.preferences.getPairingSecret();
    }

    @Override
    protected String getLoginUrl(Preferences preferences) {
        return "https://auth.example/sso" + "/LoginWithRefId?" +
                "appid=" + application.getAndroidDeviceId() +
                "&smartcardid=" + macAddress +
                "&refid=" + referenceNumber +
                "&secret=" + pairingSecret;
    }
}
