/*
 * Shows a titled list of options for when recording quota runs out and acts on the choice. The
 * first option opens an email composer with a fixed subject and a body built from the stored
 * set-top box chip ID and card number. The second option opens the recordings screen.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ee.fenrenix.R;

public class RecordingsQuotaExceededDialog {
	private BaseActivity context;

	public RecordingsQuotaExceededDialog(BaseActivity context) {
		this.context = context;
	}

	public void show() {
		new AlertDialog.Builder(context).setTitle(R.string.not_enough_recording_quota_title)
										.setItems(R.array.not_enough_recording_quota_options, getQuotaExceededAlertClickHandler())
										.create()
										.show();
	}

	/**
	 * Indexes follow the order of the items in the options array resource. Any index beyond the
	 * two handled does nothing and just lets the dialog close.
	 */
	DialogInterface.OnClickListener getQuotaExceededAlertClickHandler() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;

				switch (which) {
					case 0:
						// `ACTION_SENDTO` with a `mailto:` URI limits the chooser to email apps.
						// The new-task flag lets the activity be started from this context.
						intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/plain");
						intent.setData(Uri.parse("mailto:support@operator.example"));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Lisamahu tellimus");
						intent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(intent);
						break;
					case 1:
						context.startActivity(new Intent(context, Recordings.class));
						break;
				}
			}
		};
	}

	/**
	 * The chip ID and card number are read from preferences at the moment the option is chosen,
	 * not when the dialog was built.
	 */
	private String getEmailBody() {
		return "Tere" +
				"\n\n" +
				"Soovin tellida salvestamise lisamahtu." +
				"\n\n" +
				"Minu digiboksi chip-ID: " + context.getPreferences().getSetTopBoxChipId() +
				"\n" +
				"Minu digiboksi kaardi number: " + context.getPreferences().getCardId();
	}
}
