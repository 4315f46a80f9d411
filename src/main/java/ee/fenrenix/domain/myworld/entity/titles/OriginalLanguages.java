/*
 * Gson wrapper for the "OriginalLanguage" array of language strings, which stays an empty list
 * when the key is absent.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OriginalLanguages {

    @Expose
    @SerializedName("OriginalLanguage")
    public List<String> originalLanguage = new ArrayList<String>();

}
