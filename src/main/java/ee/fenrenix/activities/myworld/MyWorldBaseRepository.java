/*
 * Shared base for the My World repositories: it hands out service objects, counts the requests
 * they start, and publishes a loader state from that count. Each getMyWorldService() call adds one
 * pending request and sets LOADER_LOADING. Handlers call removeRequest as responses arrive, and
 * reaching zero sets LOADER_DONE and calls onLoadingDone. World id and entitled channels are
 * cached in the application's data holder, so repositories built on the same application see the
 * same values. Responses for those two are handled here before every response is passed on to
 * onResponseReceived.
 */
package ee.fenrenix.activities.myworld;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import ee.fenrenix.MainApplication;
import ee.fenrenix.domain.myworld.MyWorldDataHolder;
import ee.fenrenix.domain.myworld.entity.EntitledChannel;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.myworld.EntitledChannelsTask;
import ee.fenrenix.tasks.myworld.MyWorldService;
import ee.fenrenix.tasks.myworld.MyWorldsIdsTask;
import ee.fenrenix.utils.GsonHelper;
import ee.fenrenix.utils.Logger;

import java.util.List;

public abstract class MyWorldBaseRepository extends MyWorldErrorBaseRepository {
    private final MainApplication application;
    private MutableLiveData<MyWorldLoaderState> myWorldLoaderState = new MutableLiveData<>();
    private MutableLiveData<String> worldIdMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<List<EntitledChannel>> entitledChannelsLiveData = new MutableLiveData<>();
    /**
     * Requests started through getMyWorldService() that have not yet been counted off;
     * removeRequest never takes it below zero.
     */
    private int requestCount = 0;

    public MainApplication getApplication() {
        return application;
    }

    MyWorldBaseRepository(MainApplication application) {
        this.application = application;
        myWorldLoaderState.setValue(MyWorldLoaderState.LOADER_NONE);
    }

    public String getWorldId() {
        return getDataHolder().getWorldId();
    }

    public void setWorldId(String worldId) {
        getDataHolder().setWorldId(worldId);
    }

    public MutableLiveData<MyWorldLoaderState> getMyWorldLoaderState() {
        return myWorldLoaderState;
    }

    public MutableLiveData<List<EntitledChannel>> getEntitledChannelsLiveData() {
        // Serves the cached list when the holder has one; otherwise starts a counted request whose
        // result onEntitledChannelsReceived sets on this same LiveData.
        if (getDataHolder().isEntitledChannelsSet()) {
            entitledChannelsLiveData.setValue(getDataHolder().getEntitledChannels());
        } else {
            getMyWorldService().getEntitledChannels();
        }
        return entitledChannelsLiveData;
    }

    public MutableLiveData<String> getWorldIdMutableLiveData() {
        // A null or empty id counts as unknown and starts a counted fetch, answered through
        // onMyWorldIdsReceived on this same LiveData.
        if (!TextUtils.isEmpty(getDataHolder().getWorldId())) {
            worldIdMutableLiveData.setValue(getDataHolder().getWorldId());
        } else {
            getMyWorldService().getMyWorldIds();
        }
        return worldIdMutableLiveData;
    }

    private MyWorldDataHolder getDataHolder() {
        return application.myWorldDataHolder;
    }

    private void addRequest() {
        requestCount++;
        updateLoaderState();
    }

    void removeRequest() {
        if (requestCount > 0) {
            requestCount--;
        }
        updateLoaderState();
    }

    @NonNull
    MyWorldService getMyWorldService() {
        return getMyWorldService(true);
    }

    @NonNull
    MyWorldService getMyWorldService(boolean addRequestCount) {
        if (addRequestCount) {
            addRequest();
        }
        return new MyWorldService(application);
    }

    private void updateLoaderState() {
        Logger.d(getClass().getSimpleName(), "updateLoaderState() requestCount: " + requestCount);
        // Zero means nothing is pending. onLoadingDone runs each time this branch is reached,
        // including removeRequest calls made when the count was already zero.
        if (requestCount <= 0) {
            myWorldLoaderState.setValue(MyWorldLoaderState.LOADER_DONE);
            onLoadingDone();
        } else {
            myWorldLoaderState.setValue(MyWorldLoaderState.LOADER_LOADING);
        }
    }

    protected void onLoadingDone() {

    }

    @Override
    public final void onSuccess(Class<? extends Task> source, JsonElement jsonElement, long taskId) {
        // Both checks run for every response, and the response still goes on to onResponseReceived
        // after them.
        if (source.equals(MyWorldsIdsTask.class)) {
            onMyWorldIdsReceived(jsonElement);
            removeRequest();
        }
        if (source.equals(EntitledChannelsTask.class)) {
            onEntitledChannelsReceived(jsonElement);
            removeRequest();
        }
        onResponseReceived(source, jsonElement, taskId);
    }

    private void onEntitledChannelsReceived(JsonElement jsonElement) {
        List<EntitledChannel> entitledChannelList = GsonHelper.getGson().fromJson(jsonElement, new TypeToken<List<EntitledChannel>>() {
        }.getType());
        getDataHolder().setEntitledChannels(entitledChannelList);
        entitledChannelsLiveData.setValue(entitledChannelList);
    }

    protected abstract void onResponseReceived(Class<? extends Task> source, JsonElement jsonElement, long taskId);

    @Override
    public void onFail(Class<? extends Task> source, String errorString, Exception exception) {
        // A failure drops the whole count. postValue is used, which, unlike setValue, may be
        // called off the main thread and applies the value later.
        requestCount = 0;
        myWorldLoaderState.postValue(MyWorldLoaderState.LOADER_FAIL);
        super.onFail(source, errorString, exception);
    }

    protected void onMyWorldIdsReceived(JsonElement jsonElement) {
        Logger.d(getClass().getSimpleName(), "onWorldIdsReceived: " + jsonElement);
        setWorldId(jsonElement.getAsJsonObject().get("id").getAsString());
        worldIdMutableLiveData.setValue(getWorldId());
    }
}
