/*
 * Loads several TstvEvents in one request. The task data is the JSON list written by toDataJson,
 * and execute reads it back with fromDataJson. It posts an XML ResourcesQuery naming each id to
 * the root URI and hands the raw response to myWorldNotifier. Both conversions go through
 * GsonHelper.getGson().
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.utils.GsonHelper;
import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class EventsByTstvEventListTask extends Task {

    public static String toDataJson(List<TstvEvent> tstvEvents) {
        return GsonHelper.getGson().toJson(tstvEvents);
    }

    public static List<TstvEvent> fromDataJson(String json) {
        // The anonymous TypeToken subclass keeps the List<TstvEvent> element type, which a plain
        // List.class would lose to erasure, so the elements come back as TstvEvent objects.
        return GsonHelper.getGson().fromJson(json, new TypeToken<List<TstvEvent>>() {
        }.getType());
    }

    @Override
    public void execute() {
        List<TstvEvent> tstvEvents = fromDataJson(data);

        Logger.i("MediaApp", "Loading events by tstvEvent ids");

        HttpPost post = new HttpPost(createUri("/"));
        try {
            post.setEntity(new StringEntity(createQueryBody(tstvEvents)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JsonElement response = executeRequest(post);
        application.myWorldNotifier.notifyChange(getClass(), response, taskId);
    }

    private JsonElement executeRequest(HttpUriRequest request) {
        return executeHttpRequestReturnJsonElement(request);
    }

    private String createQueryBody(List<TstvEvent> tstvEvents) {
        // The id tags replace the single %s inside ResourceIds, and the Props option requests the
        // four listed properties for each event.
        String body = String.format("" +
                        "<Request xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                        "  <ResourcesQuery resourceType=\"TstvEvent\">\n" +
                        "    <ResourceIds>\n" +
                        "    %s\n" +
                        "    </ResourceIds>\n" +
                        "    <Options>\n" +
                        "      <Option type=\"Props\">AvailabilityStart,AvailabilityEnd,ChannelId,Events</Option>\n" +
                        "    </Options>\n" +
                        "  </ResourcesQuery>\n" +
                        "</Request>",
                createResourceIdTags(tstvEvents));
        Logger.d(getClass().getSimpleName(), "body: " + body);
        return body;
    }

    private String createResourceIdTags(List<TstvEvent> tstvEvents) {
        StringBuilder builder = new StringBuilder();
        for (TstvEvent tstvEvent : tstvEvents) {
            // Writes one tag per event, with the id inserted as is. For ids a and b the result is
            // <ResourceId>a</ResourceId> and <ResourceId>b</ResourceId>, each followed by a
            // newline; an empty list leaves ResourceIds empty.
            builder.append(String.format("<ResourceId>%s</ResourceId>\n", tstvEvent.id));
        }
        return builder.toString();
    }

}
