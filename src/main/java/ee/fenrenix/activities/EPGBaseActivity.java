package ee.fenrenix.activities;

import android.view.View;

/**
 * Base activity for displaying EPG information.
 */
abstract class EPGBaseActivity extends ActivityWithDrawer {
    /**
     * Default no-ops. Each subclass overrides the one for the view it is not showing.
     */
    public void showCurrentEvents(View view) {
        // already showing
    }

    public void showGrid(View view) {
        // already showing
    }
}
