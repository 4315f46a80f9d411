/*
 * Callbacks that data-change listeners implement to hear about recording task failure or exceeded
 * quota.
 */
package ee.fenrenix.tasks;

public interface RecordingTaskFailureListener {
    void taskFailed();
    void quotaExceeded();
}
