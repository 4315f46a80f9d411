/*
 * Gson wrapper for a "Content" array of Content items, with its result count.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Contents {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;
    @Expose
    @SerializedName("Content")
    private List<Content> content = new ArrayList<Content>();

    /**
     * Returns the live list, not a copy, so changes by the caller show in this object.
     */
    public List<Content> getContent() {
        return content;
    }
}
