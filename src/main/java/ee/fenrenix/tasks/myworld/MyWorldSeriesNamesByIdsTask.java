/*
 * Looks up the names of Series resources through the inherited resourceIds query.
 */
package ee.fenrenix.tasks.myworld;

public class MyWorldSeriesNamesByIdsTask extends MyWorldNamesByIdsTask {
    @Override
    String getResourceType() {
        return RESOURCE_TYPE_SERIES;
    }
}
