/*
 * Lets the user pick Starbox, Zuum TV or over-air mode, and skips the choice when a mode is
 * already stored. Choosing a mode initialises it on the application. It then opens current events
 * when the user is authenticated, or otherwise the mode's authentication activity, and clears the
 * back stack. The options menu, and back at the task root, clear the stored locale and return to
 * language selection.
 */
package ee.fenrenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import ee.fenrenix.ApplicationMode;
import ee.fenrenix.R;

public class ApplicationModeSelection extends ActivityWithBack {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_mode_selection);

        if (shouldRedirectToNextActivity()) {
            redirectToNextActivity();
        }
    }

    boolean shouldRedirectToNextActivity() {
        return getPreferences().isApplicationModeSelected();
    }

    public void useStarboxMode(View view) {
        useMode(ApplicationMode.STARBOX);
    }

    public void useZuumTvMode(View view) {
        useMode(ApplicationMode.ZUUM_TV);
    }

    public void useOverAir(View view) {
        useMode(ApplicationMode.OVER_AIR);
    }

    public void useMode(ApplicationMode applicationMode) {
        // initMode runs before the redirect, which takes the authentication activity from
        // getConfiguration().
        getMainApplication().initMode(applicationMode);
        redirectToNextActivity();
    }

    void redirectToNextActivity() {
        Class<? extends Activity> nextActivity = getPreferences().isAuthenticated() ?
                CurrentEvents.class :
                getConfiguration().getAuthenticationActivity();
        Intent intent = new Intent(this, nextActivity);
        // NEW_TASK with CLEAR_TOP, together with finish, keeps this selection screen off the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showLanguageSelection() {
        getPreferences().clearLocale();
        final Intent intent = new Intent(this, LanguageSelection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        showLanguageSelection();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only at the root of the task does back go to language selection; otherwise normal back
        // navigation applies.
        if (isTaskRoot()) {
            showLanguageSelection();
        } else {
            super.onBackPressed();
        }
    }
}
