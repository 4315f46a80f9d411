/*
 * Subset of Content's fields read from a "Content" entry: id, entitlement state and end, encoding
 * profile, HD flag and play locations. It has no products, languages or Tstv data.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreviewContent {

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
    @SerializedName("EncodingProfile")
    public String encodingProfile;
    @Expose
    @SerializedName("IsHD")
    public Boolean isHD;
    @Expose
    @SerializedName("PlayInfos")
    public PlayInfos playInfos;

}
