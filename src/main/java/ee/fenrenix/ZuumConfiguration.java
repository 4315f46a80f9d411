/*
 * Configures the Zuum TV application mode. Authentication uses ZuumAuthentication with
 * reference-number single sign-on, and the plan file pattern is ztv_plan_%s.txt. Catch-up,
 * favorites, recordings and remote control are all reported as unavailable.
 */
package ee.fenrenix;

import ee.fenrenix.activities.BaseActivity;
import ee.fenrenix.activities.ZuumAuthentication;
import ee.fenrenix.tasks.authentication.SSOAuthenticate;
import ee.fenrenix.tasks.authentication.SSOAuthenticateByReferenceNumber;

public class ZuumConfiguration extends ApplicationConfiguration {
    @Override
    public Class<? extends BaseActivity> getAuthenticationActivity() {
        return ZuumAuthentication.class;
    }

    @Override
    public Class<? extends SSOAuthenticate> getSSOAuthenticationTask() {
        return SSOAuthenticateByReferenceNumber.class;
    }

    @Override
    public String getPlanFileName() {
        // The ztv_ prefix keeps this mode's plan files apart from the Starbox pattern plan_%s.txt.
        return "ztv_plan_%s.txt";
    }

    @Override
    public boolean isCatchUpAvailable() {
        return false;
    }

    @Override
    public boolean isFavoritesAvailable() {
        return false;
    }

    @Override
    public boolean isRecordingsAvailable() {
        return false;
    }

    @Override
    public boolean isRemoteAvailable() {
        return false;
    }
}
