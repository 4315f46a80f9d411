/*
 * Pairs the app with a set-top box using three values entered by hand or scanned from a QR code:
 * card ID, chip ID and pairing secret. Each value must be exactly eleven digits, and the card ID
 * is cut to eleven characters before it is checked. Login runs on a background thread. It clears
 * the old session ID and runs the device-ID authentication task. Only when that task succeeds are
 * the credentials saved, authentication marked and the next screen opened. Any exception shows an
 * error instead.
 */
package ee.fenrenix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ee.fenrenix.R;
import ee.fenrenix.tasks.authentication.SSOAuthenticateByDeviceId;

public class StarboxAuthentication extends AuthenticationBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starbox_authentication);
		// The fields are prefilled from stored preferences. An empty stored card ID is replaced by
		// a fixed default value.
		setTitle(R.string.starbox_authentication);
		//noinspection ConstantConditions
		String cardId = Preferences.preferences.getCardId().isEmpty() ? "014" : Preferences.preferences.getCardId();
		((EditText) findViewById(R.id.conax_card_id)).setText(cardId);
		((EditText) findViewById(R.id.stb_chip_id)).setText(Preferences.preferences.getSetTopBoxChipId());
		((EditText) findViewById(R.id.pairing_secret)).setText(Preferences.preferences.getPairingSecret());
		findViewById(R.id.scan_qr).setOnClickListener(startScannerOnclickListener);
	}

	@Override
	protected void setFieldsFromQRCode(String contents) {
		String[] tokens = contents.split(":");
		// Only a code with exactly three colon-separated parts is used. For example, "a:b:c" fills
		// all three fields, while "a:b" changes nothing.
		if (tokens.length != 3)
			return;

		((EditText) findViewById(R.id.conax_card_id)).setText(tokens[0]);
		((EditText) findViewById(R.id.stb_chip_id)).setText(tokens[1]);
		((EditText) findViewById(R.id.pairing_secret)).setText(tokens[2]);

		// Clicking the button programmatically runs the same path as a manual tap.
		findViewById(R.id.authenticate_button).performClick();
	}

	public void authenticate(View view){
		if (!validateCredentials())
			return;

		findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);

		doLogin();
	}

	boolean validateCredentials() {
		// The checks short-circuit. If the chip ID fails, the card ID and secret checks do not
		// run, so their error labels are not updated.
		return validateChipId() && validateCardId() && validateSecret();
	}

	boolean validateSecret() {
		// The secret must be exactly eleven ASCII digits. An empty value or one of ten digits
		// fails.
		boolean secretIsValid = getSecretFromView().matches("[0-9]{11}");
		findViewById(R.id.invalid_pairing_secret).setVisibility(secretIsValid ? View.GONE : View.VISIBLE);
		return secretIsValid;
	}

	boolean validateCardId() {
		boolean cardIdIsValid = getCardIdFromView().matches("[0-9]{11}");
		findViewById(R.id.invalid_conax_card_id).setVisibility(cardIdIsValid ? View.GONE : View.VISIBLE);
		return cardIdIsValid;
	}

	boolean validateChipId() {
		boolean chipIdIsValid = getChipIdFromView().matches("[0-9]{11}");
		findViewById(R.id.invalid_stb_chip_id).setVisibility(chipIdIsValid ? View.GONE : View.VISIBLE);
		return chipIdIsValid;
	}

	void saveCredentials() {
		String chipId = getChipIdFromView();
		String cardId = getCardIdFromView();
		Preferences.preferences.setSetTopBoxChipId(chipId).setCardId(cardId).setPairingSecret(getSecretFromView());
		// The credentials are stored before the authenticated flag is set, and only then is the
		// application notified.
		Preferences.preferences.setAuthenticated();
		getMainApplication().notifyAuthenticationSuccess();
	}

	void onFail() {
		// This is called from the login thread, so the view changes are posted to the UI thread.
		getMainApplication().runInUIThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progress_indicator).setVisibility(View.GONE);
				findViewById(R.id.authentication_error).setVisibility(View.VISIBLE);
			}
		});
	}

	String getSecretFromView() {
		return ((EditText) findViewById(R.id.pairing_secret)).getText().toString();
	}

	String getCardIdFromView() {
		String textCardId = ((EditText) findViewById(R.id.conax_card_id)).getText().toString();

		// Anything past eleven characters is dropped, so "0141234567890" becomes "01412345678".
		// Shorter input is returned whole.
		return textCardId.substring(0, Math.min(11, textCardId.length()));
	}

	String getChipIdFromView() {
		return ((EditText) findViewById(R.id.stb_chip_id)).getText().toString();
	}

	void showSuccessMessageAndFinishActivity() {
		getMainApplication().runInUIThread(new Runnable() {
			public void run() {
				toast.show(StarboxAuthentication.this, R.string.authentication_success);
				// Users who have already seen the guide go straight to the current events screen.
				// Everyone else gets the guide first.
				setRootActivity(Preferences.preferences.isGuideShown() ? CurrentEvents.class : StarboxGuide.class);
			}
		});
	}

	Thread doLogin() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The previous session ID is cleared before authenticating, so the task starts
					// without an existing session.
					Preferences.preferences.clearExistingSessionId();
					// When this throws, the steps below are skipped and nothing is saved.
					getSsoAuthenticateByDeviceIdTask().doExecute();
					saveCredentials();
					showSuccessMessageAndFinishActivity();
				} catch(Exception e) {
					onFail();
				}
			}
		});

		thread.start();

		return thread;
	}

	SSOAuthenticateByDeviceId getSsoAuthenticateByDeviceIdTask() {
		// A new task is built for each login from the current contents of the fields.
		return new SSOAuthenticateByDeviceId(getMainApplication(), getCardIdFromView(), getChipIdFromView(), getSecretFromView());
	}
}
