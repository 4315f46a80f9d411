/*
 * Series reference with an id, a name and an ordinal. Its ParentSeriesCollection holds further
 * Series objects, so parent series can nest to any depth.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Series {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("RelationOrdinal")
    public Integer relationOrdinal;
    @Expose
    @SerializedName("ParentSeriesCollection")
    public SeriesCollection parentSeriesCollection;

}
