/*
 * Checks that the launcher intent, with nothing stored yet, opens the language choice first.
 */
package ee.fenrenix;

import static org.junit.Assert.assertEquals;

import ee.fenrenix.activities.LanguageSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensLanguageSelection() throws Exception {
        // Only the launched activity's class is compared; whatever it might start next is not
        // checked here.
        assertEquals(LanguageSelection.class, Start.launch(RuntimeEnvironment.getApplication()).getClass());
    }
}
