/*
 * For every application configuration and every Plan, makes sure a private plan file exists. When
 * one is missing, the file of the same name is read from the classpath and cut down to channel
 * ids. The ids are then written to app-private storage. An IOException while creating one file is
 * logged and the loop moves on to the next file.
 */
package ee.fenrenix.tasks.plans;

import android.content.Context;
import android.util.Log;

import ee.fenrenix.ApplicationConfiguration;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PreparePlans extends Task {

    @Override
    public void execute() {
        for (ApplicationConfiguration configuration : ApplicationConfiguration.getApplicationConfigurationList()) {
            preparePlans(configuration);
        }
    }

    /* package */ void preparePlans(ApplicationConfiguration configuration) {
        for (Plan plan : Plan.values()) {
            // The configuration's plan file name pattern is formatted with the plan, giving one
            // file per plan for each configuration.
            createPlanFileIfMissing(String.format(configuration.getPlanFileName(), plan));
        }
    }

    /* package */ void createPlanFileIfMissing(String fileName) {
        if (this.fileExists(fileName)) {
            return;
        }
        // Existing files are left untouched, so ids already downloaded by UpdatePlans are not
        // replaced by the bundled copy.
        this.create(fileName);
    }

    /* package */ void create(String fileName) {
        try {
            Log.i("TvApp", "Creating " + fileName);
            List<String> content = this.readFileContent(fileName);
            Collection<String> lines = this.processLines(content);
            this.writeToFile(fileName, lines);
        } catch (IOException e) {
            Log.w("TvApp", "failed to create " + fileName);
        }
    }

    /* package */ void writeToFile(String fileName, Collection<String> lines) throws IOException {
        // MODE_PRIVATE replaces any existing file.
        io.writeLines(application.openFileOutput(fileName, Context.MODE_PRIVATE), lines);
    }

    /* package */ List<String> readFileContent(String fileName) throws IOException {
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package.
        return io.readLines(getClass().getResourceAsStream(fileName));
    }

    /* package */ Collection<String> processLines(Collection<String> content) {
        // This applies the same rule as PlanChannelIdParser.parse, so bundled and downloaded files
        // end up in the same format.
        List<String> lines = new ArrayList<>(content.size());
        for (String line : content) {
            if (line.trim().isEmpty()){
                continue;
            }
            String[] split = line.split("\\s", 2); //split only on first occurrence
            lines.add(split[0]);//filter out channel names
        }
        return lines;
    }

    /* package */ boolean fileExists(String fileName) {
        // Any IOException, not only file-not-found, counts as missing, and the file is then
        // rebuilt.
        try {
            application.openFileInput(fileName).close();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }
}
