/*
 * Builds a state snapshot from a JSON object, filling each field from its matching key and using a
 * fixed default when the key is absent. The private parse helpers do the conversion for each type.
 * The getters, isOffline and isOn expose the result, and no method changes the fields after
 * construction.
 */
package ee.fenrenix.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.utils.DateUtil;

public class StarboxState
{
	private String power;
	private boolean muted;
	private int volume;
	private String context;
	private String content;
	private double speed;
	private double positionPercent;
	/**
	 * Set from DateUtil.now() when the object is built, not from the JSON, so it records when the
	 * snapshot was parsed.
	 */
	private long timestamp;

	public StarboxState( JsonObject jsonObject )
	{
		// A missing "power" key yields "offline", so isOffline() returns true for a JSON object
		// with no power entry.
		this.power = parseToString( jsonObject.get( "power" ), "offline" );
		this.muted = parseToBool( jsonObject.get( "muted" ), false );
		this.volume = parseToInt( jsonObject.get( "volume" ), 0 );
		this.context = parseToString( jsonObject.get( "context" ), "" );
		this.content = parseToString( jsonObject.get( "content" ), "" );
		this.speed = parseToDouble( jsonObject.get( "speed" ), 0 );
		this.positionPercent = parseToDouble( jsonObject.get( "positionPercent" ), 0 );
		this.timestamp = DateUtil.now();
	}

	private String parseToString( JsonElement jsonElement, String defaultValue )
	{
		if( jsonElement == null )
			return defaultValue;
		return jsonElement.getAsString();
	}

	private boolean parseToBool( JsonElement jsonElement, boolean defaultValue )
	{
		if( jsonElement == null )
			return defaultValue;
		return jsonElement.getAsBoolean();
	}

	/**
	 * A missing key returns the default. A value Gson cannot read as a number, such as the string
	 * "loud", also falls back to the default through the caught NumberFormatException.
	 */
	private int parseToInt( JsonElement jsonElement, int defaultValue )
	{
		if( jsonElement == null )
			return defaultValue;
		try
		{
			return jsonElement.getAsInt();
		}
		catch( NumberFormatException numberFormatException )
		{
			return defaultValue;
		}
	}

	private double parseToDouble( JsonElement jsonElement, double defaultValue )
	{
		if( jsonElement == null )
			return defaultValue;
		try
		{
			return jsonElement.getAsDouble();
		}
		catch( NumberFormatException numberFormatException )
		{
			return defaultValue;
		}
	}

	public String getPower()
	{
		return power;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public int getVolume()
	{
		return volume;
	}

	public String getContext()
	{
		return context;
	}

	public String getContent()
	{
		return content;
	}

	public double getSpeed()
	{
		return speed;
	}

	public double getPositionPercent()
	{
		return positionPercent;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public boolean isOffline()
	{
		return getPower().equals( "offline" );
	}

	public boolean isOn()
	{
		return getPower().equals( "on" );
	}
}
