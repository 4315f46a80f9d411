/*
 * Hands parsed JSON states straight to the application's setStarboxState while the connection is
 * offline, then checks which of the Remote screen's layouts shows and whether its controls do.
 * Each call to shows reads the remote field, so the test must set it first; with the connection
 * offline, what the screen shows comes from the states set here.
 */
package ee.fenrenix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonParser;

import ee.fenrenix.R;
import ee.fenrenix.activities.Remote;
import ee.fenrenix.domain.StarboxState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Remote screen's layout for the states the stand-in's box does not reach: each is handed to
 * the app's state listeners as the socket does, while no socket is open.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStatesTest {
    /**
     * Set at the start of the test and read by shows.
     */
    Remote remote;

    @After
    public void leave() {
        Box.leaveApp();
    }

    @Test
    public void eachStateHasItsLayout() throws Exception {
        remote = Box.remote();
        Box.leaveAndReturn(remote);
        // Every check below relies on starting offline: the layout must follow only the states
        // passed to shows.
        assertTrue(Box.state().isOffline());
        shows("{'power':'invalid_credentials'}", R.id.layout_invalid_credentials, false);
        shows("{'power':'invalid_secret'}", R.id.layout_invalid_secret, false);
        // A parental dialog and the settings context both land on the menu layout with controls
        // shown.
        shows("{'power':'on','context':'dialog','content':'parental'}", R.id.layout_menu, true);
        shows("{'power':'on','context':'settings'}", R.id.layout_menu, true);
        // the box's volume and mute replace the slider's
        SeekBar volume = remote.findViewById(R.id.volume_bar);
        shows("{'power':'on','context':'menu','volume':80}", R.id.layout_menu, true);
        assertEquals(80, volume.getProgress());
        // Muted with volume 80 still puts the slider at 0, so the slider shows the level heard and
        // not the stored volume.
        shows("{'power':'on','context':'menu','volume':80,'muted':true}", R.id.layout_menu, true);
        assertEquals(0, volume.getProgress());
        // the empty state a closed socket hands on
        shows("{}", R.id.layout_offline, false);
    }

    /**
     * Requires exactly one layout of RemoteTest.LAYOUTS to be visible; each failure message
     * carries the JSON and the layout's resource name, so the failing case is named.
     */
    void shows(String json, int layout, boolean controls) {
        Box.app().setStarboxState(new StarboxState(JsonParser.parseString(json).getAsJsonObject()));
        for (int id : RemoteTest.LAYOUTS) {
            assertEquals(json + " " + remote.getResources().getResourceEntryName(id), id == layout,
                    remote.findViewById(id).getVisibility() == View.VISIBLE);
        }
        assertEquals(json, controls, remote.findViewById(R.id.remote_volume).getVisibility() == View.VISIBLE);
        Menu bar = shadowOf(remote).getOptionsMenu();
        // Because of the &&, a false controls value passes when either item is hidden;
        // RemoteTest.shows checks the two items separately.
        assertEquals(json, controls, bar.findItem(R.id.action_menu).isVisible() && bar.findItem(R.id.action_power).isVisible());
    }
}
