/*
 * Time queries that the guide's catch-up and live checks need from an event.
 */
package ee.fenrenix.domain;

import java.util.Date;

public interface EventCatchUp {

    boolean isFutureEvent();
    Date getStartTime();
    boolean hasEnded();
    boolean isLiveNow();
}
