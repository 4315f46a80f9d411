/*
 * Runs one-off data migrations in ascending number order, each at most once per install. The
 * constructor registers the numbered Migration classes. start times runMigrations, which reads the
 * last run number from Preferences and keeps only the higher-numbered entries. It builds each of
 * those through its Context constructor by reflection, runs it, and then stores its number.
 * Because both maps are TreeMaps, the order of execution follows the numbers, not the order of
 * registration.
 */
package ee.fenrenix.migrator;

import android.content.Context;
import android.util.Log;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.migrator.migrations.Migration;
import ee.fenrenix.migrator.migrations.ResetEPGLastUpdatedToForceDownload;
import ee.fenrenix.migrator.migrations.SetApplicationModeStarboxToExistingUsers;
import ee.fenrenix.migrator.migrations.SetAuthenticatedIfCredentialsSet;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.TreeMap;

public class ApplicationMigrator {

    /**
     * Keyed by migration number; registering the same number again replaces the earlier class.
     */
    Map<Integer, Class<? extends Migration>> migrationMapping = new TreeMap<Integer, Class<? extends Migration>>();

    /**
     * A new migration needs a number above any already stored on devices. For example, with 3
     * stored, a migration registered as 2 would never run.
     */
    public ApplicationMigrator() {
        addMigration(1, SetAuthenticatedIfCredentialsSet.class);
        addMigration(2, SetApplicationModeStarboxToExistingUsers.class);
        addMigration(3, ResetEPGLastUpdatedToForceDownload.class);
    }


    void addMigration(int migrationNumber, Class<? extends Migration> migrationClass) {
        migrationMapping.put(migrationNumber, migrationClass);
    }

    public void start(Context context) {
        Log.i("Elisa Elamus", "Migrator started");
        // The start is stored as a negative value, so adding the current time afterwards gives the
        // elapsed time directly, e.g. -1000 + 1250 = 250 ms.
        long startTime = -System.currentTimeMillis();
        runMigrations(context);
        Log.i("Elisa Elamus", "Migrator finished in " + (startTime + System.currentTimeMillis()) + " ms");
    }

    void runMigrations(Context context) {
        Preferences preferences = getPreferences(context);

        Map<Integer, Class<? extends Migration>> migrationMappingsNotRun = getMigrationsNotRanFor(preferences);

        for (Map.Entry<Integer, Class<? extends Migration>> integerClassEntry : migrationMappingsNotRun.entrySet()) {
            Integer migrationNo = integerClassEntry.getKey();
            Class<? extends Migration> migrationClass = integerClassEntry.getValue();
            Log.i("Elisa Elamus", "Running migration : " + migrationNo + " - " + migrationClass.getSimpleName());
            runMigration(context, migrationClass);
            // The number is recorded after each step, even when instantiation failed and nothing
            // ran, so that step is not retried. If the loop stops partway, the next start resumes
            // after the last recorded number.
            preferences.setLastMigrationNumber(migrationNo);
        }
    }

    void runMigration(Context context, Class<? extends Migration> migrationClass) {
        Migration migration = getMigrationForClass(context, migrationClass);
        // Null means reflection failed; that failure was already logged, and the step is skipped.
        if (migration != null) {
            migration.run();
        }
    }

    Map<Integer, Class<? extends Migration>> getMigrationsNotRanFor(Preferences preferences) {
        Map<Integer, Class<? extends Migration>> notRun = new TreeMap<Integer, Class<? extends Migration>>();

        for (Map.Entry<Integer, Class<? extends Migration>> integerClassEntry : migrationMapping.entrySet()) {
            // Example: if the stored number is 1, only migrations 2 and 3 remain.
            if (integerClassEntry.getKey() <= preferences.getLastMigrationNumber()) continue;
            notRun.put(integerClassEntry.getKey(), integerClassEntry.getValue());
        }

        return notRun;
    }


    Migration getMigrationForClass(Context context, Class<? extends Migration> migrationClass) {
        Migration migration = null;
        try {
            // Each migration class must declare a constructor taking exactly one Context. Any
            // reflection failure, or an exception thrown inside that constructor, is logged and
            // yields null.
            Class[] parameterTypes = new Class[]{Context.class};
            Constructor constructor = migrationClass.getDeclaredConstructor(parameterTypes);
            migration = (Migration) constructor.newInstance(context);
        } catch (Exception e) {
            Log.w("Elisa Elamus", "Failed to instantiate migration: " + migrationClass.getSimpleName());
        }
        return migration;
    }

    /**
     * Builds a fresh Preferences for each run from the given context.
     */
    Preferences getPreferences(Context context) {
        return new Preferences(context);
    }


}
