/*
 * Holds one LiveData for keyword groups and routes calls to the repository set by init, which must
 * run before either getter.
 */
package ee.fenrenix.activities.myworld;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import ee.fenrenix.domain.myworld.entity.keywordandname.MyWorldKeywordsAndName;

import java.util.List;

public class MyWorldKeywordViewModel extends ViewModel {
    private MyWorldKeywordRepository keywordRepository;
    /**
     * Lives as long as the ViewModel, which keeps the repository's weak reference to it valid;
     * every fetch updates this same instance.
     */
    private MutableLiveData<List<MyWorldKeywordsAndName>> myWorldFavoritesKeywordsAndNames = new MutableLiveData<>();

    public void init(MyWorldKeywordRepository repository) {
        this.keywordRepository = repository;
    }

    public LiveData<List<MyWorldKeywordsAndName>> getMyWorldFavoritesKeywordsAndNames(String world) {
        return keywordRepository.getWorldIdKeywordsAndNames(myWorldFavoritesKeywordsAndNames, world);
    }

    public MutableLiveData<MyWorldLoaderState> getMyWorldLoaderState() {
        return keywordRepository.getMyWorldLoaderState();
    }
}
