package ee.fenrenix.multiscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.CurrentEvents;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.utils.AsyncTaskHelper;
import ee.fenrenix.utils.DateUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test helper for watching in the app: screens kept with their controllers, the player's host part, the stand-in's streams. */
final class Watch {
    private Watch() {
    }

    static MainApplication app() {
        return (MainApplication) App.app();
    }

    /** The set-top-box user signed in, with what the app loads after it (guide, channels, recordings). */
    static CurrentEvents signedIn() throws Exception {
        CurrentEvents guide = (CurrentEvents) App.signedInStarbox();
        Host.runStartedServices(app());
        return guide;
    }

    /** Like App.next(), but keeps the controller, so a test can leave the screen as Back does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open() throws Exception {
        assertTrue("no screen was opened", Host.runUntil(app(), () -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Leaves the screen: Back, then what Android does to a finished screen. */
    static void leave(ActivityController<?> screen) {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
    }

    /** Waits until the screen's player is given a stream address, and returns it. */
    static String address(Activity screen) {
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.video));
        assertTrue("the player got no stream", Host.runUntil(app(), () -> video.getVideoURIString() != null));
        return video.getVideoURIString();
    }

    /** The host's media player has the stream ready (and seekable, as recorded streams are); ShadowVideoView leaves both out. */
    static VideoView prepared(Activity screen) {
        VideoView video = screen.findViewById(R.id.video);
        ReflectionHelpers.setField(video, "mCanSeekForward", true);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    /** Lets time pass on the main looper's clock, which the player's position updater follows. */
    static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Moves the app's clock (DateUtil) on by the given time and lets the position updater tick once. */
    static void later(Duration duration) {
        DateUtil.setMockNow(DateUtil.now() + duration.toMillis());
        pass(Duration.ofSeconds(1));
    }

    /** Waits until the stand-in's playlist at a stream's final address holds the text ("404" once the session is gone). */
    static void serverSays(String address, String text) {
        String[] last = {""};
        if (!Host.runUntil(app(), () -> (last[0] = playlist(address)).contains(text))) {
            throw new AssertionError("expected \"" + text + "\" at " + address + ", got: " + last[0]);
        }
    }

    static String playlist(String address) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            if (c.getResponseCode() != 200) {
                return String.valueOf(c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** After a test: the app's clock back, and a session the test left open deleted (the stand-in limits them per account). */
    static void stopAll() {
        DateUtil.setMockNow(null);
        app().getStreamSessionManager().invalidateCurrentStreamSession();
        AtomicBoolean done = new AtomicBoolean();
        // session requests share AsyncTask's serial executor, so this runs after the delete
        new AsyncTaskHelper().runNewAsyncTask(() -> done.set(true));
        Host.runUntil(app(), done::get);
    }
}
