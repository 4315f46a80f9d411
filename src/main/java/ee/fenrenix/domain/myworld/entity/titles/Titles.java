/*
 * Holds one page of titles under the "Title" key, with the paging data inherited from
 * BaseMyWorldPagingEntity. The list starts empty, so it is not null when the key is absent from
 * the JSON.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.BaseMyWorldPagingEntity;

import java.util.ArrayList;
import java.util.List;

public class Titles extends BaseMyWorldPagingEntity {

    @Expose
    @SerializedName("Title")
    public List<Title> title = new ArrayList<>();

}
