/*
 * Signs in through the App and Screens helpers, then works CurrentEvents the way a user does:
 * drawer rows by position, footer tabs by id, and Back. Each test checks which activity each step
 * opens and whether the screen being left finishes. RobolectricTestRunner gives every test a new
 * application, so each test signs in again from the launcher.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What every drawer screen offers once signed in: the drawer, the footer tabs and Back to quit. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void theDrawerOpensContactsRePairingAndTheLanguageChoice() throws Exception {
        CurrentEvents events = (CurrentEvents) App.signedInStarbox();
        ListView drawer = events.findViewById(R.id.left_drawer);

        // Drawer rows are addressed only by position: the test expects row 3 to open Contacts and
        // row 0 the set-top box sign-in, so reordering the drawer's items breaks these indices.
        drawer.performItemClick(null, 3, 3);
        Activity contacts = Screens.shown();
        assertEquals(Contacts.class, contacts.getClass());
        drawer.performItemClick(null, 0, 0);
        assertEquals(StarboxAuthentication.class, Screens.shown().getClass());

        // The language choice shows the picker though a language is stored, then the events again.
        drawer.performItemClick(null, 1, 1);
        // The events screen must finish when the language row is picked, while the picker it opens
        // stays alive.
        assertTrue(events.isFinishing());
        LanguageSelection picker = (LanguageSelection) Screens.shown();
        assertFalse(picker.isFinishing());
        picker.useEnglish(null);
        // Two activities start after useEnglish; the first is built and dropped, and the second
        // must be the events screen, now showing English texts.
        App.next();
        Activity english = App.next();
        assertEquals(CurrentEvents.class, english.getClass());
        // The tab label serves as the locale check: the English text of epg_tab is "Guide".
        assertEquals("Guide", ((TextView) english.findViewById(R.id.epg_tab)).getText().toString());
    }

    @Test
    public void eachFooterTabOpensItsScreen() throws Exception {
        StarboxAuthentication screen = App.starboxSignIn();
        // Same pairing as App.signedInStarbox, but the guide shown after it is closed with its
        // back button instead of stepped through.
        Screens.type(screen, R.id.conax_card_id, App.CARD);
        Screens.type(screen, R.id.stb_chip_id, App.CHIP);
        Screens.type(screen, R.id.pairing_secret, App.SECRET);
        screen.findViewById(R.id.authenticate_button).performClick();
        Screens.shown().findViewById(R.id.back_button).performClick(); // closes the guide
        Activity events = Screens.shown();

        Class<?>[] screens = {MultiscreenActivity.class, Recordings.class, Remote.class, MyWorldActivity.class};
        int[] tabs = {R.id.tv_tab, R.id.recordings_tab, R.id.remote_tab, R.id.favorites_tab};
        // Each tab finishes the events screen, and the target's epg_tab opens a new CurrentEvents,
        // so events is reassigned every round; screens and tabs must keep matching order.
        for (int i = 0; i < tabs.length; i++) {
            events.findViewById(tabs[i]).performClick();
            assertTrue(events.isFinishing());
            Activity tab = Screens.shown();
            assertEquals(screens[i], tab.getClass());
            tab.findViewById(R.id.epg_tab).performClick();
            events = Screens.shown();
            assertEquals(CurrentEvents.class, events.getClass());
        }
    }

    @Test
    public void tabsTheModeLacksAreHidden() throws Exception {
        CurrentEvents events = Screens.signedInZuum();
        // In the Zuum mode only the TV tab shows; the other three are GONE, not INVISIBLE, so they
        // take no room in the footer.
        assertEquals(View.VISIBLE, events.findViewById(R.id.tv_tab).getVisibility());
        for (int tab : new int[]{R.id.recordings_tab, R.id.remote_tab, R.id.favorites_tab}) {
            assertEquals(View.GONE, events.findViewById(tab).getVisibility());
        }
    }

    @Test
    public void backTwiceAtTheRootQuits() throws Exception {
        CurrentEvents events = Screens.signedInZuum();
        // The first Back only shows the close prompt as a toast; the second, with no clock
        // advanced in between, finishes the root screen.
        events.onBackPressed();
        assertFalse(events.isFinishing());
        assertEquals(events.getString(R.string.app_close_prompt), ShadowToast.getTextOfLatestToast());
        events.onBackPressed();
        assertTrue(events.isFinishing());
    }
}
