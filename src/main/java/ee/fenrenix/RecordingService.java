/*
 * Starts recording and deletion tasks for events on behalf of an activity. Each task runs through
 * TaskRunnerService.runTaskImmediately with the activity's application. Deleting a completed
 * recording first shows a confirmation alert that holds the cancel callback, while an unfinished
 * recording is cancelled at once through the same callback. The optional Runnable is called right
 * after the task is handed to the runner.
 */
package ee.fenrenix;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.activities.DeleteRecordingAlert;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.tasks.CancelRecordingTask;
import ee.fenrenix.tasks.EnableRecordingTask;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.TaskRunnerService;

/**
 * Fascade for recording tasks.
 */
public class RecordingService {

    public interface DeleteRecordingCallback {
        void execute();
    }

    BaseActivity context;

    public RecordingService(BaseActivity context) {
        this.context = context;
    }

    public void startRecording(Event event, Runnable onTaskStarted) {
        runTask(EnableRecordingTask.class, event.id);
        runCallback(onTaskStarted);
    }

    public void deleteRecording(Recording recording, Runnable onTaskStarted) {
        DeleteRecordingCallback callback = getDeleteRecordingCallback(recording, onTaskStarted);
        // Only completed recordings get a confirmation alert; for others the callback runs
        // directly, so both paths start CancelRecordingTask with the recording id.
        if (recording.isCompleted()) {
            showDeleteRecordingAlert(recording, callback);
        } else {
            callback.execute();
        }
    }


    void showDeleteRecordingAlert(Recording recording, DeleteRecordingCallback callback) {
        new DeleteRecordingAlert(this.context, recording.title, callback).show();
    }

    /**
     * The returned callback captures the recording and Runnable, and nothing runs until execute is
     * called, either directly or by the alert.
     */
    DeleteRecordingCallback getDeleteRecordingCallback(final Recording recording, final Runnable onTaskStarted) {
        return new DeleteRecordingCallback() {
            public void execute() {
                runTask(CancelRecordingTask.class, recording.id);
                runCallback(onTaskStarted);
            }
        };
    }

    void runTask(Class<? extends Task> taskClass, String id) {
        TaskRunnerService.runTaskImmediately(context.getMainApplication(), taskClass, id);
    }

    /**
     * A null Runnable is allowed and is skipped.
     */
    void runCallback(Runnable onTaskStarted) {
        if (onTaskStarted != null) {
            onTaskStarted.run();
        }
    }
}
