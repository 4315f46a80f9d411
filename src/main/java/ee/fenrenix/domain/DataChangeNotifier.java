package ee.fenrenix.domain;

import ee.fenrenix.MainLooper;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataChangeNotifier {

    public interface DataChangeListener {
        void dataChanged();
    }

    private MainLooper mainLooper;

    /**
     * A listener added twice is notified once. Listeners are notified in the order they were added,
     * so EPGProvider's, added first, rebuilds the visible channels before the screens read them.
     */
    private Set<DataChangeListener> dataChangeListeners = new LinkedHashSet<DataChangeListener>();

    public DataChangeNotifier(MainLooper mainLooper) {
        this.mainLooper = mainLooper;
    }

    public void addChangeListener(DataChangeListener dataChangeListener) {
        dataChangeListeners.add(dataChangeListener);
    }

    public void removeChangeListener(DataChangeListener dataChangeListener) {
        dataChangeListeners.remove(dataChangeListener);
    }

    public Set<DataChangeListener> getDataChangeListeners() {
        return dataChangeListeners;
    }

    /**
     * Notifies listeners in the calling thread.
     */
    @Deprecated
    public void notifyChangeInCurrentThread() {
        notifyListeners();
    }

    /**
     * Notifies listeners in main thread.
     */
    public void notifyChange() {
        // Asynchronous: listeners run later on the main thread, not before this returns.
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }

    private void notifyListeners() {
        // Listeners must not add or remove listeners from dataChanged, since the set is iterated
        // directly.
        for (DataChangeListener dataChangeListener : dataChangeListeners) {
            dataChangeListener.dataChanged();
        }
    }
}
