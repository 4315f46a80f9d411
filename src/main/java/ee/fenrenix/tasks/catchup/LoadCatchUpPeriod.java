/*
 * Fetches the purchased products filtered by name and resolves them to a catch-up period. It
 * applies the period to the catch-up manager and notifies listeners with the raw body. It then
 * starts a task that caches the day count.
 */
package ee.fenrenix.tasks.catchup;

import android.net.Uri;

import com.google.gson.JsonObject;

import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.Logger;

import org.apache.http.client.methods.HttpGet;

public class LoadCatchUpPeriod extends AuthenticatedTask {
    private CatchUpPeriodResolver catchUpPeriodResolver = new CatchUpPeriodResolver();

    @Override
    protected void executeAuthenticated() throws Exception {
        // Uri.encode escapes the filter text so it stays inside one path segment. Only the Name
        // property is requested, because that is all the resolver reads.
        String path = "/PurchasedProducts/Filter/" + Uri.encode("Name^$TimeMachine") + "/Props/" + "Name";

        String url = createUri(path);
        Logger.e("API_URL","URL: " + url);
        JsonObject body = executeHttpRequest(withAuthenticationData(new HttpGet(url)));
        int catchUpPeriodInDays = catchUpPeriodResolver.findCatchUpPeriodInDays(body);
        application.catchUpManager.updateCatchUpPeriod(catchUpPeriodInDays);
        application.myWorldNotifier.notifyChange(LoadCatchUpPeriod.class, body, 0L);

        // The day count is passed as text, to match the single line that LoadCachedCatchUpPeriod
        // later parses with Integer.parseInt.
        TaskRunnerService.startTask(application, SaveCatchUpPeriod.class, String.valueOf(catchUpPeriodInDays));
    }
}
