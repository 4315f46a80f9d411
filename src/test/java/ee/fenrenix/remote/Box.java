package ee.fenrenix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import ee.fenrenix.App;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.activities.Remote;
import ee.fenrenix.domain.StarboxState;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.StarboxTask;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the set-top box (the stand-in behind the app's WebSocket): the host's clock,
 * which Robolectric holds still while the app's "timer" thread waits on it, and the user's steps.
 */
final class Box {
    private Box() {
    }

    static MainApplication app() {
        return (MainApplication) App.app();
    }

    static StarboxState state() {
        return app().getStarboxState();
    }

    /** Host.runUntil with the clock running, so the app's timer threads tick as on a device. */
    static boolean until(BooleanSupplier condition) {
        return Host.runUntil(App.app(), () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Records every state the app hands its listeners from now on. */
    static List<StarboxState> recordStates() {
        List<StarboxState> states = new ArrayList<>();
        app().addStarboxStateListener(states::add);
        return states;
    }

    /** Waits for the box and, if an earlier test left it in standby, switches it on. */
    static void on() {
        assertTrue("no state from the box", until(() -> !state().isOffline()));
        if ("standby".equals(state().getPower())) {
            StarboxTask.executeStarboxCommand(app(), "POWER", null);
            assertTrue(until(() -> state().isOn()));
        }
    }

    /** Brings the box on and to live TV, whatever an earlier test left it at. */
    static void tv() {
        on();
        for (int i = 0; i < 3 && !"tv".equals(state().getContext()); i++) {
            String context = state().getContext();
            String leave = "menu".equals(context) ? "MENU" : "dialog".equals(context) ? "BACK" : "STOP";
            StarboxTask.executeStarboxCommand(app(), leave, null);
            assertTrue(until(() -> !context.equals(state().getContext())));
        }
        assertEquals("tv", state().getContext());
    }

    /** Signed in, from the first screen through the footer's remote tab. */
    static Remote remote() throws Exception {
        App.signedInStarbox().findViewById(R.id.remote_tab).performClick();
        return (Remote) App.next();
    }

    static boolean vibrating() {
        return shadowOf((Vibrator) App.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** A user's step that sends one command: it vibrates, and the box answers with a new state. */
    static StarboxState send(Runnable step) {
        assertTrue(until(() -> !vibrating()));
        List<StarboxState> states = new ArrayList<>();
        MainApplication.StarboxStateListener listener = states::add;
        app().addStarboxStateListener(listener);
        step.run();
        assertTrue("no vibration", vibrating());
        assertTrue("no new state", until(() -> !states.isEmpty()));
        app().removeStarboxStateListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        return states.get(0);
    }

    /** The user leaves the app: Android pauses every shown screen, and the socket closes. */
    static void leaveApp() {
        for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        assertTrue(until(() -> state().isOffline()));
    }

    /**
     * The user leaves the app and comes back to the screen: the socket the shown screens opened
     * is closed, and the screen is shown again with the box offline. The app opens the socket
     * again on the activity monitor's next tick, once the clock moves on (until; a redraw moves it
     * by a frame), and the box's state reaches the screens only when the main looper runs (until).
     */
    static void leaveAndReturn(Activity screen) {
        // the socket is open first, so no connect is still under way when the app is left
        assertTrue("no state from the box", until(() -> !state().isOffline()));
        leaveApp();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
