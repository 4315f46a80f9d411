/*
 * Assigns ApplicationMode.STARBOX only to users who are already authenticated and have no mode
 * selected yet; a mode that was already chosen is left untouched. It reads and writes the static
 * Preferences.preferences instance, and it relies on the authenticated flag that migration 1 can
 * set before it.
 */
package ee.fenrenix.migrator.migrations;

import android.content.Context;

import ee.fenrenix.ApplicationMode;
import ee.fenrenix.activities.Preferences;

public class SetApplicationModeStarboxToExistingUsers extends Migration {

    public SetApplicationModeStarboxToExistingUsers(Context context) {
        super(context);
    }

    @Override
    public void run() {
        if (Preferences.preferences.isApplicationModeSelected()) return;

        setApplicationModeIfUserIsAuthenticated();
    }

    void setApplicationModeIfUserIsAuthenticated() {
        if (Preferences.preferences.isAuthenticated()) {
            Preferences.preferences.setApplicationMode(ApplicationMode.STARBOX);
        }
    }

}
