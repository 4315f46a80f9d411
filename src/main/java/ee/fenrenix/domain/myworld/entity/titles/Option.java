/*
 * One option record read by Gson, with a value, a model, an availability window and recording
 * fields. Dates, flags and quota units are all kept as strings, leaving any conversion to the code
 * that uses them.
 */
package ee.fenrenix.domain.myworld.entity.titles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Option {

    @Expose
    @SerializedName("Value")
    public String value;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("availabilityStart")
    public String availabilityStart;
    @Expose
    @SerializedName("availabilityEnd")
    public String availabilityEnd;
    @Expose
    @SerializedName("recordingRequired")
    public String recordingRequired;
    @Expose
    @SerializedName("recordBefore")
    public String recordBefore;
    @Expose
    @SerializedName("quotaUnits")
    public String quotaUnits;

}
