/*
 * Configuration for the over-air mode. Authentication goes through EEOverAirAuthentication and
 * MAC-address SSO. Favorites, remote, recordings and catch-up are all off, and only Plan.ALL is
 * offered.
 */
package ee.fenrenix;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.activities.EEOverAirAuthentication;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.authentication.SSOAuthenticate;
import ee.fenrenix.tasks.authentication.SSOAuthenticateByMacAddress;

import java.util.Collections;
import java.util.List;

public class OverAirConfiguration extends ApplicationConfiguration {
	@Override
	public Class<? extends BaseActivity> getAuthenticationActivity() {
		return EEOverAirAuthentication.class;
	}

	@Override
	public Class<? extends SSOAuthenticate> getSSOAuthenticationTask() {
		return SSOAuthenticateByMacAddress.class;
	}

	@Override
	public boolean isFavoritesAvailable() {
		return false;
	}

	@Override
	public boolean isRemoteAvailable() {
		// Returning false here makes MainApplication.connect return early, so no remote websocket
		// opens in this mode.
		return false;
	}

	@Override
	public boolean isRecordingsAvailable() {
		return false;
	}

	@Override
	public boolean isCatchUpAvailable() {
		return false;
	}

	@Override
	public String getPlanFileName() {
		// A format pattern whose %s is left for callers to fill in.
		return "ee_over_air_plan_%s.txt";
	}

	@Override
	public List<Plan> getAvailablePlans() {
		return Collections.singletonList(Plan.ALL);
	}

}
