/*
 * Writes the Unix epoch (new Date(0)) as the EPG last-updated time, so the stored stamp is older
 * than any real update. It goes through the static Preferences.preferences instance rather than
 * the migration's context.
 */
package ee.fenrenix.migrator.migrations;

import android.content.Context;
import android.util.Log;

import ee.fenrenix.activities.Preferences;

import java.util.Date;

public class ResetEPGLastUpdatedToForceDownload extends Migration {

    public ResetEPGLastUpdatedToForceDownload(Context context) {
        super(context);
    }

    @Override
    public void run() {
        Log.i("Elisa Elamus", "Setting EPG last updated to beginning of time");
        Preferences.preferences.setEpgLastUpdated(new Date(0));
    }

}
