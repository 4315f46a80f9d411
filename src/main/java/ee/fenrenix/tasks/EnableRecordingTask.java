/*
 * Asks the server to record the event whose id is in data, then routes the outcome. createUri is
 * overridden to wrap the id in an Event record path, and the PUT is sent with authentication data.
 * A response with a Recording is parsed and added to the EPG provider on the UI thread. An error
 * whose InternalError is EQuotaExceeded notifies quota listeners. Any other response, or any
 * exception, is logged and reported as a failure.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.fenrenix.domain.DataChangeNotifier;
import ee.fenrenix.domain.Recording;

import org.apache.http.client.methods.HttpPut;

public class EnableRecordingTask extends RecordingTask {

    @Override
    protected void executeAuthenticated() {
        String eventId = data;
        
        // A non-null value marks failure; the quota branch leaves it null, so a quota error does
        // not also trigger the generic failure.
        String errorMessage = null;
        try {
            JsonObject result = executeHttpRequest(withAuthenticationData(new HttpPut(createUri(eventId))));
            Recording recording = getRecording(result);
            if (recording != null) {
                Log.i("Acme TV", "Recording enabled for event " + eventId);
                sendRecordingToEPG(recording);
            } else if (isQuotaExceeded(result)) {
                sendQuotaExceededToActivity();
            } else {
                errorMessage = result.toString();
            }
        } catch (Exception e) {
            errorMessage = e.toString();
        }
        if (errorMessage != null) {
            Log.w("Acme TV", "Failed to enable recording for event " + eventId + ": " + errorMessage);
            sendFailureToActivity();
        }
    }

    private void sendQuotaExceededToActivity() {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // Only listeners that also implement RecordingTaskFailureListener receive
                // quotaExceeded; the others are skipped.
                for (DataChangeNotifier.DataChangeListener dataChangeListener : application.dataChangeNotifier.getDataChangeListeners()) {
                    if (dataChangeListener instanceof RecordingTaskFailureListener) {
                        ((RecordingTaskFailureListener)dataChangeListener).quotaExceeded();
                    }
                }
            }
        });
    }

    boolean isQuotaExceeded(JsonObject response) {
        // Each check runs only when the previous one passed, so a missing key yields false instead
        // of a null dereference; {"Error":{"InternalError":"EQuotaExceeded"}} yields true.
        return response.has("Error")
                && response.getAsJsonObject("Error").has("InternalError")
                && response.getAsJsonObject("Error").get("InternalError").getAsString().equals("EQuotaExceeded");
    }

    @Override
    protected String createUri(String fragment) {
        // For fragment "123" the base receives
        // "/Event/123/Props/Events,DurationInSeconds,ChannelId,AvailabilityStart,Name/Record".
        return super.createUri("/Event/" + fragment + "/Props/Events,DurationInSeconds,ChannelId,AvailabilityStart,Name/Record");
    }

    private void sendRecordingToEPG(final Recording recording) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.addRecording(recording);
            }
        });
    }

    Recording getRecording(JsonObject response) {
        JsonElement recording = response.get("Recording");
        // A missing Recording key gives null, which sends executeAuthenticated on to the quota
        // check.
        return recording == null ? null : LoadRecordingsTask.parseRecording(recording);
    }
}
