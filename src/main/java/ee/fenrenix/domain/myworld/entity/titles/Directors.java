/*
 * Gson wrapper for the "Director" array of director names, which stays an empty list when the key
 * is absent.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Directors {

    @Expose
    @SerializedName("Director")
    public List<String> director = new ArrayList<String>();

}
