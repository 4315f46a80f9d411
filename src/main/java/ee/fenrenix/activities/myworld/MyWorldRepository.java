/*
 * Fetches MyWorld categories, titles, events and keywords through the MyWorld service and hands
 * each result to the UI as LiveData. A getter starts a request and returns a LiveData at once;
 * onResponseReceived later dispatches the JSON by task class and fills the matching holder.
 * Category and title requests are matched to their holders by the task id the service returns,
 * kept in two LongSparseArray maps. Event, keyword and event-list requests each write to one field
 * that the latest call replaces. Main categories are also stored in Preferences, so a later start
 * can show them before the network answers.
 */
package ee.fenrenix.activities.myworld;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.LongSparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import ee.fenrenix.MainApplication;
import ee.fenrenix.activities.Preferences;
import ee.fenrenix.domain.myworld.entity.TstvEventWithEventId;
import ee.fenrenix.domain.myworld.entity.categories.CategoryResponse;
import ee.fenrenix.domain.myworld.entity.titles.Event;
import ee.fenrenix.domain.myworld.entity.titles.TitleResponse;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.catchup.LoadCatchUpPeriod;
import ee.fenrenix.tasks.myworld.EventByTstvEventIdTask;
import ee.fenrenix.tasks.myworld.EventsByTstvEventListTask;
import ee.fenrenix.tasks.myworld.HLSRTEventByTstvEventIdTask;
import ee.fenrenix.tasks.myworld.MyWorldCategoriesByIdTask;
import ee.fenrenix.tasks.myworld.MyWorldTitlesTask;
import ee.fenrenix.tasks.myworld.TitleKeywordsByEventIdTask;
import ee.fenrenix.utils.GsonHelper;
import ee.fenrenix.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MyWorldRepository extends MyWorldBaseRepository {
    /**
     * Catch-up period, seeded in the constructor with the default product's period so readers such
     * as MyWorldTitleAdapter have a value from the start; LoadCatchUpPeriod responses replace it
     * with a number of days.
     */
    private MutableLiveData<Integer> myWorldCatchUpPeriod = new MutableLiveData<>();
    private MutableLiveData<CategoryResponse> worldMainCategoriesLiveData = new MutableLiveData<>();
    private MutableLiveData<Collection<String>> myWorldCatchupChannelIdsLiveData = new MutableLiveData<>();
    /**
     * Pending sub-category requests, keyed by the task id the service returned; an entry is
     * removed once its response arrives.
     */
    private LongSparseArray<MutableLiveData<CategoryResponse>> categoryDataMap = new LongSparseArray<>();
    /**
     * Pending title pages, keyed by task id in the same way as categoryDataMap and removed on
     * response.
     */
    private LongSparseArray<MutableLiveData<TitleResponse>> titleDataMap = new LongSparseArray<>();
    /**
     * Single-slot holders: each request method below replaces the instance, so a response is
     * written only to the LiveData handed to the most recent caller.
     */
    private MutableLiveData<Event> eventByTstvEventIdLiveData;
    private MutableLiveData<Event> hlsrtEventByTstvEventIdLiveData;
    /**
     * Shared by keyword lookups by event id and by title id; whichever was called last receives
     * the next TitleKeywordsByEventIdTask result.
     */
    private MutableLiveData<TitleKeywordsByEventIdTask.TitleKeywords> titleKeywordsByEventIdLiveData;
    private MutableLiveData<List<TstvEventWithEventId>> eventsByTstvEventListLiveData;

    /**
     * Task id of the last main-categories request; onMyWorldCategoriesByIdReceived compares
     * against it to tell the main list from sub-category lists.
     */
    private long worldMainCategoriesTaskId;

    public MyWorldRepository(MainApplication application) {
        super(application);
        myWorldCatchUpPeriod.setValue(MyWorldCatchUpPeriodResolver.getMyWorldCatchUpPeriod(MyWorldCatchUpPeriodResolver.DEFAULT_CATCHUP_PRODUCT));
        // Starts as an empty list rather than null, until setMyWorldCatchUpChannels supplies the
        // ids.
        myWorldCatchupChannelIdsLiveData.setValue(Collections.<String>emptyList());
    }

    /**
     * Clears the stored main categories and swaps in a fresh, empty holder, so the next
     * getMyWorldMainCategoriesById call finds no value and requests them again. Observers of the
     * previous holder stay attached to that old instance.
     */
    public void resetRepository() {
        Preferences preferences = new Preferences(getApplication());
        preferences.setMyWorldMainCategories(null);
        worldMainCategoriesLiveData = new MutableLiveData<>();
    }


    /**
     * Once the holder has a value it is returned as is and no request is made. Otherwise any
     * categories stored in Preferences are published first, and then a request is always started;
     * getMyWorldService receives true only when nothing was stored. The task id is kept so the
     * response is routed back to this holder and saved again.
     */
    public LiveData<CategoryResponse> getMyWorldMainCategoriesById(String sessionId) {
        if (worldMainCategoriesLiveData.getValue() == null) {
            Preferences preferences = new Preferences(getApplication());

            CategoryResponse mainCategories = preferences.getMyWorldMainCategories();

            if (mainCategories != null) {
                worldMainCategoriesLiveData.setValue(mainCategories);
            }

            boolean noCachedMainCategories = mainCategories == null;
            worldMainCategoriesTaskId = getMyWorldService(noCachedMainCategories).getMyWorldCategories(sessionId);

        }
        return worldMainCategoriesLiveData;
    }

    /**
     * Each call starts a new request and creates a new holder, registered under the returned task
     * id so onMyWorldCategoriesByIdReceived can find it.
     */
    public LiveData<CategoryResponse> getCategoryResponseMutableLiveData(String myWorldCategoryCode) {
        long worldCategoryTaskId = getMyWorldService().getMyWorldCategories(myWorldCategoryCode);

        MutableLiveData<CategoryResponse> worldCategoryLiveData = new MutableLiveData<>();

        categoryDataMap.put(worldCategoryTaskId, worldCategoryLiveData);

        return worldCategoryLiveData;
    }

    /**
     * An offset of zero or below counts as the main category menu and uses
     * getMyWorldService(true). For example, offset 0 takes the true branch and offset 20 the false
     * one; the same code and offset are sent in both cases.
     */
    public LiveData<TitleResponse> getTitleResponseMutableLiveData(String code, int offset) {
        boolean isInMainCategoryMenu = offset <= 0;
        long worldTitlesTaskId = (isInMainCategoryMenu) ?
                getMyWorldService(true).getMyWorldTitles(code, offset) :
                getMyWorldService(false).getMyWorldTitles(code, offset);


        MutableLiveData<TitleResponse> worldTitlesLiveData = new MutableLiveData<>();

        // Registered under the task id so onMyWorldTitlesReceived can deliver the page to this
        // holder.
        titleDataMap.put(worldTitlesTaskId, worldTitlesLiveData);

        return worldTitlesLiveData;
    }


    public LiveData<Event> getEventByTstvEventId(String tstvEventId) {
        eventByTstvEventIdLiveData = new MutableLiveData<>();
        getMyWorldService().getEventByTstvEventId(tstvEventId);
        return eventByTstvEventIdLiveData;
    }

    public LiveData<Event> getHLSRTEventByTstvEventId(String tstvEventId) {
        hlsrtEventByTstvEventIdLiveData = new MutableLiveData<>();
        getMyWorldService().getHLSRTEventByTstvEventId(tstvEventId);
        return hlsrtEventByTstvEventIdLiveData;
    }

    public LiveData<TitleKeywordsByEventIdTask.TitleKeywords> getTitleKeywordsByEventId(String tstvEventId) {
        titleKeywordsByEventIdLiveData = new MutableLiveData<>();
        getMyWorldService().getTitleKeywordsByEventId(tstvEventId);
        return titleKeywordsByEventIdLiveData;
    }

    /**
     * Writes to the same holder as getTitleKeywordsByEventId; onTitleKeywordsByIdReceived tells
     * the two reply shapes apart by their Event or Title key.
     */
    public LiveData<TitleKeywordsByEventIdTask.TitleKeywords> getTitleKeywordsByTitleId(String titleId) {
        titleKeywordsByEventIdLiveData = new MutableLiveData<>();
        getMyWorldService().getTitleKeywordsByTitleId(titleId);
        return titleKeywordsByEventIdLiveData;
    }

    public LiveData<Integer> getMyWorldCatchUpPeriod() {
        return myWorldCatchUpPeriod;
    }

    //--- HANDLE RESPONSE ---

    @Override
    protected void onLoadingDone() {

    }

    /**
     * Routes each task result by its class. The checks are independent ifs, but a class can equal
     * only one of them. Every branch except the catch-up period calls removeRequest after handling
     * the data.
     */
    @Override
    public void onResponseReceived(Class<? extends Task> taskClass, JsonElement element, long requestId) {
        if (taskClass.equals(MyWorldCategoriesByIdTask.class)) {
            onMyWorldCategoriesByIdReceived(element, requestId);
            removeRequest();
        }

        if (taskClass.equals(MyWorldTitlesTask.class)) {
            onMyWorldTitlesReceived(element, requestId);
            removeRequest();
        }

        // If no request has been made yet, the holder is null and the data is dropped, but
        // removeRequest still runs.
        if (taskClass.equals(EventByTstvEventIdTask.class)) {
            if (eventByTstvEventIdLiveData != null) {
                Event event = EventByTstvEventIdTask.getEvent(element);
                eventByTstvEventIdLiveData.setValue(event);
            }
            removeRequest();
        }

        if (taskClass.equals(HLSRTEventByTstvEventIdTask.class)) {
            if (hlsrtEventByTstvEventIdLiveData != null) {
                Event event = HLSRTEventByTstvEventIdTask.getEvent(element);
                hlsrtEventByTstvEventIdLiveData.setValue(event);
            }
            removeRequest();
        }

        if (taskClass.equals(TitleKeywordsByEventIdTask.class)) {
            onTitleKeywordsByIdReceived(element);
            removeRequest();
        }

        if (taskClass.equals(EventsByTstvEventListTask.class)) {
            onEventsByTstvEventsReceived(element);
            removeRequest();
        }

        // Catch-up period results update the value without calling removeRequest.
        if (taskClass.equals(LoadCatchUpPeriod.class)) {
            onMyWorldCatchUpPeriodReceived(element);
        }
    }

    /**
     * MyWorldCatchUpPeriodResolver picks the number of days from the response object, and that
     * value replaces the constructor's default.
     */
    private void onMyWorldCatchUpPeriodReceived(JsonElement element) {
        JsonObject result = element.getAsJsonObject();
        MyWorldCatchUpPeriodResolver resolver = new MyWorldCatchUpPeriodResolver();
        int catchUpPeriodDays = resolver.findMyWorldCatchUpPeriodInDays(result);
        myWorldCatchUpPeriod.setValue(catchUpPeriodDays);
    }

    /**
     * Reads the array at TstvEvents.TstvEvent and maps it with Gson to TstvEventWithEventId items.
     * A reply without TstvEvents posts null, so observers must handle a null list.
     */
    private void onEventsByTstvEventsReceived(JsonElement element) {
        if (eventsByTstvEventListLiveData != null) {
            JsonObject result = element.getAsJsonObject();
            if (result.has("TstvEvents")) {
                JsonArray tstvEvents = result.getAsJsonObject("TstvEvents").getAsJsonArray("TstvEvent");

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TstvEventWithEventId objects rather than untyped maps.
                TypeToken<List<TstvEventWithEventId>> token = new TypeToken<List<TstvEventWithEventId>>() {};

                List<TstvEventWithEventId> events = GsonHelper.getGson().fromJson(tstvEvents, token.getType());
                eventsByTstvEventListLiveData.setValue(events);
            } else {
                eventsByTstvEventListLiveData.setValue(null);
            }
        }
    }

    /**
     * An Event reply maps straight to TitleKeywords. A Title reply holds a single title, so it is
     * wrapped as a one-item list in a new TitleKeywords. Any other reply posts null.
     */
    private void onTitleKeywordsByIdReceived(JsonElement element) {
        if (titleKeywordsByEventIdLiveData != null) {
            JsonObject result = element.getAsJsonObject();
            if (result.has("Event")) {
                TitleKeywordsByEventIdTask.TitleKeywords eventTitleKeywords = GsonHelper.getGson().fromJson(result.get("Event"), TitleKeywordsByEventIdTask.TitleKeywords.class);
                titleKeywordsByEventIdLiveData.setValue(eventTitleKeywords);
            } else if (result.has("Title")) {
                TitleKeywordsByEventIdTask.TitleKeywords titleTitleKeywords = new TitleKeywordsByEventIdTask.TitleKeywords();
                // Expects the no-argument TitleKeywords to already hold a titles object, since
                // only its title list is assigned here.
                titleTitleKeywords.titles.title = new ArrayList<>();
                titleTitleKeywords.titles.title.add(GsonHelper.getGson().fromJson(result.getAsJsonObject("Title"), TitleKeywordsByEventIdTask.Title.class));
                titleKeywordsByEventIdLiveData.setValue(titleTitleKeywords);
            } else {
                titleKeywordsByEventIdLiveData.setValue(null);
            }
        }
    }


    /**
     * A request id equal to the main-categories task id stores the raw JSON in Preferences and
     * updates the main holder. Any other id goes to its registered holder, whose entry is then
     * dropped; an unknown id is parsed and ignored.
     */
    protected void onMyWorldCategoriesByIdReceived(JsonElement response, long requestId) {
        Logger.d(getClass().getSimpleName(), "onWorldCategoriesReceived: " + response);

        CategoryResponse categories = GsonHelper.getGson().fromJson(response, CategoryResponse.class);
        if (requestId == worldMainCategoriesTaskId) {
            Preferences preferences = new Preferences(getApplication());
            preferences.setMyWorldMainCategories(response);

            worldMainCategoriesLiveData.setValue(categories);
        } else {
            MutableLiveData<CategoryResponse> categoryLiveData = categoryDataMap.get(requestId);
            if (categoryLiveData != null) {
                categoryLiveData.setValue(categories);
            }

            categoryDataMap.remove(requestId);
        }
    }

    /**
     * Delivers the parsed page to the holder registered under this request id, if there is one,
     * and always removes that entry so the map holds only pending requests.
     */
    protected void onMyWorldTitlesReceived(JsonElement response, long requestId) {
        TitleResponse titles = GsonHelper.getGson().fromJson(response, TitleResponse.class);
        MutableLiveData<TitleResponse> titlesLiveData = titleDataMap.get(requestId);

        if (titlesLiveData != null) {
            titlesLiveData.setValue(titles);
        }
        titleDataMap.remove(requestId);
    }

    @Override
    public void onFail(Class<? extends Task> taskClass, String errorString, Exception e) {
        super.onFail(taskClass, errorString, e);
    }


    /**
     * Replaces the single holder; onEventsByTstvEventsReceived fills the latest one.
     */
    public LiveData<List<TstvEventWithEventId>> getEventsByTstvEventList(List<TstvEvent> tstvEvents) {
        eventsByTstvEventListLiveData = new MutableLiveData<>();
        getMyWorldService().getEventsByTstvEventList(tstvEvents);
        return eventsByTstvEventListLiveData;
    }
    /**
     * Stores the catch-up channel ids that MyWorldTitleAdapter reads through
     * getStbCatchUpChannelIds when deciding whether to show the play icon.
     */
    public void setMyWorldCatchUpChannels(Collection<String> myWorldCatchUpChannelIds) {
        myWorldCatchupChannelIdsLiveData.setValue(myWorldCatchUpChannelIds);
    }
    public LiveData<Collection<String>> getMyWorldCatchupChannelIdsLiveData() {
        return myWorldCatchupChannelIdsLiveData;
    }
}
