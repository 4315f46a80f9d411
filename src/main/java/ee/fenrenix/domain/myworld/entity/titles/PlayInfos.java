/*
 * Gson wrapper for the "Location" array, giving a content item its list of play Location entries.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlayInfos {

    @Expose
    @SerializedName("Location")
    public List<Location> location = new ArrayList<Location>();

}
