/*
 * Gson-mapped type and value pair that can also be passed through an Android Parcel.
 */
package ee.fenrenix.domain.myworld.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Picture implements Parcelable
{

	@SerializedName( "type" )
	public String type;
	@SerializedName( "Value" )
	public String value;

	public static final Creator<Picture> CREATOR = new Creator<Picture>()
	{
		@Override
		public Picture createFromParcel( Parcel in )
		{
			return new Picture( in );
		}

		@Override
		public Picture[] newArray( int size )
		{
			return new Picture[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes value before type, and the Parcel constructor reads them back in that order. Changing
	 * only one side swaps the two fields.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( value );
		dest.writeString( type );
	}

	public Picture()
	{

	}

	protected Picture( Parcel in )
	{
		value = in.readString();
		type = in.readString();
	}
}
