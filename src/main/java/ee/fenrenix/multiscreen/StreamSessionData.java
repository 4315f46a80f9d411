/*
 * Holds the server's answer to a stream session creation. Only playbackPositionInSeconds changes
 * afterwards: it is updated during playback and copied across on session renewal.
 */
package ee.fenrenix.multiscreen;

public class StreamSessionData {
    public final String sessionId;
    public final String streamUrl;
    public final String titleId;
    public int playbackPositionInSeconds;

    public StreamSessionData(String sessionId, String streamUrl, String titleId, int playbackPositionInSeconds) {
        this.sessionId = sessionId;
        this.streamUrl = streamUrl;
        this.titleId = titleId;
        this.playbackPositionInSeconds = playbackPositionInSeconds;
    }
}
