/*
 * Gson-mapped channel entry. The boxed Integer and Boolean fields stay null when the JSON omits
 * them, so callers compare with Boolean.TRUE.equals, as MyWorldDataHolder does.
 */
package ee.fenrenix.domain.myworld.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntitledChannel
{

	@Expose
	@SerializedName( "id" )
	public String id;

	@Expose
	@SerializedName( "Name" )
	public String name;

	@Expose
	@SerializedName( "LogicalChannelNumber" )
	public Integer logicalChannelNumber;

	@Expose
	@SerializedName( "IsAdult" )
	public Boolean isAdult;

	@Expose
	@SerializedName( "IsAudioOnly" )
	public Boolean isAudioOnly;

	@Expose
	@SerializedName( "IsHD" )
	public Boolean isHD;

}
