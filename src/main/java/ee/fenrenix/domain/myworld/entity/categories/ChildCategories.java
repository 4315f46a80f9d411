/*
 * Gson holder for a category's children under the "Category" key, plus an unannotated result count
 * that Gson matches by field name.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChildCategories {

    public Integer resultCount;

    @SerializedName("Category")
    public List<ChildCategory> categoryList = new ArrayList<>();
}
