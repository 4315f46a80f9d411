/*
 * Holds a world id and the list of entitled channels, and builds lists of channel ids from those
 * channels each time they are asked for.
 */
package ee.fenrenix.domain.myworld;

import ee.fenrenix.domain.myworld.entity.EntitledChannel;

import java.util.ArrayList;
import java.util.List;

public class MyWorldDataHolder
{
	private String worldId;
	private List<EntitledChannel> entitledChannels = new ArrayList<>();

	public String getWorldId()
	{
		return worldId;
	}

	public void setWorldId( String worldId )
	{
		this.worldId = worldId;
	}

	public void setEntitledChannels( List<EntitledChannel> entitledChannels )
	{
		this.entitledChannels = entitledChannels;
	}

	public List<EntitledChannel> getEntitledChannels()
	{
		return entitledChannels;
	}

	public boolean isEntitledChannelsSet()
	{
		// Treats a null list, possible after setEntitledChannels(null), the same as an empty one:
		// both count as not set.
		return getEntitledChannels() != null && !getEntitledChannels().isEmpty();
	}


	public List<String> getHdChannelIdList()
	{
		List<String> hdChannels = new ArrayList<>();
		// Boolean.TRUE.equals counts a null isHD as not HD. With channels a (isHD true), b (null)
		// and c (false), the result holds only a's id.
		for( EntitledChannel channel : entitledChannels )
			if( Boolean.TRUE.equals( channel.isHD ) )
				hdChannels.add( channel.id );
		return hdChannels;
	}

	public List<String> getAvailableChannelIdList()
	{
		List<String> channels = new ArrayList<>();
		for( EntitledChannel channel : entitledChannels )
			channels.add( channel.id );
		return channels;
	}
}
