/*
 * Tests that the plan picked in the navigation drawer narrows the now-on list to that plan's
 * channels. choosePlan clicks the drawer item, reads the dialog Robolectric last opened and clicks
 * the plan's entry. drawerItem finds a drawer row by its label and tags it with its position.
 * ProgrammeTest reuses both helpers. Loading a plan happens in the background, so counts are
 * checked with Host.runUntil.
 */
package ee.fenrenix.activities;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.R;
import ee.fenrenix.tasks.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plans in the drawer: the chosen plan's channels are the ones shown. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void drawerPlanNarrowsChannelsToTheServersPlanFile() throws Exception {
        CurrentEvents screen = (CurrentEvents) App.signedInStarbox();
        // Before any choice the list holds all 12 channels.
        assertEquals(12, screen.currentEventsAdapter.getCount());
        choosePlan(screen, "M");
        // the server's plan M lists 7 channels, the copy shipped with the app 6
        assertTrue(Host.runUntil(App.app(), () -> screen.currentEventsAdapter.getCount() == 7));
        choosePlan(screen, "S");
        // Plan S from the server gives 5 channels, and the last of them is checked by name.
        assertTrue(Host.runUntil(App.app(), () -> screen.currentEventsAdapter.getCount() == 5));
        assertEquals("Terra Docs", screen.currentEventsAdapter.getItem(4).name);
        TextView info = drawerItem(screen, R.string.choose_plan).findViewById(R.id.item_info);
        // The drawer's plan item shows the chosen plan's label under its name.
        assertEquals(screen.getString(R.string.plan_S), info.getText().toString());
    }

    @Test
    public void emptyPrivatePlanFileFallsBackToTheShippedOne() throws Exception {
        CurrentEvents screen = (CurrentEvents) App.signedInStarbox();
        // Mode 0 is a private file; opening and closing it leaves plan_S.txt empty. The list then
        // has 4 channels instead of the 5 from the server's file, which shows the shipped copy was
        // used.
        App.app().openFileOutput("plan_S.txt", 0).close(); // a download that brought an empty file
        choosePlan(screen, "S");
        assertTrue(Host.runUntil(App.app(), () -> screen.currentEventsAdapter.getCount() == 4));
    }

    /** Opens the drawer's plan item and picks the plan by its label. */
    static void choosePlan(ActivityWithDrawer screen, String plan) {
        ListView drawer = screen.findViewById(R.id.left_drawer);
        View item = drawerItem(screen, R.string.choose_plan);
        // The tag holds the position drawerItem found, and performItemClick needs it.
        drawer.performItemClick(item, (Integer) item.getTag(), 0);
        ListView plans = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            // Every entry whose text equals the label is clicked. If none matches, nothing is
            // clicked and the caller's wait fails.
            if (plan.equals(plans.getAdapter().getItem(i).toString())) plans.performItemClick(null, i, i);
        }
    }

    /**
     * Builds a new view for each drawer position, tags it with its index and returns the first one
     * whose name matches the string. It throws AssertionError when no item matches.
     */
    static View drawerItem(ActivityWithDrawer screen, int text) {
        ListView drawer = screen.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            item.setTag(i);
            if (((TextView) item.findViewById(R.id.item_name)).getText().toString().equals(screen.getString(text))) return item;
        }
        throw new AssertionError("no drawer item " + screen.getString(text));
    }
}
