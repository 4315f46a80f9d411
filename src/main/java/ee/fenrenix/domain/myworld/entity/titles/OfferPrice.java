/*
 * Gson wrapper for the "Offer" array of Offer objects attached to a Product's offer price.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OfferPrice {

    @Expose
    @SerializedName("Offer")
    public List<Offer> offer = new ArrayList<Offer>();

}
