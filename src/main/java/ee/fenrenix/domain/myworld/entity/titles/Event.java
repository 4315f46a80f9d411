/*
 * Event reference in title data that carries only its id.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event {

    @Expose
    @SerializedName("id")
    public String id;

}
