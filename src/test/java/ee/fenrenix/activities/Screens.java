package ee.fenrenix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.Start;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the sign-in tests: waits for the app's own threads (sign-in, activation) while
 * the main looper runs, leaving the started services queued as a user who does not wait for them,
 * and opens the screen the app started.
 */
final class Screens {
    static final String ZUUM_REFERENCE = "ZR100200";
    static final String ZUUM_CARD = "02298765432";
    static final String ZUUM_SECRET = "27182818284";

    private Screens() {
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The screen the app started, opened as Android would. */
    static Activity shown() throws Exception {
        waitFor(() -> shadowOf(App.app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(App.app()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The scan button: the camera permission is asked and granted, and the scanner reads code. */
    static void scanQrCode(AuthenticationBase screen, String code) {
        screen.findViewById(R.id.scan_qr).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(App.app()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(App.app()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(App.app()).getNextStartedActivity();
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** A new user from the launcher: Estonian, Zuum TV, activated with the stand-in's account. */
    static CurrentEvents signedInZuum() throws Exception {
        ((LanguageSelection) Start.launch(App.app())).useEstonian(null);
        ((ApplicationModeSelection) App.next()).useZuumTvMode(null);
        Activity screen = App.next();
        type(screen, R.id.reference_number, ZUUM_REFERENCE);
        type(screen, R.id.zuum_card_id, ZUUM_CARD);
        screen.findViewById(R.id.authenticate_button).performClick();
        return (CurrentEvents) shown();
    }
}
