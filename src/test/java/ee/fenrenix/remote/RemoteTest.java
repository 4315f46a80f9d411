/*
 * Drives the Remote screen as a signed-in user would: each test gets it from Box.remote(), usually
 * tunes TV with Box.tv(), then clicks buttons, options menu items, seek bars and the channel
 * gallery. Assertions read the StarboxState that Box.send returns and which views are visible. The
 * helpers all read the remote field: shows checks the single visible layout and the controls,
 * actions the TV action buttons, press clicks buttons that bring no new state and waits on
 * vibration between them, and drag replays a touch on a seek bar. After each test Box.leaveApp
 * leaves the app.
 */
package ee.fenrenix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.activities.EventDetails;
import ee.fenrenix.activities.Recordings;
import ee.fenrenix.activities.Remote;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.domain.StarboxState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Remote screen against the box of the stand-in, as a signed-in user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    /**
     * The helpers require exactly one of these to be visible at a time; RemoteStatesTest reads
     * this array too, so a new layout must be added here for both tests to cover it.
     */
    static final int[] LAYOUTS = {R.id.layout_offline, R.id.layout_invalid_credentials, R.id.layout_invalid_secret,
            R.id.layout_standby, R.id.layout_menu, R.id.layout_tv, R.id.layout_player, R.id.layout_pin};
    /**
     * Set at the start of each test and set again when a test returns from another screen, because
     * every helper finds its views through it.
     */
    Remote remote;

    @After
    public void leave() {
        Box.leaveApp();
    }

    @Test
    public void showsEachStateOfTheBox() throws Exception {
        remote = Box.remote();
        // Leaving and coming back starts the screen on the offline layout with no controls, before
        // Box.tv() brings the box to TV.
        Box.leaveAndReturn(remote);
        Menu bar = shadowOf(remote).getOptionsMenu();
        shows(R.id.layout_offline, false);
        Box.tv();
        shows(R.id.layout_tv, true);
        // Power from the menu bar puts the box in standby, which hides the controls; the standby
        // layout's own power button turns it back on.
        Box.send(() -> bar.performIdentifierAction(R.id.action_power, 0));
        shows(R.id.layout_standby, false);
        Box.send(() -> click(R.id.button_power));
        shows(R.id.layout_tv, true);
        Box.send(() -> bar.performIdentifierAction(R.id.action_menu, 0));
        shows(R.id.layout_menu, true);
        // Two steps down and OK open the PIN layout; the digits 1, 2, 3 and 4 bring back the menu.
        press(R.id.button_down, R.id.button_down);
        Box.send(() -> click(R.id.button_ok));
        shows(R.id.layout_pin, true);
        press(R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3);
        Box.send(() -> click(R.id.pin_button_4));
        shows(R.id.layout_menu, true);
        // the box menu's last two entries are the web channels, each in the player layout
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            Box.tv();
            Box.send(() -> bar.performIdentifierAction(R.id.action_menu, 0));
            // The first run moves up twice and the second once, so the two runs open different
            // entries; each run tunes TV and reopens the menu before moving.
            press(i == 0 ? new int[]{R.id.button_up, R.id.button_up} : new int[]{R.id.button_up});
            Box.send(() -> click(R.id.button_ok));
            shows(R.id.layout_player, true);
            titles[i] = text(R.id.player_event_title);
            // The player's description icon is hidden for these entries, unlike paused live TV
            // further down.
            assertEquals(View.GONE, remote.findViewById(R.id.player_event_description_container).findViewById(R.id.icon).getVisibility());
        }
        assertTrue(!titles[0].isEmpty() && !titles[1].isEmpty());
        // Different titles show that the two entries were opened and not the same one twice.
        assertNotEquals(titles[0], titles[1]);
        Box.send(() -> click(R.id.player_button_stop));
        shows(R.id.layout_tv, true);
    }

    @Test
    public void commandsGoOutAndTheNewStateIsShown() throws Exception {
        remote = Box.remote();
        Box.tv();
        Box.send(() -> shadowOf(remote).getOptionsMenu().performIdentifierAction(R.id.action_menu, 0));
        press(R.id.button_right, R.id.button_left, R.id.button_right);
        // Right, left, right and OK open an entry whose state has the context "vod"; playback
        // starts, so the pause button shows and not the play button.
        assertEquals("vod", Box.send(() -> click(R.id.button_ok)).getContext());
        playButtonShown(false);
        // Speeds as the box reports them: pause 0, play 1, rewind -2, fast forward 2; any speed
        // other than 1 shows the play button.
        assertEquals(0, Box.send(() -> click(R.id.player_button_pause)).getSpeed(), 0);
        playButtonShown(true);
        assertEquals(1, Box.send(() -> click(R.id.player_button_play)).getSpeed(), 0);
        assertEquals(-2, Box.send(() -> click(R.id.player_button_rew)).getSpeed(), 0);
        assertEquals(2, Box.send(() -> click(R.id.player_button_ffw)).getSpeed(), 0);
        playButtonShown(true);
        SeekBar seek = remote.findViewById(R.id.player_seekbar);
        // The seek bar counts tenths of a percent: dragging to 625 moves the position to 62.5
        // percent, and the bar stays within 5 of 625 afterwards.
        assertEquals(62.5, Box.send(() -> drag(seek, 625)).getPositionPercent(), 0.5);
        assertEquals(625, seek.getProgress(), 5);
        // volume: the slider sets a level, the icon mutes and unmutes it
        SeekBar volume = remote.findViewById(R.id.volume_bar);
        // Chooses a level unlike the current one (150 when it is 200, else 200), so the drag
        // always changes the volume and the check cannot pass on the old value.
        int level = Box.state().getVolume() == 200 ? 150 : 200;
        StarboxState set = Box.send(() -> drag(volume, level));
        assertTrue(set.getVolume() == level && !set.isMuted());
        assertEquals(level, volume.getProgress());
        // Muting drops the slider to 0; unmuting restores both the box's level and the slider's.
        assertTrue(Box.send(() -> click(R.id.volume_icon_mute)).isMuted());
        assertEquals(0, volume.getProgress());
        StarboxState unmuted = Box.send(() -> click(R.id.volume_icon_mute));
        assertTrue(unmuted.getVolume() == level && !unmuted.isMuted());
        assertEquals(level, volume.getProgress());
        assertEquals("tv", Box.send(() -> click(R.id.player_button_stop)).getContext());
        // back out of the PIN dialog and the menu
        Box.send(() -> shadowOf(remote).getOptionsMenu().performIdentifierAction(R.id.action_menu, 0));
        press(R.id.button_down, R.id.button_down);
        // The PIN entry shows as content "pin"; its back button returns to the menu context, and
        // the menu's back button to TV.
        assertEquals("pin", Box.send(() -> click(R.id.button_ok)).getContent());
        assertEquals("menu", Box.send(() -> click(R.id.pin_button_back)).getContext());
        assertEquals("tv", Box.send(() -> click(R.id.button_back)).getContext());
        shows(R.id.layout_tv, true);
    }

    @Test
    public void galleryPreviewsAndTunesTheChannels() throws Exception {
        // Channel 101 is used for a channel with catch-up and 111 for one without, as the actions
        // checks below require.
        remote = Box.remote();
        Box.tv();
        EPGProvider epg = Box.app().epgProvider;
        Gallery gallery = remote.findViewById(R.id.channel_gallery);
        int catchUp = epg.getVisibleChannels().indexOf(epg.getChannel("101"));
        int plain = epg.getVisibleChannels().indexOf(epg.getChannel("111"));
        // A long click on a gallery position tunes that channel and leaves it selected.
        assertEquals("101", Box.send(() -> gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, catchUp, catchUp)).getContent());
        assertEquals(catchUp, gallery.getSelectedItemPosition());
        Event onAir = epg.getChannel("101").getCurrentEvent();
        assertEquals(onAir.title, text(R.id.tv_event_title));
        // The event's progress is a fraction scaled by 1000 to the bar, so 0.25 would show as 250,
        // within 10.
        assertEquals(onAir.getProgress() * 1000, ((ProgressBar) remote.findViewById(R.id.progress_bar)).getProgress(), 10);
        // A tuned catch-up channel shows pause and catch-up, and no preview actions.
        actions(true, false);
        // previewing another channel offers switch and back
        gallery.setSelection(plain);
        Box.until(() -> true);
        assertEquals(epg.getChannel("111").getCurrentEvent().title, text(R.id.tv_event_title));
        // Selecting another channel only previews it: its event shows, pause and catch-up hide,
        // switch and back appear.
        actions(false, true);
        // Back returns the gallery to the tuned channel and its event.
        click(R.id.action_back);
        Box.until(() -> true);
        assertEquals(catchUp, gallery.getSelectedItemPosition());
        assertEquals(onAir.title, text(R.id.tv_event_title));
        actions(true, false);
        // the title opens the previewed programme
        click(R.id.tv_event_title);
        // The title opens the details screen for the previewed event's id.
        assertEquals(onAir.id, details());
        gallery.setSelection(plain);
        Box.until(() -> true);
        assertEquals("111", Box.send(() -> click(R.id.action_switch_channel)).getContent());
        // Switching tunes channel 111, which has no catch-up and is no longer a preview, so all
        // four actions hide.
        actions(false, false);
        // pause and catch-up on a catch-up channel, and back to live from the player
        Box.send(() -> gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, catchUp, catchUp));
        StarboxState paused = Box.send(() -> click(R.id.action_pause));
        // Pausing a catch-up channel gives the context "livetvpause" with the current event's id
        // as content.
        assertEquals(Arrays.asList("livetvpause", onAir.id), Arrays.asList(paused.getContext(), paused.getContent()));
        shows(R.id.layout_player, true);
        click(R.id.player_event_title);
        assertEquals(onAir.id, details());
        // A long click on the player's channel icon goes back to live TV.
        assertEquals("tv", Box.send(() -> remote.findViewById(R.id.player_channel_icon).performLongClick()).getContext());
        shows(R.id.layout_tv, true);
        StarboxState catchup = Box.send(() -> click(R.id.action_catchup));
        // Catch-up gives the context "catchup" with the same event id.
        assertEquals(Arrays.asList("catchup", onAir.id), Arrays.asList(catchup.getContext(), catchup.getContent()));
        Box.send(() -> click(R.id.player_button_stop));
    }

    @Test
    public void playbackViewFollowsTheItemAndItsProgress() throws Exception {
        remote = Box.remote();
        Box.tv();
        EPGProvider epg = Box.app().epgProvider;
        Gallery gallery = remote.findViewById(R.id.channel_gallery);
        int catchUp = epg.getVisibleChannels().indexOf(epg.getChannel("102"));
        Box.send(() -> gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, catchUp, catchUp));
        // live TV paused: the EPG event and its channel
        Event onAir = epg.getChannel("102").getCurrentEvent();
        assertEquals("livetvpause", Box.send(() -> click(R.id.action_pause)).getContext());
        assertEquals(onAir.title, text(R.id.player_event_title));
        // Paused live TV describes the event by its duration, shows the description icon and
        // paints the channel icon's background with the secondaryBackground color.
        assertEquals(onAir.durationString(), description());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.player_event_description_container).findViewById(R.id.icon).getVisibility());
        assertEquals(remote.getResources().getColor(R.color.secondaryBackground),
                ((android.graphics.drawable.ColorDrawable) remote.findViewById(R.id.player_channel_icon).getBackground()).getColor());
        Box.send(() -> click(R.id.player_button_stop));
        // a film: its title from the movie info, its progress from the position and the speed
        Box.send(() -> shadowOf(remote).getOptionsMenu().performIdentifierAction(R.id.action_menu, 0));
        press(R.id.button_down);
        // One step down and OK start the item "vod-1001"; the title is waited for rather than read
        // at once.
        assertEquals("vod-1001", Box.send(() -> click(R.id.button_ok)).getContent());
        assertTrue(Box.until(() -> "The Glass Orchard".equals(text(R.id.player_event_title))));
        assertEquals("EE 2016   105 min", description());
        SeekBar seek = remote.findViewById(R.id.player_seekbar);
        Box.send(() -> drag(seek, 400));
        StarboxState fast = null;
        for (int i = 0; i < 5; i++) {
            fast = Box.send(() -> click(R.id.player_button_ffw));
        }
        // Five fast-forward presses after the drag end at speed 32.
        assertEquals(32, fast.getSpeed(), 0);
        // The reported position in tenths of a percent must match the bar within 1, then the bar
        // must pass it by more than 3 while no new state is sent, so it advances on its own from
        // the position and the speed.
        int reported = (int) (fast.getPositionPercent() * 10);
        assertEquals(reported, seek.getProgress(), 1);
        assertTrue(Box.until(() -> seek.getProgress() > reported + 3));
        Box.send(() -> click(R.id.player_button_stop));
        // a recording, sent from the recordings screen
        remote.findViewById(R.id.recordings_tab).performClick();
        Recordings recordings = (Recordings) App.next();
        ListView list = recordings.findViewById(R.id.recordings_list);
        Recording recording = (Recording) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        // The play button may ask for a choice in a dialog; when one shows, its first item is
        // taken.
        Box.send(() -> {
            row.findViewById(R.id.play_recording).performClick();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            }
        });
        recordings.findViewById(R.id.remote_tab).performClick();
        // Returning through the remote tab gives a new Remote, so the field is reassigned before
        // shows and text read it.
        remote = (Remote) App.next();
        Box.until(() -> true);
        shows(R.id.layout_player, true);
        assertEquals(recording.title, text(R.id.player_event_title));
        assertEquals(recording.infoString(epg), description());
        Box.send(() -> click(R.id.player_button_stop));
    }

    /**
     * Unlike RemoteStatesTest.shows, checks the menu and power items separately, so controls false
     * needs both hidden.
     */
    void shows(int layout, boolean controls) {
        for (int id : LAYOUTS) {
            assertEquals(remote.getResources().getResourceEntryName(id), id == layout, remote.findViewById(id).getVisibility() == View.VISIBLE);
        }
        assertEquals(controls, remote.findViewById(R.id.remote_volume).getVisibility() == View.VISIBLE);
        Menu bar = shadowOf(remote).getOptionsMenu();
        assertEquals(controls, bar.findItem(R.id.action_menu).isVisible());
        assertEquals(controls, bar.findItem(R.id.action_power).isVisible());
    }

    /**
     * Pause and catch-up show only when tunedCatchUp holds; switch and back only when preview
     * holds.
     */
    void actions(boolean tunedCatchUp, boolean preview) {
        for (int id : new int[]{R.id.action_pause, R.id.action_catchup}) {
            assertEquals(tunedCatchUp, remote.findViewById(id).getVisibility() == View.VISIBLE);
        }
        for (int id : new int[]{R.id.action_switch_channel, R.id.action_back}) {
            assertEquals(preview, remote.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Exactly one of play and pause must be visible.
     */
    void playButtonShown(boolean play) {
        assertEquals(play, remote.findViewById(R.id.player_button_play).getVisibility() == View.VISIBLE);
        assertEquals(!play, remote.findViewById(R.id.player_button_pause).getVisibility() == View.VISIBLE);
    }

    void click(int id) {
        remote.findViewById(id).performClick();
    }

    /** Buttons the box takes without a new state (menu cursor, PIN digits), at a user's pace. */
    void press(int... ids) throws InterruptedException {
        // Vibration is the only sign such a press took effect, so each press waits for the last
        // vibration to end, then requires a new one; the 150 ms pause spaces the presses.
        for (int id : ids) {
            assertTrue(Box.until(() -> !Box.vibrating()));
            click(id);
            assertTrue(Box.vibrating());
            Thread.sleep(150);
        }
    }

    /**
     * Calls start, setProgress and stop in that order, as a touch would, so the listener sees the
     * change inside a tracking gesture; setProgress alone would skip the touch callbacks.
     */
    static void drag(SeekBar bar, int to) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onStopTrackingTouch(bar);
    }

    String text(int id) {
        return ((TextView) remote.findViewById(id)).getText().toString();
    }

    String description() {
        // The description text inside the player's description container.
        return ((TextView) remote.findViewById(R.id.player_event_description_container).findViewById(R.id.description)).getText().toString();
    }

    /** The programme of the details screen the last click opened. */
    String details() {
        // Takes the next started intent off Robolectric's queue, so each call consumes one, and
        // requires it to target EventDetails.
        Intent intent = shadowOf(Box.app()).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("event");
    }
}
