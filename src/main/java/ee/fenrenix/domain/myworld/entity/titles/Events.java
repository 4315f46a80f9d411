/*
 * List of events with its result count, plus a helper that picks the first entry.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Events {

    @Expose
    @SerializedName("resultCount")
    public Integer resultCount;

    @Expose
    @SerializedName("Event")
    public List<Event> eventList = new ArrayList<>();

    /**
     * Returns null for a null or empty list, else element 0; with events [A, B] it returns A.
     */
    public Event getFirstEvent() {

        if (eventList == null || eventList.isEmpty()) {
            return null;
        }

        return eventList.get(0);
    }
}
