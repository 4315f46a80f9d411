package ee.fenrenix.activities;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scrolls on both axes moves and flings
 */
public class FlingHelper implements Runnable {

	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int minimumVelocity;
	private int maximumVelocity;
	private int lastX = 0;
	private int lastY = 0;
	private View view;

	/* LIFECYCLE */
	public FlingHelper(View view) {
		this.view = view;
		scroller = new Scroller(view.getContext(), new AccelerateDecelerateInterpolator());
		velocityTracker = VelocityTracker.obtain();
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void addMovement(MotionEvent event) {
		velocityTracker.addMovement(event);
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	/** After scrolling, this will be called once to start a possible fling */
	public void flingIfNeeded() {
		// Velocity is measured in px per second and capped at the system maximum fling velocity.
		velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
		int initialVelocityX = (int) velocityTracker.getXVelocity();
		int initialVelocityY = (int) velocityTracker.getYVelocity();
		if (Math.abs(initialVelocityX) > minimumVelocity || Math.abs(initialVelocityY) > minimumVelocity) {
			start(view.getScrollX(), view.getScrollY(), initialVelocityX, initialVelocityY);
		}
		// The tracker is cleared here, not on touch down, so each fling only sees movements since
		// the previous release.
		velocityTracker.clear();
	}

	/**
	 * Initiate a fling that should go as far as possible (on the respective axis)
	 */
	private void start(int startX, int startY, int initialVelocityX, int initialVelocityY) {

		// We want the view to move on the exact axis we touched. Reduce imprecision of "sideways" scrolling!
		if (Math.abs(initialVelocityX) < Math.abs(initialVelocityY)) initialVelocityX = 0;
		else initialVelocityY = 0;

		// The fling is unbounded; the view's scrollTo does the clamping.
		scroller.fling(startX, startY, initialVelocityX, initialVelocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
		lastX = startX;
		lastY = startY;
		view.post(this);
	}

	public void forceFinished() {
		scroller.forceFinished(true);
	}

	/* CALCULATE MOVEMENT AND TRIGGER IT */
	@Override
	public void run() {
		if (scroller.isFinished()) return; // no more movement desired
		boolean more = scroller.computeScrollOffset();
		// The scroller moves in the finger's direction. lastX - x flips that into a scroll delta,
		// the same as a drag.
		int x = scroller.getCurrX(), y = scroller.getCurrY(), deltaX = lastX - x, deltaY = lastY - y;
		if (deltaX != 0 || deltaY != 0) {
			view.scrollBy(deltaX, deltaY); // This will also initiate a view redraw for that area
			lastX = x;
			lastY = y;
		}
		// The fling reposts itself each frame until the scroller ends. forceFinished stops it at
		// the next run.
		if (more) view.post(this);
	}
}
