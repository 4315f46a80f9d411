/*
 * Gson wrapper for the "CaptionLanguage" array of language strings; the initializer gives an empty
 * list when the key is absent.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CaptionLanguages {

    @Expose
    @SerializedName("CaptionLanguage")
    public List<String> captionLanguage = new ArrayList<String>();

}
