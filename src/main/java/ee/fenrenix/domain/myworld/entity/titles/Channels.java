/*
 * Gson wrapper for a "Channel" array of id-only Channel objects, plus the result count reported
 * with it.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Channels {

    @SerializedName("resultCount")
    @Expose
    public Integer resultCount;
    @SerializedName("Channel")
    @Expose
    public List<Channel> channel = new ArrayList<Channel>();

}
