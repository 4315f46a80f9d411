/*
 * Fetches the Events relation of the TstvEvent whose id is the task data. It passes the raw JSON
 * and the task id to myWorldNotifier, which delivers them to listeners on the main looper.
 * Listeners can turn that JSON into an Event with getEvent.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.Events;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.utils.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class EventByTstvEventIdTask extends Task {

    public static Event getEvent(JsonElement jsonElement) {
        // A null response, or one lacking TstvEvent, gives null; otherwise its Events object is
        // read into Events and the first event is returned.
        if (jsonElement != null && jsonElement.getAsJsonObject().has("TstvEvent")) {
            Logger.d("EventByTstvEventIdTask", "onEventByTstvEventIdReceived: " + jsonElement.toString());
            return new Gson().fromJson(jsonElement.getAsJsonObject().get("TstvEvent").getAsJsonObject().get("Events"), Events.class).getFirstEvent();
        } else {
            return null;
        }
    }

    @Override
    public void execute() {
        Logger.i("MediaApp", "Loading channels");

        HttpUriRequest request = new HttpGet(createUri("/TstvEvent/" + data + "/Props/Events"));
        JsonElement response = executeRequest(request);

        application.myWorldNotifier.notifyChange(getClass(), response, taskId);
    }

    private JsonElement executeRequest(HttpUriRequest request) {
        return executeHttpRequestReturnJsonElement(request);
    }

}
