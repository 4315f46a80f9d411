/*
 * Base for looking up names by id. The task data is a JSON object whose resourceIds member holds
 * the ids. execute turns them into an XML ResourcesQuery of the subclass's resource type that asks
 * only for Name, posts it to the root URI, and passes the response and task id to myWorldNotifier.
 * Subclasses supply only getResourceType, such as the Series or Title constant.
 */
package ee.fenrenix.tasks.myworld;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.tasks.AuthenticatedTask;
import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public abstract class MyWorldNamesByIdsTask extends AuthenticatedTask {

    public static final String RESOURCE_IDS = "resourceIds";

    public static final String RESOURCE_TYPE_SERIES = "Series";
    public static final String RESOURCE_TYPE_TITLE = "Title";

    /**
     * A null array gives an empty list; otherwise the string form of each element is kept, in
     * order.
     */
    private static List<String> toStringArray(JsonArray jsonArray) {
        if (jsonArray == null)  {
            return Collections.emptyList();
        }

        List<String> values = new ArrayList<>();
        for (int i = 0 ; i < jsonArray.size(); i++) {
            values.add(jsonArray.get(i).getAsString());
        }
        return values;
    }
    @Override
    protected void executeAuthenticated() throws UnsupportedEncodingException {

        JsonObject jsonData = new JsonParser().parse(data).getAsJsonObject();
        // resourceIds must be present and must hold an array, or this line throws.
        JsonArray jsonResourceIds = jsonData.get(RESOURCE_IDS).getAsJsonArray();
        List<String> resourceIds = toStringArray(jsonResourceIds);
        Logger.d(getClass().getSimpleName(), "resourceIds: " + resourceIds);
        HttpPost post = new HttpPost(createUri("/"));
        post.setHeader("Content-type", "application/json");
        post.setEntity(new StringEntity(createQueryBody(resourceIds, getResourceType())));

        JsonElement jsonElement = executeHttpRequestReturnJsonElement(post);
        Logger.d(getClass().getSimpleName(), "response: " + jsonElement);
        application.myWorldNotifier.notifyChange(getClass(), jsonElement, taskId);
    }

    /**
     * The returned type goes straight into the resourceType attribute of the query.
     */
    abstract String getResourceType();

    private String createQueryBody(List<String> resourceIds, @NonNull String resourceType) {

        // Ids are joined with no separator and no escaping; ids a and b give
        // <ResourceId>a</ResourceId><ResourceId>b</ResourceId>.
        StringBuilder resourcesIdTags = new StringBuilder();
        for(String id: resourceIds) {
            resourcesIdTags.append(String.format("<ResourceId>%s</ResourceId>", id));
        }

        // The resource type is concatenated into the format string, while the id tags fill its
        // only %s.
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<Request xmlns=\"urn:eventis:traxisweb:1.0\">\n" +
                "<ResourcesQuery resourceType=\"" + resourceType + "\">\n" +
                "  <ResourceIds>\n" +
                "   %s\n" +
                "  </ResourceIds>\n" +
                "  <Options>\n" +
                "    <Option type=\"Props\">Name</Option>\n" +
                "  </Options>\n" +
                "</ResourcesQuery>\n" +
                "</Request>", resourcesIdTags.toString());

    }

}
