/*
 * Gson-mapped paging fields: whether more resources remain and the result count, which stays null
 * when the JSON omits it.
 */
package ee.fenrenix.domain.myworld.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseMyWorldPagingEntity
{
	@Expose
	@SerializedName( "moreResources" )
	public boolean moreResources;

	@Expose
	@SerializedName( "resultCount" )
	public Integer resultCount;
}
