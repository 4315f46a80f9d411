/*
 * Collects keyword values grouped by keyword type, one group per type key, for one side of a
 * favorites change. Each add method looks up or creates the group for its type, appends the given
 * values and returns this for chaining. get() returns the owning MyWorldFavoritesModifyKeywords,
 * so a chain can move to the other side. MyWorldFavoritesKeywordsSerializer reads the groups back
 * to build the JSON.
 */
package ee.fenrenix.domain.myworld.entity;

import android.util.SparseArray;

import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordMappingLocalTypeToExternalApiType;
import ee.fenrenix.domain.myworld.entity.keywordandname.KeyWordValue;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;

import java.util.Arrays;

public class MyWorldFavoritesKeywords
{
	/**
	 * Transient, so Gson's reflective serialization skips this back-reference and the map. The
	 * JSON output comes from the custom serializer instead.
	 */
	private transient final MyWorldFavoritesModifyKeywords myWorldFavoritesModifyKeywords;
	private transient SparseArrayExtended mapTypeToKeywords = new SparseArrayExtended();

	public MyWorldFavoritesKeywords( final MyWorldFavoritesModifyKeywords myWorldFavoritesModifyKeywords )
	{
		this.myWorldFavoritesModifyKeywords = myWorldFavoritesModifyKeywords;
	}

	public SparseArrayExtended getMapTypeToKeywords()
	{
		return mapTypeToKeywords;
	}

	public MyWorldFavoritesModifyKeywords get()
	{
		return myWorldFavoritesModifyKeywords;
	}

	/**
	 * Example chain: modify.add().addActors(a).get().remove().addActors(b) puts a in the actors
	 * group of the add side and b in the actors group of the remove side.
	 */
	public MyWorldFavoritesKeywords addDirectors( KeyWordValue... keyWordValues )
	{
		mapTypeToKeywords.getDefault( KeyWordMappingLocalTypeToExternalApiType.DIRECTORS.getType() ).addKeyWordValueList( Arrays.asList( keyWordValues ) );
		return this;
	}

	public MyWorldFavoritesKeywords addActors( KeyWordValue... keyWordValues )
	{
		mapTypeToKeywords.getDefault( KeyWordMappingLocalTypeToExternalApiType.ACTORS.getType() ).addKeyWordValueList( Arrays.asList( keyWordValues ) );
		return this;
	}


	public MyWorldFavoritesKeywords addTitleIds( KeyWordValue... keyWordValues )
	{
		mapTypeToKeywords.getDefault( KeyWordMappingLocalTypeToExternalApiType.TITLE.getType() ).addKeyWordValueList( Arrays.asList( keyWordValues ) );
		return this;
	}

	public MyWorldFavoritesKeywords addParentSeriesIds( KeyWordValue... keyWordValues )
	{
		mapTypeToKeywords.getDefault( KeyWordMappingLocalTypeToExternalApiType.SERIES.getType() ).addKeyWordValueList( Arrays.asList( keyWordValues ) );
		return this;
	}


	public class SparseArrayExtended extends SparseArray<MyWorldKeywordsAndName>
	{
		/**
		 * Returns the stored group for key, or a new MyWorldKeywordsAndName built with key, and
		 * puts it back so later calls for the same key reuse that instance. A call with no values
		 * still leaves an empty group in place.
		 */
		public MyWorldKeywordsAndName getDefault( int key )
		{
			MyWorldKeywordsAndName myWorldKeywordsAndName = get( key, new MyWorldKeywordsAndName( key ) );
			put( key, myWorldKeywordsAndName );
			return myWorldKeywordsAndName;
		}
	}
}
