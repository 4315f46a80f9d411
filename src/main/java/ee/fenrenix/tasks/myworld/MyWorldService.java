/*
 * Turns each My World request into a task class plus string data and runs it at once through
 * TaskRunnerService.runMyWorldTaskImmediately. Methods that return long pass back that call's
 * result, and void methods drop it. The tasks shown here report their responses through
 * myWorldNotifier rather than through these methods.
 */
package ee.fenrenix.tasks.myworld;

import android.content.Context;

import com.google.gson.JsonObject;

import ee.fenrenix.MainApplication;
import ee.fenrenix.domain.myworld.entity.MyWorldFavoritesModifyKeywords;
import ee.fenrenix.domain.myworld.entity.titles.TstvEvent;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.Logger;

import java.util.List;

public class MyWorldService {

    private MainApplication mainApplication;

    public MyWorldService(Context context) {
        // The application context must be a MainApplication, or the cast throws
        // ClassCastException.
        mainApplication = (MainApplication) context.getApplicationContext();
    }

    public void getMyWorldIds() {
        runTask(MyWorldsIdsTask.class, null);
    }

    public long getMyWorldCategories(String id) {
        return runTask(MyWorldCategoriesByIdTask.class, id);
    }

    public void getMyWorldKeywordsAndNames(String id) {
        runTask(MyWorldKeywordsAndNamesTask.class, id);
    }

    public void getMyWorldModifyKeywords(MyWorldFavoritesModifyKeywords key) {
        String myWorldId = mainApplication.myWorldRepository.getWorldId();
        // A missing world id fails here with IllegalArgumentException before any task is started;
        // the id is then read from the repository a second time.
        if (myWorldId == null) {
            throw new IllegalArgumentException("getMyWorldModifyKeywords triggered with worldId==null");
        }
        runTask(MyWorldKeywordsModifyTask.class, MyWorldKeywordsModifyTask.getTaskJsonParams(mainApplication.myWorldRepository.getWorldId(), key));
    }

    public void getTitleKeywordsByEventId(String eventId) {

        runTask(TitleKeywordsByEventIdTask.class, eventId);
    }


    public void getTitleKeywordsByTitleId(String titleId) {

        // Uses the same task class as getTitleKeywordsByEventId, but the title id is wrapped by
        // toJsonData, while an event id goes in bare.
        runTask(TitleKeywordsByEventIdTask.class, TitleKeywordsByEventIdTask.toJsonData(titleId));
    }

    public void getEventByTstvEventId(String tstvEventId) {
        runTask(EventByTstvEventIdTask.class, tstvEventId);
    }


    public void getEventsByTstvEventList(List<TstvEvent> tstvEvents) {
        runTask(EventsByTstvEventListTask.class, EventsByTstvEventListTask.toDataJson(tstvEvents));
    }

    public void getHLSRTEventByTstvEventId(String tstvEventId) {
        runTask(HLSRTEventByTstvEventIdTask.class, tstvEventId);
    }

    public long getMyWorldTitles(String categoryId, int offset) {

        // The category id travels under the worldId key; categoryId c1 with offset 20 gives
        // {"worldId":"c1","offset":20}.
        JsonObject body = new JsonObject();
        body.addProperty("worldId", categoryId);
        body.addProperty("offset", offset);
        return runTask(MyWorldTitlesTask.class, body.toString());
    }

    public void getEntitledChannels() {
        runTask(EntitledChannelsTask.class, null);
    }

    private long runTask(Class<? extends Task> task, String data) {
        // Each request is logged with its task name and data before it runs.
        Logger.d("API_runTask", task.getSimpleName() + " data: " + data);
        return TaskRunnerService.runMyWorldTaskImmediately(mainApplication, task, data);
    }

}
