/*
 * Follows a launch through the language choice, the service-mode choice and each mode's sign-in,
 * checking what Preferences holds after each step. Screens come from App.next, which runs started
 * services until an activity has started and then builds it. Dialogs are answered only after the
 * main looper is idled, so they exist when their buttons are clicked. The last test swaps in
 * UpgradedApp, which writes an older install's preferences before MainApplication.onCreate, to
 * check what ApplicationMigrator leaves behind and that a second run changes nothing.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.ApplicationMode;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.Start;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.migrator.ApplicationMigrator;
import ee.fenrenix.tasks.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The service-mode choice and switch from the launcher's path, and the migrator run on start. */
@RunWith(RobolectricTestRunner.class)
public class ModeChoiceTest {

    @Test
    public void aModeChoiceDropsTheOldAccountAndOpensThatModesSignIn() throws Exception {
        Screens.signedInZuum();
        // A later launch of a signed-in user goes straight to the events.
        assertTrue(Start.launch(App.app()).isFinishing());
        assertTrue(App.next().isFinishing());
        Activity events = App.next();
        assertEquals(CurrentEvents.class, events.getClass());

        ((ListView) events.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        ZuumAuthentication zuum = (ZuumAuthentication) Screens.shown();
        // Drawer row 0 reopens the sign-in of the current mode, here filled with the stored Zuum
        // reference.
        assertEquals(Screens.ZUUM_REFERENCE, StarboxSignInTest.text(zuum, R.id.reference_number));
        zuum.switchApplicationMode(null);
        // The looper is idled so the confirmation dialog exists before its positive button is
        // clicked, and idled again so the click's work runs before App.next looks for a new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ApplicationModeSelection modes = (ApplicationModeSelection) App.next();
        assertFalse(modes.isFinishing());

        modes.useStarboxMode(null);
        Activity starbox = App.next();
        assertEquals(StarboxAuthentication.class, starbox.getClass());
        assertEquals("014", StarboxSignInTest.text(starbox, R.id.conax_card_id));
        // Both the Zuum reference and the pairing secret must read empty, checked at once by
        // joining them, and the account must no longer count as authenticated.
        assertEquals("", Preferences.preferences.getReferenceNumber() + Preferences.preferences.getPairingSecret());
        assertFalse(Preferences.preferences.isAuthenticated());
        assertEquals(ApplicationMode.STARBOX, Preferences.preferences.getApplicationMode());
    }

    @Test
    public void backAtTheRootAndTheHomeArrowLeaveASignInScreenForTheModeChoice() throws Exception {
        StarboxAuthentication starbox = App.starboxSignIn();
        starbox.switchApplicationMode(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the dialog starts nothing and keeps the chosen mode stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(App.app()).getNextStartedActivity());
        assertTrue(Preferences.preferences.isApplicationModeSelected());

        // Back at a sign-in screen finishes it and opens the mode choice; the home arrow below
        // does the same and also clears the stored mode, which is checked only there.
        starbox.onBackPressed();
        assertTrue(starbox.isFinishing());
        ApplicationModeSelection modes = (ApplicationModeSelection) App.next();
        modes.useZuumTvMode(null);
        ZuumAuthentication zuum = (ZuumAuthentication) App.next();
        shadowOf(zuum).clickMenuItem(android.R.id.home);
        assertTrue(zuum.isFinishing());
        assertFalse(Preferences.preferences.isApplicationModeSelected());
        modes = (ApplicationModeSelection) App.next();
        assertFalse(modes.isFinishing());

        // Back at the mode choice leads to the language choice.
        modes.onBackPressed();
        // Back at the mode choice also clears the stored locale, so the language choice opens.
        assertEquals(LanguageSelection.class, App.next().getClass());
        assertNull(Preferences.preferences.getLocale());
    }

    @Test
    public void overTheAirChosenBeforeTheStartTasksRanOpensItsSignInThenItsPlansChannels() throws Exception {
        ((LanguageSelection) Start.launch(App.app())).useEstonian(null);
        // the start's queue has not run: no plan is applied yet
        ((ApplicationModeSelection) Screens.shown()).useOverAir(null);
        assertEquals(EEOverAirAuthentication.class, Screens.shown().getClass());

        MainApplication app = (MainApplication) App.app();
        // Running the queued services afterwards applies the plan, and the visible channels then
        // follow the plan file's order.
        Host.runStartedServices(app);
        List<String> ids = new ArrayList<>();
        for (Channel channel : app.epgProvider.getVisibleChannels()) {
            ids.add(channel.id);
        }
        // the over-the-air plan ALL, in its file's order
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112"), ids);
    }

    /** The new version started over what an older one left: a paired box, a language, today's EPG. */
    public static class UpgradedApp extends MainApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously before super.onCreate, so whatever
            // MainApplication.onCreate reads already sees the values an older install left.
            getSharedPreferences(Preferences.KEY, 0).edit().putString(Preferences.CARD_ID, App.CARD)
                    .putString(Preferences.STB_CHIP_ID, App.CHIP).putString(Preferences.PAIRING_SECRET, App.SECRET)
                    .putString(Preferences.LOCALE, "et_EE").putLong(Preferences.EPG_LAST_UPDATED, System.currentTimeMillis())
                    .commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpgradedApp.class)
    public void theMigratorSignsInAPairedUserInStarboxModeAndRefreshesTheEpgOnce() throws Exception {
        // Before any launch, the upgraded preferences must already show an authenticated STARBOX
        // user, an EPG timestamp reset to 0 so the guide refreshes, and migration number 3
        // recorded.
        assertTrue(Preferences.preferences.isAuthenticated());
        assertEquals(ApplicationMode.STARBOX, Preferences.preferences.getApplicationMode());
        assertEquals(0, Preferences.preferences.getEpgLastUpdated().getTime());
        assertEquals(3, (int) Preferences.preferences.getLastMigrationNumber());

        assertTrue(Start.launch(App.app()).isFinishing());
        assertTrue(App.next().isFinishing());
        assertEquals(CurrentEvents.class, App.next().getClass());

        // A later start runs no step again.
        Preferences.preferences.setEpgLastUpdated(new Date(1000));
        // A timestamp of 1000 that survives a second migrator run shows that no step runs again
        // once the migration number is stored.
        new ApplicationMigrator().start(App.app());
        assertEquals(1000, Preferences.preferences.getEpgLastUpdated().getTime());
    }
}
