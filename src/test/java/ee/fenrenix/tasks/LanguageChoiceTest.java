/*
 * Checks that choosing Russian on the language screen translates the next screen and changes the
 * language parameter of guide requests, and that a later launch finishes at once and goes straight
 * to mode selection.
 */
package ee.fenrenix.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.Start;
import ee.fenrenix.activities.ApplicationModeSelection;
import ee.fenrenix.activities.LanguageSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The launcher's language choice: the screens' texts and the language the requests ask for. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    @Test
    public void theChosenLanguageTranslatesTheScreensAndRequestsAndALaterLaunchSkipsThePicker() throws Exception {
        // Before any choice, the requests ask for Estonian.
        assertTrue(new DownloadMissingEPGTask().createUri("").endsWith("&language=et"));
        ((LanguageSelection) Start.launch(App.app())).useRussian(null);
        Activity modes = App.next();

        Configuration russian = new Configuration();
        russian.setLocale(new Locale("ru", "RU"));
        // The expected text comes from the Russian resources, so the check holds whatever the text
        // is.
        String starbox = App.app().createConfigurationContext(russian).getString(R.string.starbox_authentication);
        ViewGroup choices = (ViewGroup) ((ViewGroup) modes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(starbox, ((TextView) choices.getChildAt(0)).getText().toString());
        assertTrue(new DownloadMissingEPGTask().createUri("").endsWith("&language=ru"));

        Activity again = Start.launch(App.app());
        // With a language already chosen, the launcher finishes and opens mode selection.
        assertTrue(again.isFinishing());
        assertEquals(ApplicationModeSelection.class, App.next().getClass());
    }
}
