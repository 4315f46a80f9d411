/*
 * Shared base for authentication screens that can fill their fields from a scanned QR code. The
 * scanner click listener checks the camera permission and requests it when it is missing. The
 * permission result starts the scan if CAMERA was granted and shows a toast otherwise. The scan
 * result arrives in onActivityResult, which restores the preferred locale and passes non-null
 * contents to setFieldsFromQRCode, which subclasses override. Back at the task root, and any
 * options item while unauthenticated, clear the stored mode and return to
 * ApplicationModeSelection.
 */
package ee.fenrenix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ee.fenrenix.R;

public abstract class AuthenticationBase extends ActivityWithBack {
    /**
     * Request code that ties the permission result to this request; onRequestPermissionsResult
     * ignores other codes.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 9001;

    final View.OnClickListener startScannerOnclickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (ContextCompat.checkSelfPermission(AuthenticationBase.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(AuthenticationBase.this, Manifest.permission.CAMERA)) {
                    requestCameraPermission();
                } else {
                    requestCameraPermission();
                }
            } else {
                startQRScanner();
            }
        }
    };

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(AuthenticationBase.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
    }

    private void startQRScanner() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The scan frame is a square 80% of the shorter screen side, so a 1080x1920 display gives
        // 864 pixels.
        int frameSize = (int) (0.8 * Math.min(size.x, size.y));
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt("");
        integrator.setResultDisplayDuration(0);
        integrator.setCameraId(0);
        integrator.setScanningRectangle(frameSize, frameSize);
        integrator.initiateScan();
    }

    public void switchApplicationMode(View view) {
        createSwitchModePrompt().show(getFragmentManager(), "applicationModeSwitchPrompt");
    }

    ApplicationModeSwitchPrompt.SwitchModePrompt createSwitchModePrompt() {
        return new ApplicationModeSwitchPrompt.SwitchModePrompt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Checks the arrays in pairs, and the first CAMERA grant starts the scanner and
            // returns. The toast therefore shows only when no grant was found, including when the
            // arrays are empty after a cancelled request.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startQRScanner();
                    return;
                }
            }

            toast.show(this, R.string.provide_camera_permission_message);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Restore the preferred locale after returning from the scanner.
        util.setPreferredLocale(getMainApplication());

        // parseActivityResult returns null for request codes that are not the scanner's, and
        // getContents is null for a cancelled scan; both leave the fields unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            setFieldsFromQRCode(result.getContents());
        }
    }

    protected void setFieldsFromQRCode(String qrCode) {
        // The default throws, so a subclass that attaches startScannerOnclickListener must
        // override this.
        throw new RuntimeException("Should be implemented in child class for use");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Once authenticated, menu items behave as in ActivityWithBack; before that, any item
        // returns to mode selection.
        if (getPreferences().isAuthenticated()) {
            return super.onOptionsItemSelected(menuItem);
        }
        showApplicationSelection();
        return true;
    }

    private void showApplicationSelection() {
        // Clearing the mode first keeps ApplicationModeSelection's isApplicationModeSelected check
        // from redirecting straight onward.
        getPreferences().clearApplicationMode();
        final Intent intent = new Intent(this, ApplicationModeSelection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            showApplicationSelection();
        } else {
            super.onBackPressed();
        }
    }
}
