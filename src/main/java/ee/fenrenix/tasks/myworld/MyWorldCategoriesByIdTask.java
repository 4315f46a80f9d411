/*
 * Posts to the ChildCategories relation of the category whose id is the task data. The body asks
 * for the children sorted by Ordinal with the listed props, and the method returns the logged
 * response.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;

import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class MyWorldCategoriesByIdTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException {
        // The id is joined into the path as is, without URL encoding.
        final String id = data;
        String uri = "/my-world/Category/" + id + "/Props/ChildCategories";

        HttpPost post = new HttpPost(createMyWorldUri(uri));
        post.setEntity(new StringEntity(createQueryBody()));

        JsonElement jsonElement = executeRequest(post);

        Logger.d(getClass().getSimpleName(), "response: " + jsonElement);
        return jsonElement;
    }

    private String createQueryBody() {
        return "<SubQueryOptions>\n" +
                "  <QueryOption path=\"ChildCategories\">/sort/Ordinal/props/Name,LongSynopsis,MediumSynopsis,ShortSynopsis,Pictures,IsAdult,MinimumAge,ChildCategoryCount,TitleCount,CustomProperties</QueryOption>\n" +
                "</SubQueryOptions>";
    }

}
