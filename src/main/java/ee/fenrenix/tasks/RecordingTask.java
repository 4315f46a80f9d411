/*
 * Base for recording tasks, which run only when configuration reports recordings available. It
 * shares the property list requested for each recording.
 */
package ee.fenrenix.tasks;

import ee.fenrenix.domain.DataChangeNotifier;

abstract public class RecordingTask extends AuthenticatedTask {
    public static final String LOADED_RECORDING_PROPERTIES = "Events,DurationInSeconds,ChannelId,AvailabilityStart,Name";

    @Override
    protected boolean shouldExecute() {
        return application.configuration.isRecordingsAvailable();
    }

    /**
     * Notifies, on the UI thread, every registered data-change listener that also implements
     * RecordingTaskFailureListener, calling only taskFailed.
     */
    public void sendFailureToActivity() {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                for (DataChangeNotifier.DataChangeListener dataChangeListener : application.dataChangeNotifier.getDataChangeListeners()) {
                    if (dataChangeListener instanceof RecordingTaskFailureListener) {
                        ((RecordingTaskFailureListener) dataChangeListener).taskFailed();
                    }
                }
            }
        });
    }

}
