/*
 * Minimal category reference inside title data, holding only an id and a name read by Gson.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("Name")
    @Expose
    public String name;

}
