/*
 * Activation screen for over-the-air mode. The user supplies a reference number, a MAC address and
 * an optional pairing secret, by typing (MacFormattingWatcher formats the MAC) or by scanning a QR
 * code. onCreate must set the layout before prepareMacAddressEditText and updateCredentials look
 * up their views. authenticate validates the fields, clears the stored session id and runs an
 * EEOverAirActivation task, whose results arrive through ReferenceNumberActivationCallbacks.
 * saveModeSpecificData stores the MAC and a card id made from it.
 */
package ee.fenrenix.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.activities.handlers.MacFormattingWatcher;
import ee.fenrenix.tasks.EEOverAirActivation;

import java.util.Arrays;
import java.util.List;

public class EEOverAirAuthentication extends AuthenticationReferenceNumberBase {
    EditText macAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.over_air_authentication);
        prepareMacAddressEditText();
        setTitle(R.string.over_the_air_service_name);
        updateCredentials();
        findViewById(R.id.scan_qr).setOnClickListener(startScannerOnclickListener);
    }

    /**
     * Prefills the fields from stored preferences. The secret row is shown only when a pairing
     * secret is stored.
     */
    void updateCredentials() {
        ((EditText)findViewById(R.id.reference_number)).setText(Preferences.preferences.getReferenceNumber());
        macAddress.setText(Preferences.preferences.getMacAddress());
        String pairingSecret = Preferences.preferences.getPairingSecret();
        ((TextView)findViewById(R.id.secret_code)).setText(pairingSecret);
        findViewById(R.id.secret_code_input_holder).setVisibility(stringUtil.isEmpty(pairingSecret) ? View.GONE : View.VISIBLE);
    }

    public void authenticate(View view) {
        hideErrors();
        // Stops when either check fails; validateCredentials has already shown the matching error
        // labels.
        if (!validateCredentials()) return;

        String macAddress = getMacAddressFromView();
        String referenceNumber = getReferenceNumberFromView();
        String pairingSecret = getSecretFromView();
        // Progress is shown and the old session id is cleared before the activation task is
        // queued.
        showProgress();
        Preferences.preferences.clearExistingSessionId();
        runTaskImmediately(getMainApplication(), createActivationTask(macAddress, referenceNumber, pairingSecret));
    }

    private void prepareMacAddressEditText() {
        macAddress = (EditText)findViewById(R.id.mac_address);
        macAddress.addTextChangedListener(new MacFormattingWatcher(macAddress));
    }

    String getMacAddressFromView() {
        return ((EditText)findViewById(R.id.mac_address)).getText().toString();
    }

    String getSecretFromView() {
        return ((EditText)findViewById(R.id.secret_code)).getText().toString();
    }

    /**
     * Both checks run even if the first fails, so both error labels update in one pass. The
     * reference number needs at least two characters.
     */
    boolean validateCredentials() {
        boolean valid = true;
        boolean validReferenceNumber = getReferenceNumberFromView().length()>1;
        findViewById(R.id.invalid_reference_number).setVisibility(validReferenceNumber ? View.GONE : View.VISIBLE);
        valid = valid && validReferenceNumber;

        boolean validMacAddress = isMacAddressValid(getMacAddressFromView());
        findViewById(R.id.invalid_mac_address).setVisibility(validMacAddress ? View.GONE : View.VISIBLE);
        valid = valid && validMacAddress;

        return valid;
    }

    private boolean isMacAddressValid(String macAddress) {
        // Expects twelve hex digits in three groups of four, with a character from
        // MacFormattingWatcher.SEPARATOR after each of the first two groups. Case is ignored, and
        // matches must cover the whole string.
        String regex = "([0-9a-fA-F]{4}[" + MacFormattingWatcher.SEPARATOR + "]){2}[0-9a-fA-F]{4}";
        return macAddress.matches(regex);
    }

    EEOverAirActivation createActivationTask(String macAddress, String referenceNumber, String pairingSecret) {
        return new EEOverAirActivation(referenceNumber, macAddress, pairingSecret, new ReferenceNumberActivationCallbacks());
    }

    @Override
    public void hideErrors() {
        super.hideErrors();
        findViewById(R.id.invalid_mac_address).setVisibility(View.GONE);
    }

    @Override
    protected void setFieldsFromQRCode(String qrCode) {
        // Expected form is mac:reference, optionally followed by :secret. The first part must be
        // 12 to 14 characters long, which fits a MAC with or without its two separators; otherwise
        // no field changes. A valid scan then clicks the authenticate button, so it submits at
        // once and still goes through validation.
        List<String> parts = Arrays.asList(qrCode.split(":"));
        Log.d("EEOverAirAuthentication", String.format("QR code parts count: %d", parts.size()));
        if (parts.size() < 2 || (parts.get(0).length() < 12 || parts.get(0).length() > 14)) {
            return;  // Invalid QR code
        }
        ((EditText)findViewById(R.id.reference_number)).setText(parts.get(1));
        ((EditText)findViewById(R.id.mac_address)).setText(parts.get(0));
        if (parts.size() > 2)
            ((EditText)findViewById(R.id.secret_code)).setText(parts.get(2));
        findViewById(R.id.authenticate_button).performClick();
    }

    @Override
    protected void saveModeSpecificData() {
        String macAddress = getMacAddressFromView();
        Preferences.preferences.setMacAddress(macAddress);
        // The card id is the MAC with every "." removed, e.g. "aaaa.bbbb.cccc" becomes
        // "aaaabbbbcccc"; a null MAC gives a null card id.
        Preferences.preferences.setCardId(macAddress != null ? macAddress.replace(".", "") : null);
    }
}
