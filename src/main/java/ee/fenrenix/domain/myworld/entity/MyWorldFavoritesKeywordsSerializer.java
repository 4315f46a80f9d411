/*
 * Turns a MyWorldFavoritesKeywords into a JSON array with one element for each stored keyword
 * group, each converted with the shared Gson from GsonHelper.
 */
package ee.fenrenix.domain.myworld.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.utils.GsonHelper;

import java.lang.reflect.Type;

public class MyWorldFavoritesKeywordsSerializer implements JsonSerializer<MyWorldFavoritesKeywords>
{
	@Override
	public JsonElement serialize( MyWorldFavoritesKeywords src, Type typeOfSrc, JsonSerializationContext context )
	{
		JsonArray jsonElements = new JsonArray();


		// SparseArray keeps its keys in ascending order, so valueAt walks the groups by type key.
		// A holder with no groups yields the empty array [].
		for( int i = 0; i < src.getMapTypeToKeywords().size(); i++ )
		{
			MyWorldKeywordsAndName myWorldKeywordsAndName = src.getMapTypeToKeywords().valueAt( i );
			JsonElement jsonElement = GsonHelper.getGson().toJsonTree( myWorldKeywordsAndName );
			jsonElements.add( jsonElement );
		}
		return jsonElements;

	}
}
