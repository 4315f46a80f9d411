/*
 * Fetches a world's keyword groups and writes the parsed list into a LiveData supplied by the
 * caller, using the base repository's counted requests.
 */
package ee.fenrenix.activities.myworld;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;

import ee.fenrenix.MainApplication;
import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.myworld.MyWorldKeywordsAndNamesTask;
import ee.fenrenix.tasks.myworld.MyWorldKeywordsModifyTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyWorldKeywordRepository extends MyWorldBaseRepository {
    /**
     * Held weakly so the repository does not keep the caller's LiveData alive. If it has been
     * collected when the response arrives, the result is dropped but the request is still counted
     * off.
     */
    private WeakReference<MutableLiveData<List<MyWorldKeywordsAndName>>> myWorldFavoritesKeywordsAndNamesReference = new WeakReference<>(null);

    public MyWorldKeywordRepository(MainApplication application) {
        super(application);
    }

    @Override
    protected void onLoadingDone() {

    }

    public LiveData<List<MyWorldKeywordsAndName>> getWorldIdKeywordsAndNames(MutableLiveData<List<MyWorldKeywordsAndName>> myWorldFavoritesKeywordsAndNames, String worldId) {
        myWorldFavoritesKeywordsAndNamesReference = new WeakReference<>(myWorldFavoritesKeywordsAndNames);
        getMyWorldService().getMyWorldKeywordsAndNames(worldId);
        return myWorldFavoritesKeywordsAndNames;
    }

    @Override
    public void onResponseReceived(Class<? extends Task> source, final JsonElement jsonElement, long taskId) {
        if (source.equals(MyWorldKeywordsAndNamesTask.class)) {
            if (myWorldFavoritesKeywordsAndNamesReference.get() != null) {
                myWorldFavoritesKeywordsAndNamesReference.get().setValue(new MyWorldKeywordsAndNamesTask().fromJson(jsonElement));
            }
            // Counted off after the value is set, so observers receive the keywords before the
            // loader state turns to LOADER_DONE.
            removeRequest();
        } else if (source.equals(MyWorldKeywordsModifyTask.class)) {
            removeRequest();
        }
    }
}
