/*
 * Pairs two keyword builders, one for additions and one for removals, and each builder holds a
 * reference back to this object.
 */
package ee.fenrenix.domain.myworld.entity;

public class MyWorldFavoritesModifyKeywords
{
	private MyWorldFavoritesKeywords add = new MyWorldFavoritesKeywords( this );
	private MyWorldFavoritesKeywords remove = new MyWorldFavoritesKeywords( this );

	public MyWorldFavoritesKeywords add()
	{
		return add;
	}

	public MyWorldFavoritesKeywords remove()
	{
		return remove;
	}
}
