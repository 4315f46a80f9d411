/*
 * GETs "/my-world" and returns only the first object of the array in the reply. A non-array reply
 * throws, which MyWorldTask reports as a failure.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.apache.http.client.methods.HttpGet;

public class MyWorldsIdsTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() {

        final HttpGet httpRequest = new HttpGet(createMyWorldUri("/my-world"));
        final JsonElement jsonElement = executeRequest(httpRequest);
        if (!jsonElement.isJsonArray()) {
            throw new IllegalStateException("MyWorldsIdsTask returned invalid response");
        }
        final JsonArray jsonArray = jsonElement.getAsJsonArray();
        // An empty array makes get(0) throw, which also ends in a fail notification.
        return jsonArray.get(0).getAsJsonObject();
    }

}
