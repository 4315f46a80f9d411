/*
 * Cancels a recording on the server with an authenticated DELETE, treating the task's data string
 * as the recording id.
 */
package ee.fenrenix.tasks;

import android.util.Log;

import com.google.gson.JsonObject;

import org.apache.http.client.methods.HttpDelete;

public class CancelRecordingTask extends RecordingTask {

    private static final String TAG = "Elisa Elamus";

    @Override
    protected void executeAuthenticated() {
        String recordingId = data;
        String error;
        try {
            String url = createUri("/Recording/" + recordingId);
            HttpDelete httpDelete = new HttpDelete(url);
            JsonObject jsonResponse = executeHttpRequest(withAuthenticationData(httpDelete));
            // An empty JSON object means success; any other body is treated as an error message.
            if (jsonResponse.entrySet().isEmpty()) {
                error = null;
                Log.i(TAG, "Recording cancelled: " + recordingId);
                // Removal from the program guide is posted to the UI thread. An error body and an
                // exception both end in a logged warning and sendFailureToActivity().
                sendCancelToEPG(recordingId);
            } else {
                error = jsonResponse.toString();
            }
        } catch (Exception e) {
            error = e.toString();
        }
        if (error != null) {
            Log.w(TAG, "Failed to cancel recording with id " + recordingId + ": " + error);
            sendFailureToActivity();
        }

    }

    private void sendCancelToEPG(final String recordingId) {
        application.runInUIThread(new Runnable() {
            @Override
            public void run() {
                application.epgProvider.removeRecording(recordingId);
            }
        });
    }

}
