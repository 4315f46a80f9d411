/*
 * Holds the cache file name shared by the catch-up period load and save tasks.
 */
package ee.fenrenix.tasks.catchup;

class CatchUpPeriodCacheConstants {
    static final String CATCH_UP_PERIOD_CACHE_FILE = "catch_up_period.txt";
}
