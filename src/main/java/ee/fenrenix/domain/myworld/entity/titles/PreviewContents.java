/*
 * Uses the same "Content" array key as Contents, but reads each entry into the smaller
 * PreviewContent shape, with its result count.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PreviewContents {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;
    @Expose
    @SerializedName("Content")
    public List<PreviewContent> content = new ArrayList<PreviewContent>();

}
