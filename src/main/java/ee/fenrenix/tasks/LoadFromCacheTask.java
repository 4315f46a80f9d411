/*
 * Reads the lines of the file named by the subclass, first from storage and then from the bundled
 * assets if storage returned none. The resulting set is passed to the subclass's runInUIThread on
 * the UI thread.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import java.util.Collection;
import java.util.Set;

public abstract class LoadFromCacheTask extends Task {

    @Override
    public void execute() {
        String file = getFileName();
        Set<String> lines = io.readFromStorage(application, file);
        // An empty result from storage, whether the file is missing or empty, triggers the asset
        // fallback.
        if (lines.isEmpty()) {
            lines = io.readFromAssets(application, file);
        }
        linesLoaded(lines);
        Log.i("Acme TV", "Loaded " + lines.size() + " lines");
    }

    private void linesLoaded(final Collection<String> lines) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                runInUIThread(lines);
            }
        });
    }

    /**
     * Receives the loaded set on the UI thread; it may be empty if both sources are empty.
     */
    protected abstract void runInUIThread(Collection<String> lines);

    protected abstract String getFileName();
}
