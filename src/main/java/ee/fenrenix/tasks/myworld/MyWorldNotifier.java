package ee.fenrenix.tasks.myworld;

import com.google.gson.JsonElement;

import ee.fenrenix.MainLooper;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.utils.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * notifyChange delivers on the main looper, while notifyFail calls listeners on the caller's
 * thread. The listener set is copied on write, so each delivery goes over the listeners it began
 * with, whatever thread adds or removes one meanwhile.
 */
public class MyWorldNotifier {

    private Set<MyWorldChangeListener> myWorldChangeListeners = new CopyOnWriteArraySet<MyWorldChangeListener>();
    private MainLooper mainLooper;

    public MyWorldNotifier(MainLooper mainLooper) {
        this.mainLooper = mainLooper;
    }

    public void addChangeListener(MyWorldChangeListener myWorldChangeListener) {
        myWorldChangeListeners.add(myWorldChangeListener);
    }

    public void removeChangeListener(MyWorldChangeListener myWorldChangeListener) {
        myWorldChangeListeners.remove(myWorldChangeListener);
    }

    public void notifyChange(final Class<? extends Task> clazz, final JsonElement jsonElement, final long taskId) {
        // taskId doubles as the start time in milliseconds. For example, taskId 1000 with the time
        // now at 1250 logs 250ms.
        long resposeTime = System.currentTimeMillis() - taskId;
        Logger.d("API_data", String.format("%5dms %25s, response: %s", resposeTime, clazz.getSimpleName(), jsonElement));
        // Delivery is deferred. A listener removed before the post runs is not called, and one
        // added in between is.
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(clazz, jsonElement, taskId);
            }
        });
    }

    protected Set<MyWorldChangeListener> getMyWorldChangeListeners() {
        return myWorldChangeListeners;
    }

    private void notifyListeners(Class<? extends Task> clazz, Object response, long taskId) {
        // A listener may add or remove listeners from inside onUpdateReceived; the loop goes on
        // over the listeners it began with.
        for (MyWorldChangeListener listener : myWorldChangeListeners) {
            listener.onUpdateReceived(clazz, (JsonElement) response, taskId);
        }
    }

    public void notifyFail(Class<? extends Task> clazz, String taskData, Exception e) {
        for (MyWorldChangeListener listener : myWorldChangeListeners) {
            listener.onFail(clazz, taskData, e);
        }
    }

    public interface MyWorldChangeListener {
        void onUpdateReceived(Class<? extends Task> clazz, JsonElement response, long taskId);

        void onFail(Class<? extends Task> clazz, String taskData, Exception e);
    }

}
