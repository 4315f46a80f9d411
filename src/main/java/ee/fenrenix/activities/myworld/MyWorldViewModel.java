/*
 * Gives MyWorld screens LiveData from a MyWorldRepository, passing every request straight through
 * without keeping results of its own. init must run before any getter, since each getter
 * dereferences the repository.
 */
package ee.fenrenix.activities.myworld;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import ee.fenrenix.domain.myworld.entity.EntitledChannel;
import ee.fenrenix.domain.myworld.entity.TstvEventWithEventId;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.TitleResponse;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.tasks.myworld.TitleKeywordsByEventIdTask;

import java.util.List;

public class MyWorldViewModel extends ViewModel {
    private MyWorldRepository myWorldRepository;

    public MyWorldViewModel() {
    }

    /**
     * Only the first repository is kept and later calls are ignored, so a ViewModel that outlives
     * an activity recreation keeps using its original repository.
     */
    public void init(MyWorldRepository myWorldRepository) {
        if (this.myWorldRepository == null) {
            this.myWorldRepository = myWorldRepository;
        }
    }

    public LiveData<String> getMyWorldId() {
        return myWorldRepository.getWorldIdMutableLiveData();
    }

    public LiveData<CategoryResponse> getMyWorldCategoriesById(String myWorldCategoryCode) {
        return myWorldRepository.getCategoryResponseMutableLiveData(myWorldCategoryCode);
    }

    /**
     * The argument is passed on as the repository's sessionId, and the main categories are cached
     * there. In contrast, getMyWorldCategoriesById starts a new request and returns a new LiveData
     * on every call.
     */
    public LiveData<CategoryResponse> getMyWorldMainCategoriesById(String myWorldCategoryCode) {
        return myWorldRepository.getMyWorldMainCategoriesById(myWorldCategoryCode);
    }

    /**
     * Each call creates a fresh LiveData for one page, so observers must subscribe to the one
     * returned for each offset.
     */
    public LiveData<TitleResponse> getMyWorldTitles(String code, int offset) {
        return myWorldRepository.getTitleResponseMutableLiveData(code, offset);
    }

    public LiveData<MyWorldLoaderState> getLoaderState() {
        return myWorldRepository.getMyWorldLoaderState();
    }

    public LiveData<Event> getEventByTstvEventId(String tstvEventId) {
        return myWorldRepository.getEventByTstvEventId(tstvEventId);
    }

    public LiveData<Event> getHLSRTEventByTstvEventId(String tstvEventId) {
        return myWorldRepository.getHLSRTEventByTstvEventId(tstvEventId);
    }

    public LiveData<TitleKeywordsByEventIdTask.TitleKeywords> getTitleKeywordsByEventId(String tstvEventId) {
        return myWorldRepository.getTitleKeywordsByEventId(tstvEventId);
    }

    public LiveData<TitleKeywordsByEventIdTask.TitleKeywords> getTitleKeywordsByTitleId(String titleId) {
        return myWorldRepository.getTitleKeywordsByTitleId(titleId);
    }

    public LiveData<List<EntitledChannel>> getEntitledChannels() {
        return myWorldRepository.getEntitledChannelsLiveData();
    }

    public LiveData<List<TstvEventWithEventId>> getEventsByTstvEventList(List<TstvEvent> tstvEvents) {
        return myWorldRepository.getEventsByTstvEventList(tstvEvents);
    }

    public LiveData<Integer> getMyWorldCatchUpPeriod() {
        return myWorldRepository.getMyWorldCatchUpPeriod();
    }
}
