/*
 * Callback with no arguments, signalling that some state has changed.
 */
package ee.fenrenix.activities.myworld;

public interface OnStateChangeListener {
    void onChange();
}
