/*
 * Callback pair that is signalled when an authentication attempt succeeds or fails.
 */
package ee.fenrenix;

public interface AuthenticationListener {

	void authenticationSuccess();

	void authenticationFailed();

}
