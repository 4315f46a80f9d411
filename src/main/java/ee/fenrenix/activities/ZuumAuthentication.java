/*
 * Reads a card id, reference number and optional secret from an activation screen and starts an
 * activation task with them. onCreate inflates the layout and then prefills the fields from
 * Preferences.preferences. authenticate clears earlier errors, validates both required fields,
 * shows progress, drops the stored session id and runs the task. The card id is cut to 11
 * characters wherever it is read, so validation, the task and the saved preference all see the
 * same value.
 */
package ee.fenrenix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.tasks.ZTVEActivation;

public class ZuumAuthentication extends AuthenticationReferenceNumberBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before updateCredentials, because that method looks up views by
		// id and would find nothing in an empty content view.
		setContentView(R.layout.zuum_authentication);
		setTitle(R.string.zuum_authentication);

		updateCredentials();
	}

	/**
	 * Copies the stored reference number, card id and pairing secret into the inputs; the secret
	 * block is hidden when the stored secret is empty and shown otherwise.
	 */
	void updateCredentials() {
		((EditText) findViewById(R.id.reference_number)).setText(Preferences.preferences.getReferenceNumber());
		((EditText) findViewById(R.id.zuum_card_id)).setText(Preferences.preferences.getCardId());
		String secretCode = Preferences.preferences.getPairingSecret();
		((TextView) findViewById(R.id.secret_code)).setText(secretCode);
		findViewById(R.id.secret_code_input_holder).setVisibility(stringUtil.isEmpty(secretCode) ? View.GONE : View.VISIBLE);
	}

	public void authenticate(View view) {
		hideErrors();
		if (!validateCredentials())
			return;
		String zuumCardId = getCardIdFromView();
		String numberFromView = getReferenceNumberFromView();
		String secretCodeFromView = getSecretFromView();
		showProgress();
		// The stored session id is cleared only after validation has passed, so a rejected input
		// leaves the existing session untouched.
		Preferences.preferences.clearExistingSessionId();
		runTaskImmediately(getMainApplication(), createActivationTask(zuumCardId, numberFromView, secretCodeFromView));
	}

	/**
	 * Returns the card id text cut to its first 11 characters; for example, 13 typed characters
	 * yield the first 11, and shorter input is returned unchanged.
	 */
	String getCardIdFromView() {
		String inputText = ((EditText) this.findViewById(R.id.zuum_card_id))
				.getText().toString();
		// card ids are at most 11 characters long
		if(inputText.length()>11){
			inputText = inputText.substring(0, 11);
		}
		return inputText;
	}

	String getSecretFromView() {
		return ((EditText) findViewById(R.id.secret_code)).getText().toString();
	}

	/**
	 * Both checks always run and each toggles its own error view, so every invalid field is shown
	 * at once. The reference number needs at least 2 characters; the card id needs more than 10,
	 * which with the 11-character cut means exactly 11.
	 */
	boolean validateCredentials() {
		boolean referenceNumberOk = getReferenceNumberFromView().length() > 1;
		findViewById(R.id.invalid_reference_number).setVisibility(referenceNumberOk ? View.GONE : View.VISIBLE);
		boolean zuumCardNumberOk = getCardIdFromView().length() > 10;
		findViewById(R.id.invalid_zuum_card_id).setVisibility(zuumCardNumberOk ? View.GONE : View.VISIBLE);
		return referenceNumberOk && zuumCardNumberOk;
	}

	/**
	 * The task takes the reference number first and the card id second, the reverse of this
	 * method's parameter order.
	 */
	ZTVEActivation createActivationTask(String cardId, String number, String secret) {
		return new ZTVEActivation(number, cardId, secret, new ReferenceNumberActivationCallbacks());
	}

	/**
	 * Also hides the card id error, which is specific to this screen.
	 */
	@Override
	public void hideErrors() {
		super.hideErrors();
		findViewById(R.id.invalid_zuum_card_id).setVisibility(View.GONE);
	}

	/**
	 * Stores the truncated card id, the same value passed to the activation task.
	 */
	@Override
	protected void saveModeSpecificData() {
		Preferences.preferences.setCardId(getCardIdFromView());
	}
}
