/*
 * One offer inside OfferPrice, read by Gson. Every field is a raw string, including the prices,
 * the rental period and the personalized and expenditure-limit flags, so any numeric or boolean
 * parsing is left to the caller.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("originalOfferPrice")
    public String originalOfferPrice;
    @Expose
    @SerializedName("Value")
    public String value;
    @Expose
    @SerializedName("pricePromotionName")
    public String pricePromotionName;
    @Expose
    @SerializedName("personalized")
    public String personalized;
    @Expose
    @SerializedName("rentalPeriod")
    public String rentalPeriod;
    @Expose
    @SerializedName("willExceedExpenditureLimit")
    public String willExceedExpenditureLimit;

}
