/*
 * Drives set-top-box pairing through the sign-in screen and checks what the app stores and shows
 * afterwards. Fields are filled with Screens.type and sent with the authenticate button, and
 * results are read from error-view visibility, Preferences and the next started activity. The
 * guide is moved by button taps and by synthetic swipes. Each tap or swipe is followed by idling
 * the main looper, so posted work has run before the step is read.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.EPGProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pairing a set-top box from the launcher, against the stand-in's account (App.CARD etc.). */
@RunWith(RobolectricTestRunner.class)
public class StarboxSignInTest {

    @Test
    public void pairingSignsInAndLoadsThePersonalData() throws Exception {
        Activity screen = App.signedInStarbox();

        assertEquals(CurrentEvents.class, screen.getClass());
        assertTrue(Preferences.preferences.isAuthenticated());
        // The stored id joins card, chip and secret with colons, the same shape the QR-code test
        // scans.
        assertEquals(App.CARD + ":" + App.CHIP + ":" + App.SECRET, Preferences.preferences.getStarboxId());
        EPGProvider epg = ((MainApplication) App.app()).epgProvider;
        // These sets come from the epgProvider on the application object, so the counts show that
        // the account's data was loaded, not only that sign-in succeeded.
        assertEquals(8, epg.getRecordedChannelIds().size());
        assertEquals(6, epg.getMultiscreenChannelIds().size());
        assertEquals(12, ((ListView) screen.findViewById(R.id.current_event_list)).getAdapter().getCount());
    }

    @Test
    public void eachFieldIsCheckedAndARefusedPairingShowsTheError() throws Exception {
        StarboxAuthentication screen = App.starboxSignIn();
        // The card field starts prefilled with "014", so only the rest of the card has to be
        // typed.
        assertEquals("014", text(screen, R.id.conax_card_id));

        // A chip id other than the account's shows only the chip's error, while the card's stays
        // hidden, so each field is checked on its own.
        Screens.type(screen, R.id.stb_chip_id, "2024000001");
        submit(screen);
        assertShown(screen, R.id.invalid_stb_chip_id);
        assertEquals(View.GONE, screen.findViewById(R.id.invalid_conax_card_id).getVisibility());

        Screens.type(screen, R.id.stb_chip_id, App.CHIP);
        submit(screen);
        assertShown(screen, R.id.invalid_conax_card_id);
        assertEquals(View.GONE, screen.findViewById(R.id.invalid_stb_chip_id).getVisibility());

        // Only the first 11 digits of the card count; the secret must be 11 digits.
        Screens.type(screen, R.id.conax_card_id, App.CARD + "99");
        // This secret is eleven characters but contains a letter, so it fails the secret check,
        // while the card, now long enough, no longer shows an error.
        Screens.type(screen, R.id.pairing_secret, "3141592653x");
        submit(screen);
        assertShown(screen, R.id.invalid_pairing_secret);
        assertEquals(View.GONE, screen.findViewById(R.id.invalid_conax_card_id).getVisibility());

        // The card passes cut to 11 digits, and the server refuses the wrong secret.
        Screens.type(screen, R.id.pairing_secret, "27182818284");
        submit(screen);
        // The server answers asynchronously, so the test waits for the error view rather than
        // asserting straight after the click.
        Screens.waitFor(() -> screen.findViewById(R.id.authentication_error).getVisibility() == View.VISIBLE);
        // After the refusal, the progress indicator is hidden again, nothing is stored as
        // authenticated and no next screen has been started.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_indicator).getVisibility());
        assertFalse(Preferences.preferences.isAuthenticated());
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void aQrCodePairsAndOnlyTheFirstPairingShowsTheGuide() throws Exception {
        StarboxAuthentication screen = App.starboxSignIn();
        // Pairing starts from the scanned card:chip:secret text alone, without the authenticate
        // button.
        Screens.scanQrCode(screen, App.CARD + ":" + App.CHIP + ":" + App.SECRET);

        Activity guide = Screens.shown();
        assertEquals(StarboxGuide.class, guide.getClass());
        assertStep(guide, 0);
        tap(guide, R.id.forward_button);
        assertStep(guide, 1);
        tap(guide, R.id.back_button);
        assertStep(guide, 0);
        // Dragging from x 400 to x 50 moves the guide forward one step, and the reverse drag below
        // moves it back.
        swipe(guide, 400, 50);
        assertStep(guide, 1);
        swipe(guide, 50, 400);
        assertStep(guide, 0);
        tap(guide, R.id.forward_button);
        tap(guide, R.id.forward_button);
        assertStep(guide, 2);
        // On step index 2, the forward button's label becomes the finish string.
        assertEquals(guide.getString(R.string.guide_finish), text(guide, R.id.forward_button));
        tap(guide, R.id.back_button);
        // two quick taps from the last but one step: the last step's picture is due after the guide is left
        guide.findViewById(R.id.forward_button).performClick();
        tap(guide, R.id.forward_button);
        Activity events = Screens.shown();
        assertEquals(CurrentEvents.class, events.getClass());

        // Pairing again from the drawer goes straight to the events.
        ((ListView) events.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        Activity again = Screens.shown();
        assertEquals(App.CHIP, text(again, R.id.stb_chip_id));
        submit(again);
        assertEquals(CurrentEvents.class, Screens.shown().getClass());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.authenticate_button).performClick();
    }

    private static void assertShown(Activity screen, int id) {
        assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
    }

    /**
     * Runs everything queued on the main looper after the click, so the view shows the click's
     * effect before the caller checks it.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends down, move and up events at y 300, 20 ms apart, with the move halfway between the two
     * x values; for 400 to 50 the move is at x 225.
     */
    private static void swipe(Activity guide, float fromX, float toX) {
        View layout = guide.findViewById(R.id.guideLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStep(Activity guide, int step) {
        // Looks the step's string up by name, so step 1 reads starbox_guide_1_text; Html.fromHtml
        // strips the resource's markup before it is compared with the shown text.
        int id = guide.getResources().getIdentifier("starbox_guide_" + step + "_text", "string", guide.getPackageName());
        assertEquals(Html.fromHtml(guide.getString(id)).toString(), text(guide, R.id.guideText));
    }
}
