package ee.fenrenix.activities.myworld;

public interface OnTitlePaginationListener {
    /**
     * MyWorldTitleAdapter passes its index name as lastId.
     */
    void requestDataWithOffset(String lastId, int offset);
}
