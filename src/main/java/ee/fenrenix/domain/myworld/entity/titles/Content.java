/*
 * One content item of a title as Gson reads it. It holds entitlement and availability fields as
 * strings, an HD flag, play locations, language lists and nested Tstv data. Products is private
 * and is read only through getProductsList, which hides a missing Products block.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class Content {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("EntitlementState")
    public String entitlementState;
    @Expose
    @SerializedName("EntitlementEnd")
    public String entitlementEnd;
    @Expose
    @SerializedName("FirstAvailability")
    public String firstAvailability;
    @Expose
    @SerializedName("EncodingProfile")
    public String encodingProfile;
    @Expose
    @SerializedName("IsHD")
    public Boolean isHD;
    @Expose
    @SerializedName("ProductCount")
    public Integer productCount;
    @Expose
    @SerializedName("PlayInfos")
    public PlayInfos playInfos;
    @Expose
    @SerializedName("Products")
    private Products products;
    @Expose
    @SerializedName("OriginalLanguages")
    public OriginalLanguages originalLanguages;
    @Expose
    @SerializedName("CaptionLanguages")
    public CaptionLanguages captionLanguages;
    @Expose
    @SerializedName("Tstv")
    public Tstv tstv;
    @Expose
    @SerializedName("TstvEvents")
    public TstvEvents tstvEvents;

    /**
     * Returns an immutable empty list when no Products object was parsed. Otherwise it returns the
     * live product list, so additions by the caller change this Content.
     */
    public List<Product> getProductsList() {

        if (products == null) {
            return Collections.emptyList();
        }

        return products.product;
    }
}
