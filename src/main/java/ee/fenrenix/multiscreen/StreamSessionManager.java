/*
 * Keeps at most one active stream session and replaces it when a new one is requested. Each new
 * session gets a wrapping listener that makes it current only when creation succeeds. The field is
 * therefore null from invalidation until that callback. Renewal recreates a session for the same
 * content and carries the old playback position over. Position reads return 0 when no session
 * exists.
 */
package ee.fenrenix.multiscreen;

import ee.fenrenix.MainApplication;

public class StreamSessionManager {

    public static final int PLAYBACK_POSITION_BEGINNING = 0;

    private MainApplication application;
    StreamSession currentStreamSession;

    public StreamSessionManager(MainApplication application) {
        this.application = application;
    }

    /**
     * The old session is deleted before the new one is requested, even if the new creation later
     * fails.
     */
    public void createStreamSession(StreamSession.ContentType contentType, String contentPrimaryId, StreamSessionManagerListener listener) {
        invalidateCurrentStreamSession();
        getStreamSession(contentType, contentPrimaryId, listener).create();
    }

    public void invalidateCurrentStreamSession() {
        if (currentStreamSession == null) {
            return;
        }
        currentStreamSession.invalidate();
        currentStreamSession = null;
    }

    public void renewCurrentStreamSession(StreamSessionManagerListener sessionRenewListener) {
        if (currentStreamSession == null) {
            return;
        }

        // The previous session is captured because createStreamSession() clears the field, and the
        // renew listener later reads its position.
        StreamSession currentStreamSessionCopy = this.currentStreamSession;

        createStreamSession(currentStreamSessionCopy.contentType, currentStreamSessionCopy.contentPrimaryId,
                getRenewSessionListener(currentStreamSessionCopy, sessionRenewListener));
    }

    public void updatePlaybackPositionInSeconds(int playbackPositionInSeconds) {
        if (currentStreamSession != null) {
            currentStreamSession.updatePlaybackPositionInSeconds(playbackPositionInSeconds);
        }
    }

    public int getPlaybackPositionInSeconds() {
        return currentStreamSession == null ? PLAYBACK_POSITION_BEGINNING : currentStreamSession.getPlaybackPositionInSeconds();
    }

    /**
     * On success the callbacks run in this order: the manager listener makes the new session
     * current, this listener copies the old position into it, and then the caller is notified. The
     * play request has already been queued by then.
     */
    StreamSessionManagerListener getRenewSessionListener(final StreamSession previousStreamSession, final StreamSessionManagerListener listener) {
        return new StreamSessionManagerListener() {
            @Override
            public void sessionCreated(StreamSession newStreamSession) {
                newStreamSession.getStreamSessionData().playbackPositionInSeconds = previousStreamSession.getStreamSessionData().playbackPositionInSeconds;
                listener.sessionCreated(newStreamSession);
            }

            @Override
            public void sessionFailed(String message) {
                listener.sessionFailed(message);
            }
        };
    }

    StreamSession getStreamSession(StreamSession.ContentType contentType, String contentPrimaryId, StreamSessionManagerListener listener) {
        return new StreamSession(application, contentType, contentPrimaryId, getStreamSessionManagerListener(listener));
    }

    StreamSessionManagerListener getStreamSessionManagerListener(final StreamSessionManagerListener listener) {
        return new StreamSessionManagerListener() {
            @Override
            public void sessionCreated(StreamSession currentStreamSession) {
                StreamSessionManager.this.currentStreamSession = currentStreamSession;
                listener.sessionCreated(currentStreamSession);
            }

            @Override
            public void sessionFailed(String message) {
                listener.sessionFailed(message);
            }
        };
    }
}
