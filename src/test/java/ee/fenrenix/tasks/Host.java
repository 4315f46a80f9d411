package ee.fenrenix.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it records started services but runs none. This
 * runs them as Android would, TaskRunnerService's queue on the calling thread.
 */
public final class Host {
    private Host() {
    }

    /** Runs every service started so far, and those they start, then the main looper's work. */
    public static void runStartedServices(Application app) {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            if (TaskRunnerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(TaskRunnerService.class, intent).create().get().onHandleIntent(intent);
            } else {
                Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs started services and the main looper until the condition holds, for at most 30 s. */
    public static boolean runUntil(Application app, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runStartedServices(app);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
