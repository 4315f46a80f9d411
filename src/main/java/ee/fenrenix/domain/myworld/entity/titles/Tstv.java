/*
 * Wraps the Option entries read from the "Option" key, in a list that starts empty rather than
 * null.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Tstv {
    @Expose
    @SerializedName("Option")
    public List<Option> option = new ArrayList<>();
}
