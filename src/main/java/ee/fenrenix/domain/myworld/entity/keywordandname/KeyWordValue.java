package ee.fenrenix.domain.myworld.entity.keywordandname;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One keyword: name is what the user sees, value is what identifies it to the server. Parcelable
 * so keyword lists can go into fragment arguments.
 */
public class KeyWordValue implements Parcelable {

    private String name;

    private String value;

    public KeyWordValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    private KeyWordValue(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<KeyWordValue> CREATOR = new Creator<KeyWordValue>() {
        @Override
        public KeyWordValue createFromParcel(Parcel in) {
            return new KeyWordValue(in);
        }

        @Override
        public KeyWordValue[] newArray(int size) {
            return new KeyWordValue[size];
        }
    };
}
