/*
 * Tests activation flows that begin at the launcher: the language choice, then the app mode, then
 * an authentication screen filled through the Screens helpers. After a successful sign-in,
 * App.next returns the now-on screen. Host.runStartedServices then runs the services the sign-in
 * started, and the stored preferences, session id and channel data are checked. The refused case
 * uses Screens.waitFor, because the failure message appears only after the server answers.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.Start;
import ee.fenrenix.tasks.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zuum TV and over-the-air activation from the launcher, against the stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceSignInTest {

    @Test
    public void zuumActivationTakesTheSecretAndSignsInByReferenceNumber() throws Exception {
        ((LanguageSelection) Start.launch(App.app())).useEstonian(null);
        ((ApplicationModeSelection) App.next()).useZuumTvMode(null);
        // App.next gives the authentication screen started by the mode choice.
        Activity screen = App.next();
        Screens.type(screen, R.id.reference_number, Screens.ZUUM_REFERENCE);
        Screens.type(screen, R.id.zuum_card_id, Screens.ZUUM_CARD);
        screen.findViewById(R.id.authenticate_button).performClick();
        Activity events = App.next();
        // Runs the services the sign-in queued, before the session and multiscreen channel checks
        // below.
        Host.runStartedServices(App.app());

        assertEquals(CurrentEvents.class, events.getClass());
        assertTrue(Preferences.preferences.isAuthenticated());
        // The pairing secret was never typed; it was stored from the server's activation answer.
        assertEquals(Screens.ZUUM_SECRET, Preferences.preferences.getPairingSecret());
        // The personal data came through SSO sign-in by reference number: the account's HLS channels.
        assertNotNull(Preferences.preferences.getExistingSessionId());
        assertEquals(4, ((MainApplication) App.app()).epgProvider.getMultiscreenChannelIds().size());
    }

    @Test
    public void zuumFieldsAreCheckedAndARefusedActivationAsksForTheSecretCode() throws Exception {
        ((LanguageSelection) Start.launch(App.app())).useEstonian(null);
        ((ApplicationModeSelection) App.next()).useZuumTvMode(null);
        Activity screen = App.next();
        // The secret-code input is hidden until an activation is refused.
        assertEquals(View.GONE, screen.findViewById(R.id.secret_code_input_holder).getVisibility());

        // A one-letter reference and a ten-digit card are both rejected on the spot, with no
        // request sent.
        Screens.type(screen, R.id.reference_number, "Z");
        Screens.type(screen, R.id.zuum_card_id, "0229876543");
        screen.findViewById(R.id.authenticate_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invalid_reference_number).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invalid_zuum_card_id).getVisibility());

        // A longer card is cut to its first 11 digits; the server refuses the unknown reference.
        Screens.type(screen, R.id.reference_number, "ZR100201");
        Screens.type(screen, R.id.zuum_card_id, Screens.ZUUM_CARD + "9");
        screen.findViewById(R.id.authenticate_button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.invalid_zuum_card_id).getVisibility());
        // Polls the main looper for up to 30 seconds until the failure message shows.
        Screens.waitFor(() -> screen.findViewById(R.id.authentication_failure_message).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secret_code_message_holder).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secret_code_input_holder).getVisibility());
        // The progress indicator is hidden again after the failure, and nothing is stored as
        // signed in.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_indicator).getVisibility());
        assertFalse(Preferences.preferences.isAuthenticated());
    }

    @Test
    public void overAirFormatsTheTypedMacAndActivatesByQrCode() throws Exception {
        ((LanguageSelection) Start.launch(App.app())).useEstonian(null);
        ApplicationModeSelection modes = (ApplicationModeSelection) App.next();
        Host.runStartedServices(App.app()); // the app's start work runs while the user reads the choices
        modes.useOverAir(null);
        EEOverAirAuthentication screen = (EEOverAirAuthentication) App.next();

        EditText mac = screen.findViewById(R.id.mac_address);
        // typeKeys appends one character at a time, so the field reformats after each key as with
        // a keyboard.
        typeKeys(mac, "00a1.");
        // Letters are upper-cased and the typed dot is kept.
        assertEquals("00A1.", mac.getText().toString());
        typeKeys(mac, "b2c3d4e5");
        // The remaining keys are grouped by four with dots, giving 00A1.B2C3.D4E5.
        assertEquals("00A1.B2C3.D4E5", mac.getText().toString());
        // The MAC is accepted in this form; only the empty reference number is flagged.
        screen.findViewById(R.id.authenticate_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invalid_reference_number).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.invalid_mac_address).getVisibility());
        // Ten hex digits set at once are too short, so the MAC error shows.
        mac.setText("00A1B2C3D4");
        screen.findViewById(R.id.authenticate_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invalid_mac_address).getVisibility());

        // The scanned code holds the MAC and the reference separated by a colon, and activation
        // goes ahead without the button.
        Screens.scanQrCode(screen, "00a1b2c3d4e5:OA300400");
        Activity events = App.next();
        Host.runStartedServices(App.app());
        assertEquals(CurrentEvents.class, events.getClass());
        // The card id is stored as the MAC in upper case, with no separators.
        assertEquals("00A1B2C3D4E5", Preferences.preferences.getCardId());
        assertEquals("16180339887", Preferences.preferences.getPairingSecret());
        assertNotNull(Preferences.preferences.getExistingSessionId()); // SSO sign-in by MAC address
        // The now-on list shows all 12 channels after this activation.
        assertEquals(12, ((ListView) events.findViewById(R.id.current_event_list)).getAdapter().getCount());
    }

    private static void typeKeys(EditText field, String keys) {
        // Each key goes through append, so any text watcher on the field runs once per character.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }
}
