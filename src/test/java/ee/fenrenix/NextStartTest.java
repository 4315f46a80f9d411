package ee.fenrenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.tasks.Host;
import ee.fenrenix.tasks.channels.LoadChannels;
import ee.fenrenix.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The next start: line-up from channels.json and the stored guide, before anything comes over the network. */
@RunWith(RobolectricTestRunner.class)
public class NextStartTest {

    @Test
    public void nextStartShowsCachedChannelsWithEveryStoredDay() throws Exception {
        App.signedInStarbox();
        MainApplication app = (MainApplication) App.app();
        Host.runStartedServices(app);
        // a new process: nothing in memory, the files and database kept
        app.epgProvider = new EPGProvider(app, app.dbOpenHelper, app.dataChangeNotifier);
        app.applicationStarted = false;
        Start.launch(app);

        // the start's queue, up to where the network's channel list would come in
        List<Intent> queue = new ArrayList<>(shadowOf(app).getAllStartedServices());
        shadowOf(app).clearStartedServices();
        for (Intent task : queue) {
            if (LoadChannels.class.getName().equals(task.getStringExtra("class"))) break;
            app.startService(task);
            Host.runStartedServices(app);
        }
        Channel first = app.epgProvider.getVisibleChannels().get(0);
        assertEquals(12, app.epgProvider.getVisibleChannels().size());
        assertEquals("Aurora 1", first.name);
        assertEquals(Integer.valueOf(1), first.getLogicalChannelNumber());
        assertEquals("https://mw.tvprovider.example/images/logo/101.png", first.getImageUrl());
        // the stored guide from two weeks back to a week ahead
        Date today = DateUtil.beginningOfTodayInDeviceTimeZone();
        for (int day = -14; day <= 7; day++) {
            assertTrue("day " + day, first.getEventAt(DateUtil.addHours(DateUtil.addDays(today, day), 11)) != null);
        }
    }
}
