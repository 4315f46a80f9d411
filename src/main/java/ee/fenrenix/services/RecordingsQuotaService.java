/*
 * Caches the user's total and available recording quota in minutes and notifies registered
 * listeners whenever new values are set. fetch() only starts a loading task; the values arrive
 * later through setRecordingsQuota().
 */
package ee.fenrenix.services;

import ee.fenrenix.MainApplication;
import ee.fenrenix.tasks.LoadRecordingsQuotaTask;

import java.util.ArrayList;
import java.util.List;

public class RecordingsQuotaService {

    private List<Runnable> changeListeners = new ArrayList<>();
    private MainApplication application;
    private int totalRecordingsQuotaInMinutes;
    private int availableRecordingsQuotaInMinutes;

    public RecordingsQuotaService(MainApplication application) {
        this.application = application;
    }

    public void addChangeListener(Runnable runnable) {
        changeListeners.add(runnable);
    }

    public void fetch() {
        application.startTask(LoadRecordingsQuotaTask.class, null);
    }

    /**
     * Returns an integer percentage rounded down, or 0 when no total is known. Example: total 600
     * and available 150 give 150*100/600 = 25.
     */
    public int getAvailableRecordingsQuotaPercentage() {
        return totalRecordingsQuotaInMinutes != 0 ? availableRecordingsQuotaInMinutes * 100 / totalRecordingsQuotaInMinutes : 0;
    }

    public void setRecordingsQuota(int totalRecordingsQuotaInMinutes, int availableRecordingsQuotaInMinutes) {
        this.totalRecordingsQuotaInMinutes = totalRecordingsQuotaInMinutes;
        this.availableRecordingsQuotaInMinutes = availableRecordingsQuotaInMinutes;
        triggerChange();
    }

    public int getUsedRecordingsQuotaInMinutes() {
        return totalRecordingsQuotaInMinutes - availableRecordingsQuotaInMinutes;
    }

    public int getTotalRecordingsQuotaInMinutes() {
        return totalRecordingsQuotaInMinutes;
    }

    public int getAvailableRecordingsQuotaInMinutes() {
        return availableRecordingsQuotaInMinutes;
    }

    /**
     * Listeners run synchronously on the calling thread in registration order. None are ever
     * removed.
     */
    private void triggerChange() {
        for (Runnable runnable : changeListeners) {
            runnable.run();
        }
    }
}
