/*
 * Runs the inherited fetch; notifyChange receives this class, so listeners can tell its replies
 * apart.
 */
package ee.fenrenix.tasks.myworld;

public class HLSRTEventByTstvEventIdTask extends EventByTstvEventIdTask {
}
