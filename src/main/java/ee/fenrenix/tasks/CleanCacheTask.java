/*
 * Base for tasks that delete one cached file named by the subclass, then run the subclass's
 * notification on the UI thread, always after the delete call.
 */
package ee.fenrenix.tasks;

public abstract class CleanCacheTask extends Task {

    @Override
    protected void execute() {
        deleteFile();
        notifyDelete();
    }

    void deleteFile() {
        application.deleteFile(getFileName());
    }

    public void notifyDelete() {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                notifyInUIThread();
            }
        });
    }

    public abstract String getFileName();
    public abstract void notifyInUIThread();
}
