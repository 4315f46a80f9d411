/*
 * Loads and interprets a world's keywords and names. execute GETs them for the world id in the
 * task data, and fromJson reads that response into MyWorldKeywordsAndName groups.
 * convertToRemovedKeywords then turns the unchecked entries into the removal part of a
 * MyWorldFavoritesModifyKeywords. The changes map nests keyword type, then keyword value, then
 * checked state.
 */
package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesModifyKeywords;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordMappingLocalTypeToExternalApiType;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.utils.GsonHelper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MyWorldKeywordsAndNamesTask extends MyWorldTask {

    @Override
    protected JsonElement executeMyWorldAuthenticated() {
        String myWorldId = data;
        String uri = "/my-world/" + myWorldId + "/keywordsAndNames";
        HttpUriRequest request = new HttpGet(createMyWorldUri(uri));

        return executeRequest(request);
    }

    public List<MyWorldKeywordsAndName> fromJson(JsonElement data) {
        // The TypeToken keeps the list's element type, so Gson builds MyWorldKeywordsAndName
        // objects rather than untyped maps.
        return GsonHelper.getGson().fromJson(data, new TypeToken<List<MyWorldKeywordsAndName>>() {
        }.getType());
    }

    public MyWorldFavoritesModifyKeywords convertToRemovedKeywords(HashMap<Integer, HashMap<String, Boolean>> checkedMyWorldKeywordsChanges, List<MyWorldKeywordsAndName> myWorldKeywordsAndName) {
        MyWorldFavoritesModifyKeywords myWorldFavoritesModifyKeywords = new MyWorldFavoritesModifyKeywords();
        // Each value in each group is looked up under that group's type, and only values stored as
        // false are removed, so absent or true entries are skipped. For example, given {series:
        // {x: false, y: true}} and a series group holding x, y and z, only x goes to
        // addParentSeriesIds.
        for (MyWorldKeywordsAndName item : myWorldKeywordsAndName) {
            for (KeyWordValue keyWordValue : item.getKeyWordValues()) {
                if (checkedMapContains(checkedMyWorldKeywordsChanges, keyWordValue, item.getKeyWordType(), false)) {
                    // A group whose type matches none of the four mapped types adds nothing, even
                    // when its values are stored as false.
                    if (KeyWordMappingLocalTypeToExternalApiType.SERIES.getType() == item.getKeyWordType()) {
                        myWorldFavoritesModifyKeywords.remove().addParentSeriesIds(keyWordValue);
                    } else if (KeyWordMappingLocalTypeToExternalApiType.ACTORS.getType() == item.getKeyWordType()) {
                        myWorldFavoritesModifyKeywords.remove().addActors(keyWordValue);
                    } else if (KeyWordMappingLocalTypeToExternalApiType.DIRECTORS.getType() == item.getKeyWordType()) {
                        myWorldFavoritesModifyKeywords.remove().addDirectors(keyWordValue);
                    } else if (KeyWordMappingLocalTypeToExternalApiType.TITLE.getType() == item.getKeyWordType()) {
                        myWorldFavoritesModifyKeywords.remove().addTitleIds(keyWordValue);
                    }
                }
            }
        }
        return myWorldFavoritesModifyKeywords;
    }

    /**
     * Returns true only when the stored state equals value. A type or a keyword missing from the map
     * gives false.
     */
    protected boolean checkedMapContains(HashMap<Integer, HashMap<String, Boolean>> checkedMyWorldKeywordsChanges, KeyWordValue keyWordValue, int keyWordType, boolean value) {
        HashMap<String, Boolean> keywordsWithStates = checkedMyWorldKeywordsChanges.get(keyWordType);
        if (keywordsWithStates == null) {
            return false;
        }
        return Boolean.valueOf(value).equals(keywordsWithStates.get(keyWordValue.getValue()));
    }

}
