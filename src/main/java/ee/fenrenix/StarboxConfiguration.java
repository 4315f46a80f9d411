/*
 * Configures the Starbox application mode. Authentication goes through StarboxAuthentication with
 * device-id single sign-on, and the plan file name is a pattern with one %s placeholder. Catch-up,
 * favorites, recordings and remote control are all reported as available.
 */
package ee.fenrenix;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.activities.StarboxAuthentication;
import ee.fenrenix.tasks.authentication.SSOAuthenticate;
import ee.fenrenix.tasks.authentication.SSOAuthenticateByDeviceId;

public class StarboxConfiguration extends ApplicationConfiguration {
    @Override
    public Class<? extends BaseActivity> getAuthenticationActivity() {
        return StarboxAuthentication.class;
    }

    @Override
    public Class<? extends SSOAuthenticate> getSSOAuthenticationTask() {
        return SSOAuthenticateByDeviceId.class;
    }

    @Override
    public String getPlanFileName() {
        // Differs from the Zuum pattern ztv_plan_%s.txt, so plan files of the two modes get
        // different names.
        return "plan_%s.txt";
    }

    @Override
    public boolean isCatchUpAvailable() {
        return true;
    }

    @Override
    public boolean isFavoritesAvailable() {
        return true;
    }

    @Override
    public boolean isRecordingsAvailable() {
        return true;
    }

    @Override
    public boolean isRemoteAvailable() {
        return true;
    }
}
