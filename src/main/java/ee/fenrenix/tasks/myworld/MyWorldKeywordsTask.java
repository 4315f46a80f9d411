/*
 * GETs the keywords of the world whose id is the task data and returns the parsed JSON to the
 * MyWorldTask base.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MyWorldKeywordsTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() {
        String myWorldId = data;
        String uri = "/my-world/" + myWorldId +"/keywords";
        HttpUriRequest request = new HttpGet(createMyWorldUri(uri));

        return executeRequest(request);
    }

}
