/*
 * Sends Starbox remote command strings through application.send, only while configuration reports
 * the remote available. executeStarboxCommand builds the command line and starts the task on its
 * own thread.
 */
package ee.fenrenix.tasks;

import android.content.Context;
import android.os.Vibrator;

import ee.fenrenix.MainApplication;

public class StarboxTask extends Task {
    public static final String BACK = "BACK";
    public static final String DOWN = "DOWN";
    public static final String FFW = "FFW";
    public static final String LEFT = "LEFT";
    public static final String MENU = "MENU";
    public static final String OK = "OK";
    public static final String PAUSE = "PAUSE";
    public static final String PLAY = "PLAY";
    public static final String PLAY_EVENT = "PLAY_EVENT";
    public static final String PLAY_RECORDING = "PLAY_RECORDING";
    public static final String POWER = "POWER";
    public static final String REW = "REW";
    public static final String RIGHT = "RIGHT";
    public static final String SEEK = "SEEK";
    public static final String STOP = "STOP";
    public static final String SWITCH_CHANNEL = "SWITCH_CHANNEL";
    public static final String UP = "UP";
    public static final String VOLUME = "VOLUME";
    public static final String VOLUME_SET = "VOLUME_SET";

    @Override
    protected boolean shouldExecute() {
        return application.configuration.isRemoteAvailable();
    }

    @Override
    protected void execute() {
        application.send(data);
    }

    public static boolean executeStarboxCommand(MainApplication application, String command, String data) {
        // Returns false without starting anything while the Starbox state reports offline.
        if (application.getStarboxState().isOffline()) {
            return false;
        }
        if(data != null) {
            // The argument is appended after a space, so SWITCH_CHANNEL with data 5 becomes
            // SWITCH_CHANNEL 5. Null data sends the bare command.
            command += " " + data;
        }
        TaskRunnerService.runTaskImmediately(application, StarboxTask.class, command);
        // The 50 ms vibration fires once the thread is started, before the send finishes, and true
        // means only that the task was started.
        Vibrator v = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
        return true;
    }
}
