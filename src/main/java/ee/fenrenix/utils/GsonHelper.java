package ee.fenrenix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesKeywords;
import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesKeywordsSerializer;

/**
 * One shared Gson. Gson is thread-safe, so every caller may use the same instance.
 */
public class GsonHelper {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(MyWorldFavoritesKeywords.class, new MyWorldFavoritesKeywordsSerializer())
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
