/*
 * Represents one multiscreen playback session for a channel, event or recording, and drives its
 * server-side lifecycle through asynchronous tasks. create() starts a creation task for the
 * content type, and that task reports back through created() or creationFailed(). created() stores
 * the session data, sends a play request and then notifies the listener. During playback,
 * updatePlaybackPositionInSeconds() records the position and throttles keep-alive and
 * bookmark-save tasks by elapsed time. invalidate() saves a final bookmark and deletes the
 * session. Every method that reads the session data expects created() to have run first.
 */
package ee.fenrenix.multiscreen;

import ee.fenrenix.MainApplication;
import ee.fenrenix.tasks.bookmark.BookmarkSave;
import ee.fenrenix.tasks.multiscreen.ChannelCreateStreamSession;
import ee.fenrenix.tasks.multiscreen.EventCreateStreamSession;
import ee.fenrenix.tasks.multiscreen.MultiscreenActionTask;
import ee.fenrenix.tasks.multiscreen.MultiscreenCreateStreamSession;
import ee.fenrenix.tasks.multiscreen.RecordingCreateStreamSession;
import ee.fenrenix.utils.AsyncTaskHelper;
import ee.fenrenix.utils.DateUtil;

public class StreamSession {

    public enum ContentType {
        CHANNEL, EVENT, RECORDING
    }

    /**
     * Both intervals are in milliseconds: keep-alive runs at most every 120000 ms (two minutes)
     * and bookmark saves at most every 60000 ms (one minute).
     */
    static final int KEEP_ALIVE_TASK_RUN_INTERVAL_IN_MILLIS = 2 * 60 * 1000;
    static final int BOOKMARK_SAVE_TASK_RUN_INTERVAL_IN_MILLIS = 1 * 60 * 1000;

    private MainApplication application;

    AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper();

    final ContentType contentType;
    public final String contentPrimaryId;
    StreamSessionManagerListener listener;
    private StreamSessionData streamSessionData;

    /**
     * Both timestamps start at construction time. The first keep-alive and the first bookmark save
     * therefore wait a full interval after this object is built, not after playback begins.
     */
    long bookmarkSaveTaskLastRanAtMillisFromEpoch = DateUtil.now();
    long keepAliveTaskLastRanAtMillisFromEpoch = DateUtil.now();

    public StreamSession(MainApplication application, ContentType contentType, String contentPrimaryId, StreamSessionManagerListener listener) {
        this.application = application;
        this.contentType = contentType;
        this.contentPrimaryId = contentPrimaryId;
        this.listener = listener;
    }

    /**
     * Starts the asynchronous creation request. If contentType matches no case, nothing is sent
     * and no listener callback ever fires.
     */
    public void create() {
        MultiscreenCreateStreamSession task = getMultiscreenTask();
        if (task != null) {
            asyncTaskHelper.runNewAsyncTask(task);
        }
    }

    /**
     * Called by the creation task on success. The data must be stored before the play request,
     * which reads its sessionId. It must also be stored before the listener runs, because
     * listeners read it through getStreamSessionData().
     */
    public void created(StreamSessionData streamSessionData) {
        this.streamSessionData = streamSessionData;
        sendPlayRequest();
        listener.sessionCreated(this);
    }

    public void creationFailed(String message) {
        listener.sessionFailed(message);
    }

    void invalidate() {
        sendDeleteRequest();
    }

    public int getPlaybackPositionInSeconds() {
        return getStreamSessionData().playbackPositionInSeconds;
    }

    /**
     * Non-positive positions are ignored, so a zero never overwrites a known position. Example
     * with construction at t=0: an update at 61 s saves a bookmark only. An update at 125 s sends
     * a keep-alive and, 64 s after the last save, another bookmark.
     */
    void updatePlaybackPositionInSeconds(int newPlaybackPositionInSeconds) {
        if (newPlaybackPositionInSeconds <= 0) {
            return;
        }
        getStreamSessionData().playbackPositionInSeconds = newPlaybackPositionInSeconds;
        if (shouldRunTask(keepAliveTaskLastRanAtMillisFromEpoch, KEEP_ALIVE_TASK_RUN_INTERVAL_IN_MILLIS)) {
            executeKeepAliveTask();
        }
        if (shouldRunTask(bookmarkSaveTaskLastRanAtMillisFromEpoch, BOOKMARK_SAVE_TASK_RUN_INTERVAL_IN_MILLIS)) {
            executeBookmarkSaveTask();
        }
    }

    /**
     * Timestamps are reset when a task is queued, not when it completes. A slow or failed request
     * is therefore not retried before the next interval.
     */
    void executeKeepAliveTask() {
        asyncTaskHelper.runNewAsyncTask(getKeepAliveTask());
        keepAliveTaskLastRanAtMillisFromEpoch = DateUtil.now();
    }

    void executeBookmarkSaveTask() {
        asyncTaskHelper.runNewAsyncTask(getBookmarkSaveTask());
        bookmarkSaveTaskLastRanAtMillisFromEpoch = DateUtil.now();
    }

    /**
     * Example: last run at 1000 ms, now 121000 ms and interval 120000 give 120000 >= 120000, so
     * the task runs.
     */
    boolean shouldRunTask(long lastRanAtMillisFromEpoch, int runIntervalInMillis) {
        long timeFromLastRun = DateUtil.now() - lastRanAtMillisFromEpoch;
        return timeFromLastRun >= runIntervalInMillis;
    }

    /**
     * Picks the creation task for the content type. Each task receives this session so it can
     * report back through created() or creationFailed().
     */
    MultiscreenCreateStreamSession getMultiscreenTask() {
        if (contentType == ContentType.CHANNEL) {
            return new ChannelCreateStreamSession(this, application);
        }
        if (contentType == ContentType.EVENT) {
            return new EventCreateStreamSession(this, application);
        }
        if (contentType == ContentType.RECORDING) {
            return new RecordingCreateStreamSession(this, application);
        }
        return null;
    }

    MultiscreenActionTask getKeepAliveTask() {
        return new MultiscreenActionTask(MultiscreenActionTask.ActionType.KEEPALIVE, getStreamSessionData().sessionId, application);
    }

    BookmarkSave getBookmarkSaveTask() {
        return new BookmarkSave(contentType, getStreamSessionData().titleId, getStreamSessionData().playbackPositionInSeconds, application);
    }

    void sendPlayRequest() {
        asyncTaskHelper.runNewAsyncTask(new MultiscreenActionTask(MultiscreenActionTask.ActionType.PLAY, getStreamSessionData().sessionId, application));
    }

    /**
     * The bookmark save is queued before the delete request so the last position is submitted for
     * this title.
     */
    void sendDeleteRequest() {
        asyncTaskHelper.runNewAsyncTask(getBookmarkSaveTask());
        asyncTaskHelper.runNewAsyncTask(new MultiscreenActionTask(MultiscreenActionTask.ActionType.DELETE, getStreamSessionData().sessionId, application));
    }

    public StreamSessionData getStreamSessionData() {
        return streamSessionData;
    }
}
