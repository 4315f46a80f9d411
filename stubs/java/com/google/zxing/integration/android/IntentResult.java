// Stand-in for the embedded barcode scanner's IntentResult, not served here: holds the scanned text.
package com.google.zxing.integration.android;

public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
