/*
 * Gson wrapper for a "Series" array plus its result count, which Series uses for its parent
 * series.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SeriesCollection {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;
    @Expose
    @SerializedName("Series")
    public List<Series> series = new ArrayList<Series>();

}
