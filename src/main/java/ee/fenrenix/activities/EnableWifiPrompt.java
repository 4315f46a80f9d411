/*
 * Dialog fragment that asks the user to turn on Wi-Fi; CurrentEvents shows it when Wi-Fi is
 * unavailable and no channels have loaded. Yes opens the system Wi-Fi settings screen. No has a
 * null listener, so it only dismisses the dialog.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ee.fenrenix.R;

public class EnableWifiPrompt extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.enable_wifi_title).setMessage(R.string.enable_wifi_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the settings screen through the fragment, which must still be
                        // attached to its activity when Yes is tapped.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                }).setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
