/*
 * Gson-mapped type and value pair that can also be passed through an Android Parcel.
 */
package ee.fenrenix.domain.myworld.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MinimumAge implements Parcelable
{

	@SerializedName( "type" )
	public String type;

	@SerializedName( "Value" )
	public String value;

	public static final Creator<MinimumAge> CREATOR = new Creator<MinimumAge>()
	{
		@Override
		public MinimumAge createFromParcel( Parcel in )
		{
			return new MinimumAge( in );
		}

		@Override
		public MinimumAge[] newArray( int size )
		{
			return new MinimumAge[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes value before type, and the Parcel constructor reads them back in that same order.
	 * Both must change together or the two fields come back swapped.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( value );
		dest.writeString( type );
	}

	public MinimumAge()
	{

	}

	protected MinimumAge( Parcel in )
	{
		value = in.readString();
		type = in.readString();
	}
}
