/*
 * Response wrapper that Gson fills from the "Category" key. It exposes that category as the data
 * and its child categories as the data list, with null-safe fallbacks for both the list and the
 * first custom property.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.BaseResponse;

import java.util.Collections;
import java.util.List;

public class CategoryResponse
        extends BaseResponse<Category, ChildCategory> {

    @SerializedName("Category")
    public Category category;

    public CategoryResponse() {
        super(Category.class, ChildCategory.class);
    }

    @Override
    public Category getData() {
        return category;
    }

    @Override
    public List<ChildCategory> getDataList() {
        // A leaf category, or no category at all, has no children to list.
        if (category == null || category.childCategories == null || category.childCategories.categoryList == null) {
            return Collections.emptyList();
        }
        return category.childCategories.categoryList;
    }

    @Override
    public String getCustomPropertyValue() {
        // Any failure along this chain falls back to the base class value: a null category, null
        // custom properties, or an empty property list where get(0) throws
        // IndexOutOfBoundsException.
        try {
            return getData().customProperties.customProperty.get(0).value;
        } catch (Exception ex) {
            return super.getCustomPropertyValue();
        }
    }
}
