/*
 * Gson-mapped availability record: an id, start and end strings, the nested events and a channel
 * id.
 */
package ee.fenrenix.domain.myworld.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.fenrenix.domain.myworld.entity.titles.Events;
import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class TstvEventWithEventId
{
	@Expose
	@SerializedName( "id" )
	public String id;

	@Expose
	@SerializedName( "AvailabilityStart" )
	public String availabilityStart;

	@Expose
	@SerializedName( "AvailabilityEnd" )
	public String availabilityEnd;

	@Expose
	@SerializedName( "Events" )
	public Events events;

	@Expose
	@SerializedName( "ChannelId" )
	public String channelId;

    /**
     * Parses availabilityStart with DateUtil.fromISO8601Format on every call, so nothing is
     * cached. availabilityEnd has no matching getter.
     */
    public Date getStartTime()
    {
        return DateUtil.fromISO8601Format( availabilityStart );
    }
}
