/*
 * Category list in title data, with its result count. Its elements use the paging
 * categories.Category type rather than this package's two-field Category, which is why the name is
 * fully qualified.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Categories {

    @SerializedName("resultCount")
    @Expose
    public Integer resultCount;
    @SerializedName("Category")
    @Expose
    public List<ee.fenrenix.domain.myworld.entity.categories.Category> category = new ArrayList<ee.fenrenix.domain.myworld.entity.categories.Category>();
}
