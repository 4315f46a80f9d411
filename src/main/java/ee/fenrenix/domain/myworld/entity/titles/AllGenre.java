/*
 * One entry of the "AllGenre" array, holding a value, an href and a level, all kept as raw
 * strings.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllGenre {

    @Expose
    @SerializedName("Value")
    public String value;
    @Expose
    @SerializedName("href")
    public String href;
    @Expose
    @SerializedName("level")
    public String level;

}
