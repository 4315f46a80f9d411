/*
 * Gson wrapper for the "AllGenre" array of AllGenre objects, which stays an empty list when the
 * key is absent.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllGenres {

    @Expose
    @SerializedName("AllGenre")
    public List<AllGenre> allGenre = new ArrayList<AllGenre>();

}
