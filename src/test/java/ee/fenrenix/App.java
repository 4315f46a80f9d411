package ee.fenrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import ee.fenrenix.activities.ApplicationModeSelection;
import ee.fenrenix.activities.LanguageSelection;
import ee.fenrenix.activities.StarboxAuthentication;
import ee.fenrenix.activities.StarboxGuide;
import ee.fenrenix.tasks.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: drives the app as a user does, from the launcher, against the stand-in server
 * (stubs/server/StandIn.java holds the accounts used here).
 */
public final class App {
    public static final String CARD = "01412345678";
    public static final String CHIP = "20240000017";
    public static final String SECRET = "31415926535";

    private App() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the started services until an activity has been started, then opens it as Android would. */
    public static Activity next() {
        if (!Host.runUntil(app(), () -> shadowOf(app()).peekNextStartedActivity() != null)) {
            throw new AssertionError("no screen was opened");
        }
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user from the launcher: Estonian, the set-top box mode and its sign-in screen. */
    public static StarboxAuthentication starboxSignIn() throws Exception {
        LanguageSelection language = (LanguageSelection) Start.launch(app());
        language.useEstonian(null);
        ((ApplicationModeSelection) next()).useStarboxMode(null);
        return (StarboxAuthentication) next();
    }

    /**
     * Pairs the set-top box account and returns the screen the app opens after it, CurrentEvents:
     * the guide that the first pairing opens is stepped through to its end as a user does.
     */
    public static Activity signedInStarbox() throws Exception {
        StarboxAuthentication screen = starboxSignIn();
        ((EditText) screen.findViewById(R.id.conax_card_id)).setText(CARD);
        ((EditText) screen.findViewById(R.id.stb_chip_id)).setText(CHIP);
        ((EditText) screen.findViewById(R.id.pairing_secret)).setText(SECRET);
        screen.findViewById(R.id.authenticate_button).performClick();
        Activity next = next();
        if (next instanceof StarboxGuide) {
            while (shadowOf(app()).peekNextStartedActivity() == null) {
                next.findViewById(R.id.forward_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            next = next();
        }
        return next;
    }
}
