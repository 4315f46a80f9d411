/*
 * Products block of a Content item, made of a result count and the "Product" array, which Content
 * exposes through getProductsList.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Products {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;
    @Expose
    @SerializedName("Product")
    public List<Product> product = new ArrayList<Product>();
}
