/*
 * Gson wrapper for the "Actor" array of plain strings; if the key is absent, the empty list from
 * the initializer remains.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Actors {

    @Expose
    @SerializedName("Actor")
    public List<String> actor = new ArrayList<String>();

}
