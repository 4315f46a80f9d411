/*
 * Base class for migration steps. It holds the Context given at construction, which the migrator
 * supplies by reflection through a single-Context constructor, and leaves run to subclasses.
 */
package ee.fenrenix.migrator.migrations;

import android.content.Context;

import ee.fenrenix.MainApplication;

abstract public class Migration {

    Context context;

    public Migration(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when the context is null or its application context is not
     * a MainApplication.
     */
    protected MainApplication getMainApplication() {
        try {
            return (MainApplication) context.getApplicationContext();
        } catch (Exception ignored) {
            return null;
        }
    }

    abstract public void run();

}
