/*
 * Collects TstvEvent entries plus a result count from JSON. The duration is read from the first
 * event only and is -1 when the list is empty, which separates "no event" from a zero-length
 * window.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TstvEvents {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;

    @Expose
    @SerializedName("TstvEvent")
    public List<TstvEvent> tstvEvent = new ArrayList<>();

    public long getDurationInSeconds() {
        return tstvEvent.isEmpty() ? -1 : tstvEvent.get(0).getDurationInSeconds();
    }

}
