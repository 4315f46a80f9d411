/*
 * Binds the "Titles" JSON key to the Titles wrapper and serves it through the BaseResponse
 * contract, passing the wrapper and item classes to the base constructor. getDataList returns the
 * wrapper's own title list rather than a copy.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.BaseResponse;

import java.util.List;

public class TitleResponse extends BaseResponse<Titles, Title> {

    @Expose
    @SerializedName("Titles")
    public Titles titles;

    public TitleResponse() {
        super(Titles.class, Title.class);
    }

    @Override
    public Titles getData() {
        return titles;
    }

    @Override
    public List<Title> getDataList() {
        return titles.title;
    }

}
