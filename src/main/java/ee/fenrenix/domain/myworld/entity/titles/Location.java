/*
 * Play location inside "PlayInfos", holding a URI string and a type string as Gson reads them.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @Expose
    @SerializedName("Uri")
    public String uri;
    @Expose
    @SerializedName("type")
    public String type;

}
