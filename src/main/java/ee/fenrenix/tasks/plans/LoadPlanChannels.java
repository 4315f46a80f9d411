/*
 * Loads the cached plan file for the currently selected plan. It parses each line down to a
 * channel id and hands that list to application.epgProvider as the visible channel ids.
 */
package ee.fenrenix.tasks.plans;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.LoadFromCacheTask;

import java.util.Collection;
import java.util.List;

public class LoadPlanChannels extends LoadFromCacheTask {

    @Override
    protected void runInUIThread(Collection<String> lines) {
        PlanChannelIdParser parser = new PlanChannelIdParser();
        List<String> planChannelIds = parser.parse(lines);
        application.epgProvider.setVisibleChannelsIds(planChannelIds);
    }

    @Override
    protected String getFileName() {
        Plan plan = Preferences.preferences.getSelectedPlan();
        // This uses the same name pattern that PreparePlans and UpdatePlans format with a Plan, so
        // it reads the file they wrote.
        return String.format(application.configuration.getPlanFileName(), plan);
    }
}
