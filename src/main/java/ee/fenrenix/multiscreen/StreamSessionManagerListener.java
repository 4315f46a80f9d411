/*
 * Callbacks a stream session uses to report creation success or failure.
 */
package ee.fenrenix.multiscreen;

public interface StreamSessionManagerListener {

    void sessionCreated(StreamSession session);
    void sessionFailed(String message);

}
