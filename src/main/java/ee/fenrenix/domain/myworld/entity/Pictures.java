/*
 * Wraps the list of Picture entries read from the "Picture" JSON key and lets the list cross an
 * Android Parcel.
 */
package ee.fenrenix.domain.myworld.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Pictures implements Parcelable
{

	@SerializedName( "Picture" )
	public List<Picture> pictureList = new ArrayList<>();

	public static final Creator<Pictures> CREATOR = new Creator<Pictures>()
	{
		@Override
		public Pictures createFromParcel( Parcel in )
		{
			return new Pictures( in );
		}

		@Override
		public Pictures[] newArray( int size )
		{
			return new Pictures[size];
		}
	};

	public Pictures()
	{
	}

	protected Pictures( Parcel in )
	{

		pictureList = new ArrayList<>();
		// readList appends into the list it is given and needs Picture's class loader to rebuild
		// each Parcelable element, so an empty list is created first.
		in.readList( pictureList, Picture.class.getClassLoader() );
	}

	@Override
	public void writeToParcel( Parcel parcel, int i )
	{
		parcel.writeList( pictureList );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
