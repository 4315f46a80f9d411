// Stand-in for the embedded barcode scanner's IntentIntegrator, not served here: asks for a scan
// with a plain SCAN intent and reads the "SCAN_RESULT" extra back.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private final Intent intent = new Intent("com.google.zxing.client.android.SCAN");

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public IntentIntegrator setDesiredBarcodeFormats(Collection<String> formats) {
        intent.putExtra("SCAN_FORMATS", String.join(",", formats));
        return this;
    }

    public IntentIntegrator setPrompt(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public IntentIntegrator setResultDisplayDuration(long millis) {
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", millis);
        return this;
    }

    public IntentIntegrator setCameraId(int cameraId) {
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        return this;
    }

    public IntentIntegrator setScanningRectangle(int width, int height) {
        intent.putExtra("SCAN_WIDTH", width);
        intent.putExtra("SCAN_HEIGHT", height);
        return this;
    }

    public void initiateScan() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for other request codes; a result with null contents when the scan did not succeed. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new IntentResult(null);
    }
}
