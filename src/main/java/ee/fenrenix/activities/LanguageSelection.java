/*
 * Entry screen where the user picks the app language. On API 23 and above it first finishes at
 * once when the launcher relaunches an app whose task already has other activities, so that stack
 * resumes; otherwise it shows the choices, and it skips straight on when a locale is already saved
 * and the launcher started it. Below API 23 it finishes and shows a toast. Each language button
 * passes a Locale to useLanguage, which resets the repository, stores the locale, reloads data and
 * moves to ApplicationModeSelection.
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ee.fenrenix.R;

import java.util.Locale;

public class LanguageSelection extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check is strictly greater than 22, so API 23 and above proceed.
        if (Build.VERSION.SDK_INT > 22) {
            if (resumeLastActivityWhenRelaunching()) return;
            setContentView(R.layout.language_selection);
            if (getPreferences().getLocale() != null && isStartedByLauncher()) {
                redirectToNextActivity();
            }
        } else {
            finish();
            Toast toast = Toast.makeText(getApplicationContext(), R.string.version_not_supported_message, Toast.LENGTH_LONG);
            toast.getView().setBackgroundColor(getResources().getColor(R.color.elisa_background));
            toast.show();
        }

    }

    private boolean resumeLastActivityWhenRelaunching() {
        // Only a launcher start of an activity that is not the task root counts as a relaunch.
        if (!isTaskRoot() && isStartedByLauncher()) {
            finish();
            return true;
        }
        return false;
    }

    boolean isStartedByLauncher() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Needs both the MAIN action and the LAUNCHER category.
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN);
    }

    public void useEstonian(View button) {
        useLanguage(new Locale("et", "EE"));
    }

    public void useRussian(View button) {
        useLanguage(new Locale("ru", "RU"));
    }

    public void useEnglish(View button) {
        useLanguage(Locale.US);
    }

    public void useLanguage(Locale locale) {
        getMainApplication().myWorldRepository.resetRepository();
        getPreferences().setLocale(locale);
        getMainApplication().loadPersonalDataAndResumeEPGDownloading();
        redirectToNextActivity();
    }

    void redirectToNextActivity() {
        Intent intent = new Intent(this, ApplicationModeSelection.class);
        // NEW_TASK with CLEAR_TOP, followed by finish, leaves this selection screen out of the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
