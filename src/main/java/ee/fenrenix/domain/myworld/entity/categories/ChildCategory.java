/*
 * One child category, parsed by Gson and made Parcelable so it can be written to and rebuilt from
 * an Android Parcel. writeToParcel and the Parcel constructor must handle the same eight fields in
 * the same order: id, name, pictures, isAdult, minimumAge, childCategoryCount, titleCount,
 * customProperties. Pictures, MinimumAge and CustomProperties travel as nested Parcelables, and
 * the boxed Boolean and Integers go through writeValue.
 */
package ee.fenrenix.domain.myworld.entity.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.MinimumAge;
import ee.fenrenix.domain.myworld.entity.Pictures;

public class ChildCategory implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("Name")
    public String name;

    @SerializedName("Pictures")
    public Pictures pictures;

    @SerializedName("IsAdult")
    public Boolean isAdult;

    @SerializedName("MinimumAge")
    public MinimumAge minimumAge;

    @SerializedName("ChildCategoryCount")
    public Integer childCategoryCount;

    @SerializedName("TitleCount")
    public Integer titleCount;

    @SerializedName("CustomProperties")
    public CustomProperties customProperties;

    /**
     * No-arg constructor for ordinary creation, which Gson also uses when it parses JSON.
     */
    public ChildCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.pictures, flags);
        // writeValue records the value's type, so a null isAdult or null count is kept as null
        // rather than unboxed, which would throw.
        dest.writeValue(this.isAdult);
        dest.writeParcelable(this.minimumAge, flags);
        dest.writeValue(this.childCategoryCount);
        dest.writeValue(this.titleCount);
        dest.writeParcelable(this.customProperties, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would put
     * values into the wrong fields or fail on a cast.
     */
    protected ChildCategory(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.pictures = in.readParcelable(Pictures.class.getClassLoader());
        this.isAdult = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.minimumAge = in.readParcelable(MinimumAge.class.getClassLoader());
        this.childCategoryCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.titleCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.customProperties = in.readParcelable(CustomProperties.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, for example when a ChildCategory
     * is read with readParcelable.
     */
    public static final Parcelable.Creator<ChildCategory> CREATOR = new Parcelable.Creator<ChildCategory>() {
        @Override
        public ChildCategory createFromParcel(Parcel source) {
            return new ChildCategory(source);
        }

        @Override
        public ChildCategory[] newArray(int size) {
            return new ChildCategory[size];
        }
    };
}
