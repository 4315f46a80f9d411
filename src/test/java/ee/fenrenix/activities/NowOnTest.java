/*
 * Robolectric tests of the now-on screen, CurrentEvents, which lists one row per channel with its
 * previous, current and next programme. The first test signs in through App.signedInStarbox and
 * pins the clock with DateUtil.setMockNow. It rebuilds the expected programmes from the app's own
 * event table, so the row and the expectation use the same instant. The second test signs in by
 * hand and idles only the main looper, so the screen waits for the guide, offers the Wi-Fi prompt,
 * and then loads once Host.runUntil lets the app's work run. The @After method puts the real clock
 * back after each test.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Event;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.utils.DateUtil;
import ee.fenrenix.utils.ImageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What's on now, the first screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class NowOnTest {

    /**
     * Resets the mocked clock after every test, so a time pinned here does not stay in effect for
     * the next test.
     */
    @After
    public void realClock() {
        DateUtil.setMockNow(null);
    }

    @Test
    public void rowsShowPreviousCurrentAndNextWithMarksAndFollowTheClock() throws Exception {
        CurrentEvents screen = (CurrentEvents) App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        // The indicator is already gone, so signedInStarbox returns only after the guide has
        // loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_indicator).getVisibility());
        assertEquals(12, screen.currentEventsAdapter.getCount()); // plan ALL: every channel, by number
        assertEquals("Aurora 1", screen.currentEventsAdapter.getItem(0).name);

        // The instant is read once and pinned, so getView and the expected programmes below are
        // judged at the same time even if a programme boundary passes while the test runs.
        long now = System.currentTimeMillis();
        DateUtil.setMockNow(now);
        View row = screen.currentEventsAdapter.getView(0, null, screen.eventList);
        List<Event> guide = new ArrayList<>(); // channel 1 from the downloaded guide
        // Channel 101's programmes in start order, read with the same SQLite helper the app uses;
        // row 0 is taken to be this channel.
        try (Cursor c = app.dbOpenHelper.getReadableDatabase().rawQuery("SELECT title, startTime, endTime FROM event WHERE channel_id=? ORDER BY startTime", new String[]{"101"})) {
            while (c.moveToNext()) guide.add(new Event("", c.getString(0), new Date(c.getLong(1)), new Date(c.getLong(2))));
        }
        // Skips every programme that has ended by now, so index i is the one on air. For example,
        // with ends at 10:00, 11:00 and 12:00 and now at 10:30, i becomes 1. The guide needs one
        // finished programme before it and one after it, or i - 1 or i + 1 falls outside the list.
        int i = 0;
        while (guide.get(i).endTime.getTime() <= now) i++;
        Event previous = guide.get(i - 1), current = guide.get(i), next = guide.get(i + 1);
        assertEquals(previous.title, title(row, R.id.current_event_previous));
        assertEquals(current.title, title(row, R.id.current_event_current));
        assertEquals(next.title, title(row, R.id.current_event_next));
        // The time labels must match Event.startTimeString, so the row and the domain class share
        // one format.
        assertEquals(current.startTimeString(), ((TextView) row.findViewById(R.id.current_event_current_time)).getText().toString());
        assertEquals(next.startTimeString(), ((TextView) row.findViewById(R.id.current_event_next_time)).getText().toString());
        // channel 1 has catch-up on the box and multiscreen: marks on what has started, none on what is to come
        assertEquals(View.VISIBLE, mark(row, R.id.current_event_previous, R.id.bubble_stb_catch_up));
        assertEquals(View.VISIBLE, mark(row, R.id.current_event_current, R.id.bubble_multiscreen));
        assertEquals(View.GONE, mark(row, R.id.current_event_next, R.id.bubble_multiscreen));
        assertEquals(View.GONE, mark(row, R.id.current_event_next, R.id.bubble_stb_catch_up));
        // No reminder has been set in this test, so the reminder bubble stays hidden even on the
        // current programme.
        assertEquals(View.GONE, mark(row, R.id.current_event_current, R.id.bubble_reminder));

        // before the guide's first programme nothing is on, and that programme is the next
        DateUtil.setMockNow(guide.get(0).startTime.getTime() - 60000);
        View early = screen.currentEventsAdapter.getView(0, null, screen.eventList);
        assertEquals(guide.get(0).startTimeString(), ((TextView) early.findViewById(R.id.current_event_next_time)).getText().toString());
        // Puts back the same pinned instant, so the rest of the test agrees with previous, current
        // and next.
        DateUtil.setMockNow(now);

        // a logo: placeholder while it loads from the logo host, then the picture
        ImageView logo = screen.currentEventsAdapter.getView(11, null, screen.eventList).findViewById(R.id.current_event_channel_logo);
        // Row 11 is the last of the 12 rows, and its logo starts as the channel_without_logo
        // resource.
        assertEquals(R.drawable.channel_without_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("https://amw.tvprovider.example/images/logo/112.png",
                ImageHelper.replaceHostIfReplacementSet(logo, screen.currentEventsAdapter.getItem(11).getImageUrl()));
        // Waits until the drawable is no longer created from the placeholder resource, which shows
        // the downloaded picture has replaced it.
        assertTrue(Host.runUntil(app, () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // time for the image loader's batching
            return shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.channel_without_logo;
        }));

        // a minute after the current programme ends, the row has moved on by itself
        DateUtil.setMockNow(current.endTime.getTime() + 1000);
        // A minute of main-looper time passes with no call to getView. The list's own first child
        // must have been redrawn to show the new programme.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(next.title, title(screen.eventList.getChildAt(0), R.id.current_event_current));
        assertNull(screen.getFragmentManager().findFragmentByTag("dialog")); // the guide came in time
    }

    @Test
    public void wifiPromptWhenTheGuideDoesNotComeThenIndicatorGoesWhenItDoes() throws Exception {
        // Only the card, chip and secret fields are filled, using App's constants, before the
        // button is pressed.
        StarboxAuthentication signIn = App.starboxSignIn();
        ((EditText) signIn.findViewById(R.id.conax_card_id)).setText(App.CARD);
        ((EditText) signIn.findViewById(R.id.stb_chip_id)).setText(App.CHIP);
        ((EditText) signIn.findViewById(R.id.pairing_secret)).setText(App.SECRET);
        signIn.findViewById(R.id.authenticate_button).performClick();
        Application app = App.app();
        // the guide's tasks stay queued: only the main thread runs
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds for the sign-in to start the next screen.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The intent the app started is built into a running activity here, since nothing starts
        // it on its own.
        CurrentEvents screen = Robolectric.buildActivity(CurrentEvents.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View progress = screen.findViewById(R.id.progress_indicator);
        // The guide has not loaded, so the progress indicator is still showing.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Wi-Fi is reported as disconnected, which is the case in which the screen offers to turn
        // it on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        // 35 seconds of main-looper time pass with no guide, long enough for the prompt to be
        // shown.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        DialogFragment prompt = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(prompt instanceof EnableWifiPrompt);
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Now the app's queued guide work may run; 12 rows is the full list of plan ALL.
        assertTrue(Host.runUntil(app, () -> screen.currentEventsAdapter.getCount() == 12));
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * Each row has three parts, previous, current and next, and each holds a current_event_title.
     * The part is found first so the right title is read.
     */
    static String title(View row, int part) {
        return ((TextView) row.findViewById(part).findViewById(R.id.current_event_title)).getText().toString();
    }

    /**
     * Returns the visibility of one bubble inside one part of a row, such as VISIBLE or GONE.
     */
    static int mark(View row, int part, int mark) {
        return row.findViewById(part).findViewById(mark).getVisibility();
    }
}
