package ee.fenrenix.activities.myworld;

public interface OnTitlePaginationListener {
    /**
     * MyWorldTitleAdapter passes its index name as childCategoryId.
     */
    void requestDataWithOffset(String childCategoryId, int offset);
}
