/*
 * Splits incoming task updates into successes and failures. A JSON object with an Error member
 * becomes an onFail call carrying that error's JSON text and an IllegalStateException holding its
 * Message string. Anything else, including null, goes to onSuccess.
 */
package ee.fenrenix.activities.myworld;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.myworld.MyWorldNotifier;
import ee.fenrenix.utils.Logger;

public abstract class MyWorldErrorBaseRepository implements MyWorldNotifier.MyWorldChangeListener {

    @Override
    public final void onUpdateReceived(Class<? extends Task> source, JsonElement jsonElement, long taskId) {
        if (jsonElement == null || !jsonElement.isJsonObject() || !jsonElement.getAsJsonObject().has("Error")) {
            onSuccess(source, jsonElement, taskId);
        } else {
            JsonObject errorJson = jsonElement.getAsJsonObject().get("Error").getAsJsonObject();
            onFail(source, errorJson.toString(), new IllegalStateException(errorJson.get("Message").getAsString()));
        }
    }

    public abstract void onSuccess(Class<? extends Task> source, JsonElement jsonElement, long taskId);

    @Override
    public void onFail(Class<? extends Task> source, String errorString, final Exception exception) {
        // Only logs here; subclasses add their own handling on top.
        Logger.d(getClass().getSimpleName(), "onFail traxis: " + exception.getMessage());
    }
}
