/*
 * Writes the lines a subclass returns from getLines to the private app file named in the
 * constructor. Write failures are logged and swallowed, so callers get no signal.
 */
package ee.fenrenix.tasks;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;

abstract public class SaveToCacheTask extends Task {

    private String filename;

    public SaveToCacheTask(String filename) {
        this.filename = filename;
    }

    @Override
    public void execute() {
        // getLines runs outside the try, so an exception from it is not caught here.
        Collection<String> lines = getLines();
        try {
            // MODE_PRIVATE overwrites the file, so it holds exactly the latest lines.
            io.writeLines(application.openFileOutput(filename, Context.MODE_PRIVATE), lines);
            Log.w("Elisa Elamus", "Saved " + lines.size() + " lines");
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to save " + filename, e);
        }
    }

    protected abstract Collection<String> getLines();

}
