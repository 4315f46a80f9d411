/*
 * One product of a content item, read by Gson. Name, id, type, list price and currency are
 * strings, and the rental period is an Integer count of minutes. It also holds entitlement fields
 * and an OfferPrice with any offers.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("Type")
    public String type;
    @Expose
    @SerializedName("ListPrice")
    public String listPrice;
    @Expose
    @SerializedName("Currency")
    public String currency;
    @Expose
    @SerializedName("RentalPeriodInMinutes")
    public Integer rentalPeriodInMinutes;
    @Expose
    @SerializedName("EntitlementState")
    public String entitlementState;
    @Expose
    @SerializedName("EntitlementEnd")
    public String entitlementEnd;
    @Expose
    @SerializedName("OfferPrice")
    public OfferPrice offerPrice;

}
