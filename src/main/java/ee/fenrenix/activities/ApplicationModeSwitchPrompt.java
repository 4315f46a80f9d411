/*
 * Dialog fragment that asks whether to switch the application mode. Confirming clears the stored
 * mode and makes ApplicationModeSelection the root activity, while "no" just closes the dialog.
 * Because the class is abstract, SwitchModePrompt is the empty concrete subclass that callers
 * create.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ee.fenrenix.R;

public abstract class ApplicationModeSwitchPrompt extends DialogFragment {
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return configureDialog(builder);
    }

    AlertDialog configureDialog(AlertDialog.Builder builder) {
        return builder
                .setMessage(R.string.switch_application_mode_prompt)
                .setPositiveButton(android.R.string.yes, getApplicationModeSwitchListener())
                .setNegativeButton(android.R.string.no, null)
                .create();
    }

    DialogInterface.OnClickListener getApplicationModeSwitchListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The host activity must be a BaseActivity, or this cast throws
                // ClassCastException.
                BaseActivity activity = (BaseActivity) getActivity();
                activity.getPreferences().clearApplicationMode();
                activity.setRootActivity(ApplicationModeSelection.class);
            }
        };
    }

    /**
     * Needed because the outer class is abstract and cannot be instantiated itself.
     */
    public static class SwitchModePrompt extends ApplicationModeSwitchPrompt { }
}
