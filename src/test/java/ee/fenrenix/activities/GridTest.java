package ee.fenrenix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ee.fenrenix.App;
import ee.fenrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The timeline grid: drag, fling, days, the current-time line and taps. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void gridMovesByDragFlingAndDayAndOpensProgrammesAndChannels() throws Exception {
        ((CurrentEvents) App.signedInStarbox()).findViewById(R.id.tab_timeline).performClick();
        EventGrid grid = (EventGrid) App.next();
        EventGridLayout layout = grid.eventGridLayout;

        // the red line of the current time stands in the middle of the programmes
        View line = child(layout, v -> v.getClass() == View.class);
        int middle = layout.imageWidth + (layout.getWidth() - layout.imageWidth) / 2;
        assertEquals(middle, line.getLeft() - layout.getScrollX(), 2);

        // a slow drag up by 100 px brings lower channels in, without a fling
        gesture(layout, 1000, 200, 200, 200, 180, 200, 160, 200, 140, 200, 120, 200, 100, 200, 100);
        assertEquals(100, layout.getScrollY());

        // tap a programme of channel 7 where it shows: its details open. The one under the middle
        // is taken; programmes stand a border apart, so when the middle falls on that gap (a minute
        // or so at each change of programme) the next one is taken, and the tap lands a pixel
        // inside its edges
        int x = layout.getScrollX() + middle;
        View programme = child(layout, v -> "107".equals(v.getTag(R.id.tag_channel_id)) && v.getTag(R.id.tag_event_id) != null
                && v.getLeft() <= x + layout.borderSize + 1 && v.getRight() > x);
        float tap = Math.max(programme.getLeft() + 1, Math.min(x, programme.getRight() - 1)) - layout.getScrollX();
        float y = programme.getTop() + programme.getHeight() / 2f - layout.getScrollY();
        gesture(layout, 10, tap, y, tap, y);
        Intent details = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(programme.getTag(R.id.tag_event_id), details.getStringExtra("event"));
        assertTrue(((TextView) programme.findViewById(R.id.grid_event_title)).getText().length() > 0);

        // tap the channel's logo: its schedule opens
        child(layout, v -> v instanceof ImageView && "107".equals(v.getTag(R.id.tag_channel_id))).performClick();
        Intent channel = shadowOf(App.app()).getNextStartedActivity();
        assertEquals(ChannelView.class.getName(), channel.getComponent().getClassName());
        assertEquals("107", channel.getStringExtra("channel"));

        // next and previous day
        long centre = layout.getCurrentTime();
        grid.nextDate(null);
        assertEquals(centre + DAY, layout.getCurrentTime(), 300000);
        grid.previousDate(null);
        assertEquals(centre, layout.getCurrentTime(), 300000);

        // a quick swipe to the left flings on past the 80 px the finger moved
        int start = layout.getScrollX();
        gesture(layout, 10, 250, 150, 250, 150, 230, 150, 210, 150, 190, 150, 170, 150, 170, 150);
        for (int i = 0; i < 1000 && !layout.flingHelper.isFinished(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(layout.getScrollX() > start + 160);
        assertEquals(100, layout.getScrollY());
    }

    static View child(EventGridLayout layout, java.util.function.Predicate<View> which) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (which.test(layout.getChildAt(i))) return layout.getChildAt(i);
        }
        throw new AssertionError("no such view in the grid");
    }

    /** Touch down at the first point, move through the rest, lift at the last; step ms apart. */
    static void gesture(View view, long step, float... xy) {
        long down = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * step, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
