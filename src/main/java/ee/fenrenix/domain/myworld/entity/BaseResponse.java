/*
 * Abstract base for typed responses. It keeps the runtime classes of its two type parameters,
 * which generics erase, and names the JSON property that holds the list.
 */
package ee.fenrenix.domain.myworld.entity;

import java.util.List;

public abstract class BaseResponse<M extends BaseMyWorldPagingEntity, C>
{

	public static final String CUSTOM_PROPERTY_LIST = "list";
	public static final String CUSTOM_PROPERTY_POSTERS = "posters";

	private Class<M> mClass;
	private Class<C> cClass;

	public BaseResponse( Class<M> mClass, Class<C> cClass )
	{

		this.mClass = mClass;
		this.cClass = cClass;

	}

	public Class<M> getMTypeClass()
	{

		return mClass;

	}

	public Class<C> getCTypeClass()
	{

		return cClass;

	}

	public abstract M getData();

	public abstract List<C> getDataList();

	/**
	 * Returns "list" unless a subclass overrides it.
	 */
	public String getCustomPropertyValue()
	{

		return CUSTOM_PROPERTY_LIST;

	}

}
