/*
 * Reads the customer's total and remaining recording quota, in minutes, and stores both in the
 * recordings quota service on the UI thread. shouldExecute skips the task unless the configuration
 * reports that recordings are available.
 */
package ee.fenrenix.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.http.client.methods.HttpGet;

public class LoadRecordingsQuotaTask extends AuthenticatedTask {

    @Override
    protected boolean shouldExecute() {
        return application.configuration.isRecordingsAvailable();
    }

    @Override
    protected void executeAuthenticated() {
        String uri = createUri("/Customers/Props/NpvrQuota,NpvrQuotaRemaining");
        JsonObject result = executeHttpRequest(withAuthenticationData(new HttpGet(uri)));
        // Both values come from the same response; each call walks the Customers structure again.
        final int totalInMinutes = parseJson(result, "NpvrQuota");
        final int availableInMinutes = parseJson(result, "NpvrQuotaRemaining");
        setRecordingsQuota(totalInMinutes, availableInMinutes);
    }

    private void setRecordingsQuota(final int totalInMinutes, final int availableInMinutes) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.getRecordingsQuotaService().setRecordingsQuota(totalInMinutes, availableInMinutes);
            }
        });
    }

    int parseJson(JsonObject result, String key) {
        // Expects Customers.Customer to be an array, and only its first customer is read.
        JsonArray customers = result.get("Customers").getAsJsonObject().get("Customer").getAsJsonArray();
        if (customers.size() > 0) {
            return customers.get(0).getAsJsonObject().get(key).getAsInt();
        }
        // An empty customer array gives 0, so a response with no customers sets both total and
        // remaining to 0.
        return 0;
    }
}
