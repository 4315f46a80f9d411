/*
 * Builds and upgrades the SQLite database from numbered SQL scripts in the asset folder
 * ee/fenrenix/db. The highest script number found there becomes the database version.
 * SQLiteOpenHelper therefore calls onCreate on a fresh install and onUpgrade when a new script
 * raises that number. Both replay, in order, each script above the stored version.
 */
package ee.fenrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ee.fenrenix.utils.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

public class DBOpenHelper extends SQLiteOpenHelper {

    IOUtil io = new IOUtil();

    private static final String MIGRATIONS_DIR = "ee/fenrenix/db";
    private Context context;


    public DBOpenHelper(Context context) {
        // The version must be known before the helper exists, so it is read from the asset listing
        // through a static method that takes the context.
        super(context, "fenrenix", null, getLatestMigrationVersion(context));
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runMigrations(db, 0, getLatestMigrationVersion(context));
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs on every open, before onCreate or onUpgrade, so these settings already
        // hold while migrations execute.
        db.enableWriteAheadLogging();
        db.execSQL("PRAGMA recursive_triggers = true");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runMigrations(db, oldVersion, newVersion);
    }

    private void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("Elisa Elamus", "migrate: " + oldVersion + " -> " + newVersion);
        // The pre-increment skips the version already applied: going from 2 to 4 runs scripts 3
        // and 4, and onCreate's start of 0 runs script 1 through the latest.
        while (++oldVersion <= newVersion) {
            runMigration(db, oldVersion);
        }
    }

    private void runMigration(SQLiteDatabase db, int migration) {
        try {
            InputStream inputStream = context.getResources().getAssets()
                                             .open(MIGRATIONS_DIR + "/migration-" + migration + ".sql");
            // Each string that io.readLines returns is run as its own statement; an IOException
            // aborts the open as a RuntimeException.
            for (String sql : io.readLines(inputStream)) {
                db.execSQL(sql);
            }
        } catch (IOException ex) {
            Log.e("Elisa Elamus",  "migration #" + migration + " failed", ex);
            throw new RuntimeException(ex);
        }
    }

    static int getLatestMigrationVersion(Context context) {
        SortedSet<Integer> migrationVersions = new TreeSet<>();
        for (String migrationFile : Arrays.asList(getMigrationFileNames(context))) {
            int migrationVersion =
                    Integer.parseInt(migrationFile.replaceAll("migration-(\\d+).sql", "$1"));
            migrationVersions.add(migrationVersion);
        }
        return migrationVersions.last();
    }

    private static String[] getMigrationFileNames(Context context) {
        try {
            return context.getResources().getAssets().list(MIGRATIONS_DIR);
        } catch (IOException ex) {
            Log.e("Elisa Elamus", "migrations file name listing failed", ex);
            throw new RuntimeException(ex);
        }
    }
}
