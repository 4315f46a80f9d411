/*
 * Runs Task subclasses in two ways. startTask puts the class name and data in an Intent to this
 * IntentService, whose worker builds and runs the task, while the runTaskImmediately overloads
 * start a new Thread per task. The class-based paths instantiate through a no-argument
 * constructor, so a task like ZTVEActivation must be passed in as an instance.
 */
package ee.fenrenix.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ee.fenrenix.MainApplication;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.Util;

public class TaskRunnerService extends IntentService {

    public TaskRunnerService() {
        super("Elisa Elamus");
    }

    public static void startTask(Context context, Class<? extends Task> task, String data) {
        Logger.d("TaskRunnerService", "taskClass: " + task.getSimpleName() + " data: " + data);
        boolean isForeground = MainApplication.isForeground();
        Logger.d("TaskRunnerService", "isForeground(): " + isForeground);
        // Outside the foreground, the task is not started and only the debug line above records
        // it.
        if(isForeground) {
            try {
                Intent intent = new Intent(context, TaskRunnerService.class);
                intent.putExtra("class", task.getName());
                intent.putExtra("data", data);
                context.startService(intent);
            } catch (Exception e) {
                Logger.e("TaskRunnerService", "exception: " + Util.stackTraceToString(e));
            }
        }
    }

    public static long runMyWorldTaskImmediately(MainApplication app, Class<? extends Task> task, String data) {
        // The start time in milliseconds serves as the task id and is returned so the caller can
        // match later results to this run.
        long taskId = System.currentTimeMillis();
        try {
            Task t = task.newInstance();
            t.data = data;
            t.taskId = taskId;
            runTaskImmediately(app, t);
        } catch (Exception e) {
            Log.w("Elisa Elamus", "Failed to run task - " + task.getName(), e);
            // Only instantiation and thread-start failures reach notifyFail; exceptions thrown
            // later on the task's own thread are not seen here.
            app.myWorldNotifier.notifyFail(task, data, e);
        }

        return taskId;
    }

    public static void runTaskImmediately(MainApplication app, Class<? extends Task> task, String data) {
        try {
            Task t = task.newInstance();
            t.data = data;
            runTaskImmediately(app, t);
        } catch (Exception e) {
            Log.w("Elisa Elamus", "Failed to run task - " + task.getName(), e);
        }
    }

    public static void runTaskImmediately(MainApplication app, final Task task) {
        new Thread() {
            @Override
            public void run() {
                task.application = app;
                task.doExecute();
            }
        }.start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Both extras come from startTask, and a missing or unknown class name only gets
            // logged by the catch.
            Class<?> taskClass = Class.forName(intent.getExtras().getString("class"));
            Task task = (Task) taskClass.newInstance();
            task.application = ((MainApplication) getApplication());
            task.data = intent.getExtras().getString("data");
            task.doExecute();
        } catch (Exception e) {
            Log.e("Elisa Elamus", "Failed to handle intent " + intent + ": " + e);
        }
    }

}
