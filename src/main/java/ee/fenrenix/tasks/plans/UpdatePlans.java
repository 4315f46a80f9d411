/*
 * For every configuration and plan, downloads the plan file of the same name from the plans
 * server. The content is cut down to channel ids with PlanChannelIdParser and overwrites the
 * private file that LoadPlanChannels reads. A failure for one plan is logged, and the remaining
 * plans are still updated.
 */
package ee.fenrenix.tasks.plans;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import ee.fenrenix.ApplicationConfiguration;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.Consumer;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.utils.Logger;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class UpdatePlans extends Task {

    @Override
    public void execute() {
        for (ApplicationConfiguration configuration : ApplicationConfiguration.getApplicationConfigurationList()) {
            updatePlans(configuration);
        }
    }

    /* package */ void updatePlans(ApplicationConfiguration configuration) {
        for (final Plan plan : Plan.values()) {
            try {
                final String fileName = String.format(configuration.getPlanFileName(), plan);

                Logger.d("UpdatePlans", String.format("GET filename: %s", fileName));
                this.update(fileName);
            } catch (IOException e) {
                Log.w("TvApp", "failed to update " + plan + " plan. " + e);
            }
        }
    }

    /* package */ void update(final String filename) throws IOException {
        // The file name produced by the configuration pattern is also the last path segment on the
        // server.
        final String url = "https://amob.operator.example/plans/" + filename;
        this.withHttpClient(new Consumer<AndroidHttpClient>() {
            @Override
            public void accept(AndroidHttpClient httpClient) throws IOException {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                // Any status other than 200 releases the response body and then throws. The caller
                // logs this, and the existing file stays as it was because writeToFile is not
                // reached.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    response.getEntity().consumeContent();
                    throw new IOException(response.getStatusLine().toString());
                }
                writeToFile(filename, httpUtil.toString(response));
            }
        });
    }

    /* package */ void writeToFile(String filename, String content) throws IOException {
        // The text is split into lines and cut to channel ids before writing. MODE_PRIVATE
        // replaces the previous content instead of appending to it.
        List<String> lines = new PlanChannelIdParser().parse(content);
        io.writeLines(application.openFileOutput(filename, Context.MODE_PRIVATE), lines);
    }

}
