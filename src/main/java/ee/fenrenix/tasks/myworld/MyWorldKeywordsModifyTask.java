/*
 * Sends keyword changes for a world. getTaskJsonParams packs the world id and the serialized
 * changes into one JSON string used as the task data. execute unpacks it and posts the changes as
 * a UTF-8 JSON body to that world's keywordsandnames path.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesModifyKeywords;
import ee.fenrenix.utils.GsonHelper;
import ee.fenrenix.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class MyWorldKeywordsModifyTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() throws UnsupportedEncodingException {
        JsonObject myWorldFavoritesModifyBody = new JsonParser().parse(data).getAsJsonObject();
        String worldId = myWorldFavoritesModifyBody.get("worldId").getAsString();
        // The changes were stored as a JSON string inside the outer object, so getAsString returns
        // their serialized text, which becomes the body unchanged.
        String modifyKeywords = myWorldFavoritesModifyBody.get("myWorldFavoritesModifyKeywords").getAsString();
        Logger.d(getClass().getSimpleName(), "myWorldFavoritesModifyBody: " + modifyKeywords);
        HttpPost post = new HttpPost(createMyWorldUri("/my-world/" + worldId + "/keywordsandnames"));
        post.setHeader("Content-type", "application/json");
        post.setEntity(new StringEntity(modifyKeywords, HTTP.UTF_8));

        return executeRequest(post);
    }

    public static String getTaskJsonParams(String worldId, MyWorldFavoritesModifyKeywords myWorldFavoritesModifyKeywords) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("worldId", worldId);
        // Nesting the changes as a string rather than as a JSON object is what lets execute read
        // them back with getAsString.
        jsonObject.addProperty("myWorldFavoritesModifyKeywords", GsonHelper.getGson().toJson(myWorldFavoritesModifyKeywords));
        return jsonObject.toString();
    }

}
