/*
 * Overrides getResourceType to return "Title" for its parent MyWorldNamesByIdsTask.
 */
package ee.fenrenix.tasks.myworld;

public class MyWorldTitleNamesByIdsTask extends MyWorldNamesByIdsTask {

    @Override
    String getResourceType() {
        return "Title";
    }
}
