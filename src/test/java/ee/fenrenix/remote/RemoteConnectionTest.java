package ee.fenrenix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.activities.StarboxAuthentication;
import ee.fenrenix.domain.StarboxState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The app's WebSocket to the box: open while a screen is shown, closed when none is. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConnectionTest {

    @After
    public void leave() {
        Box.leaveApp();
    }

    @Test
    public void connectsWhileAScreenIsShownAndClosesWhenNoneIs() throws Exception {
        List<StarboxState> states = Box.recordStates();
        Activity events = App.signedInStarbox();
        assertTrue(Box.until(() -> !states.isEmpty()));
        // the card:chip:secret frame paired the socket with the box, which answers with its state
        StarboxState first = states.get(0);
        assertTrue(first.getPower(), Arrays.asList("on", "standby").contains(first.getPower()));
        assertEquals(first, Box.state());
        Box.leaveApp();
        // closed at zero screens, and the empty state handed on
        assertTrue(states.get(states.size() - 1).isOffline());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(events);
        assertTrue(Box.until(() -> !Box.state().isOffline()));
    }

    @Test
    public void reconnectsAfterTheSocketCloses() throws Exception {
        CurrentEvents events = (CurrentEvents) App.signedInStarbox();
        assertTrue(Box.until(() -> !Box.state().isOffline()));
        List<StarboxState> states = Box.recordStates();
        // signing in again from the drawer closes the socket while screens stay shown
        ((ListView) events.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        StarboxAuthentication signIn = (StarboxAuthentication) App.next();
        signIn.findViewById(R.id.authenticate_button).performClick();
        App.next();
        assertTrue(Box.until(() -> states.size() > 1 && !Box.state().isOffline()));
        assertTrue(states.get(0).isOffline());
    }
}
