package ee.fenrenix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.ApplicationModeSelection;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.StarboxAuthentication;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.catchup.LoadCachedCatchUpPeriod;
import ee.fenrenix.tasks.catchupChannels.LoadCachedStbCatchUpChannels;
import ee.fenrenix.tasks.multiscreenChannels.LoadCachedMultiscreenChannels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * What can be watched, as the guide marks it: multiscreen channels (101-106 for the set-top-box
 * account), set-top-box catch-up channels (its TimeMachine product covers 101-110) and the
 * catch-up period (TimeMachine: 7 days).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchableTest {
    private static final String WATCHABLE = "101 stb+ms stb+ms - | 107 stb stb - | 111 - - -";
    private static final String NOTHING = "101 - - - | 107 - - - | 111 - - -";

    @Test
    public void guideMarksFollowTheLoadsTheirCachedCopiesAndSignOutClearsThem() throws Exception {
        MainApplication app = Watch.app();
        CurrentEvents guide = Watch.signedIn();
        // previous (ended), current (live) and next programme of three channels
        assertEquals(WATCHABLE, marks(guide));

        // the next start: the lists are empty until the cached copies are read
        app.epgProvider.setMultiscreenChannels(List.of());
        app.epgProvider.setStbCatchUpChannels(List.of());
        app.catchUpManager.updateToDefaultCatchUpPeriod();
        assertEquals(NOTHING, marks(guide));
        readCachedCopies(app);
        assertEquals(WATCHABLE, marks(guide));

        // signing out: the authentication screen from the drawer, "switch mode", yes, a mode
        ((ListView) guide.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        ((StarboxAuthentication) App.next()).switchApplicationMode(null);
        Watch.pass(Duration.ZERO); // the prompt shows
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ApplicationModeSelection) App.next()).useStarboxMode(null);
        assertTrue(Host.runUntil(app, () -> NOTHING.equals(marks(guide))));
        readCachedCopies(app);
        assertEquals(NOTHING, marks(guide));
    }

    /** As the app's start queues them. */
    private static void readCachedCopies(MainApplication app) {
        app.startTask(LoadCachedCatchUpPeriod.class, null);
        app.startTask(LoadCachedStbCatchUpChannels.class, null);
        app.startTask(LoadCachedMultiscreenChannels.class, null);
        Host.runStartedServices(app);
    }

    /** The marks on the guide's rows of channels 101, 107 and 111, as the rows show them. */
    private static String marks(CurrentEvents guide) {
        StringBuilder text = new StringBuilder();
        for (int position : new int[] {0, 6, 10}) {
            View row = guide.currentEventsAdapter.getView(position, null, guide.eventList);
            text.append(text.length() > 0 ? " | " : "").append(guide.currentEventsAdapter.getItem(position).id);
            for (int cell : new int[] {R.id.current_event_previous, R.id.current_event_current, R.id.current_event_next}) {
                View view = row.findViewById(cell);
                boolean stb = view.findViewById(R.id.bubble_stb_catch_up).getVisibility() == View.VISIBLE;
                boolean ms = view.findViewById(R.id.bubble_multiscreen).getVisibility() == View.VISIBLE;
                text.append(' ').append(stb && ms ? "stb+ms" : stb ? "stb" : ms ? "ms" : "-");
            }
        }
        return text.toString();
    }
}
