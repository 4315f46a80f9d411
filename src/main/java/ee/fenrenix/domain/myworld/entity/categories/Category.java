/*
 * Gson model of one category, adding an id, its child categories and its custom properties to
 * whatever BaseMyWorldPagingEntity supplies.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.BaseMyWorldPagingEntity;

public class Category extends BaseMyWorldPagingEntity {

    @SerializedName("id")
    public String id;

    @SerializedName("ChildCategories")
    public ChildCategories childCategories;

    @SerializedName("CustomProperties")
    public CustomProperties customProperties;
}
