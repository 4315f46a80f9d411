/*
 * Asks the user to confirm deleting a recording in a yes/no dialog that carries the caller's
 * title, and runs the supplied callback only on Yes. Each call to show builds and shows a new
 * dialog.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import ee.fenrenix.R;
import ee.fenrenix.RecordingService;

public class DeleteRecordingAlert {

    Context context;
    String dialogTitle;
    RecordingService.DeleteRecordingCallback callback;

    public DeleteRecordingAlert(Context context, String dialogTitle, RecordingService.DeleteRecordingCallback callback) {
        this.context = context;
        this.dialogTitle = dialogTitle;
        this.callback = callback;
    }

    public void show() {
        Dialog d = new AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setMessage(context.getString(R.string.delete_recording_alert))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The only path that runs the deletion callback.
                    callback.execute();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                // Empty on purpose: choosing No just closes the dialog without side effects.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
        d.show();
    }
}
