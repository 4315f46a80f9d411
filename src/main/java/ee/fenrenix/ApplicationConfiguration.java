/*
 * Abstract per-mode settings: subclasses name the authentication activity and SSO task, say which
 * features are on and give the plan file name pattern. This class gives defaults for a host pair
 * and the plan list. The static list gathers the configurations of three modes from
 * ApplicationMode.
 */
package ee.fenrenix;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.authentication.SSOAuthenticate;

import java.util.Arrays;
import java.util.List;

public abstract class ApplicationConfiguration {

	public abstract Class<? extends BaseActivity> getAuthenticationActivity();

	public abstract Class<? extends SSOAuthenticate> getSSOAuthenticationTask();

	public abstract boolean isFavoritesAvailable();

	public abstract boolean isRemoteAvailable();

	public abstract boolean isRecordingsAvailable();

	public abstract boolean isCatchUpAvailable();

	public abstract String getPlanFileName();

	public String getHostToReplace() {
		return "https://mw.tvprovider.example";
	}

	public String getHostReplaceWith() {
		return "https://amw.tvprovider.example";
	}

	/**
	 * By default every Plan value is offered; OverAirConfiguration narrows this to one plan.
	 */
	public List<Plan> getAvailablePlans() {
		return Arrays.asList(Plan.values());
	}

	/**
	 * DEFAULT is left out, so each listed configuration appears once even though DEFAULT holds its
	 * own StarboxConfiguration.
	 */
	public static List<ApplicationConfiguration> getApplicationConfigurationList() {
		return Arrays.asList(
				ApplicationMode.STARBOX.getConfiguration(),
				ApplicationMode.ZUUM_TV.getConfiguration(),
				ApplicationMode.OVER_AIR.getConfiguration()
		);
	}

}
