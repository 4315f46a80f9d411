/*
 * Gson wrapper for the "ProductionLocation" array of plain strings, which stays an empty list when
 * the key is absent.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductionLocations {

    @Expose
    @SerializedName("ProductionLocation")
    public List<String> productionLocation = new ArrayList<String>();

}
