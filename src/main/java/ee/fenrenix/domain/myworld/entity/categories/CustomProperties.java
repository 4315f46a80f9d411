/*
 * Parcelable list of custom properties, filled by Gson from the "CustomProperty" key. The list is
 * written with writeList and rebuilt with readList, and each element goes through CustomProperty's
 * own Parcelable code.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomProperties implements Parcelable {

    @SerializedName("CustomProperty")
    public List<CustomProperty> customProperty = new ArrayList<>();

    public CustomProperties() {
    }

    protected CustomProperties(Parcel in) {
        // readList appends into the list it is given, so a fresh list is created first.
        // CustomProperty's class loader lets the entries come back as CustomProperty objects.
        this.customProperty = new ArrayList<>();
        in.readList(this.customProperty, CustomProperty.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.customProperty);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomProperties> CREATOR = new Parcelable.Creator<CustomProperties>() {
        @Override
        public CustomProperties createFromParcel(Parcel source) {
            return new CustomProperties(source);
        }

        @Override
        public CustomProperties[] newArray(int size) {
            return new CustomProperties[size];
        }
    };
}
