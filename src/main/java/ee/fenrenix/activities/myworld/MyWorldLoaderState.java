/*
 * Loader states the repositories publish from their pending-request count.
 */
package ee.fenrenix.activities.myworld;

public enum MyWorldLoaderState {
    LOADER_NONE,
    LOADER_DONE,
    LOADER_LOADING,
    LOADER_FAIL
}
