/*
 * One custom property with a value and an href, read by Gson and made Parcelable.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomProperty implements Parcelable {

    @SerializedName("href")
    public String href;

    @SerializedName("Value")
    public String value;

    /**
     * Writes value before href, and the Parcel constructor reads them in that same order; swapping
     * either pair of lines would exchange the two fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.href);
    }

    public CustomProperty() {
    }

    protected CustomProperty(Parcel in) {
        this.value = in.readString();
        this.href = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR used when a CustomProperties list is unmarshalled with this class's loader.
     */
    public static final Parcelable.Creator<CustomProperty> CREATOR = new Parcelable.Creator<CustomProperty>() {
        @Override
        public CustomProperty createFromParcel(Parcel source) {
            return new CustomProperty(source);
        }

        @Override
        public CustomProperty[] newArray(int size) {
            return new CustomProperty[size];
        }
    };
}
