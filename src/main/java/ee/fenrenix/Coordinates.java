/*
 * Mutable point that records a touch position and measures how far a later MotionEvent lies from
 * it.
 */
package ee.fenrenix;

import android.view.MotionEvent;

public class Coordinates {

	public float x = 0;
	public float y = 0;

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(MotionEvent event) {
		this.x = event.getX();
		this.y = event.getY();
	}

	public int distanceFrom(MotionEvent event) {
		float xDiff = x - event.getX();
		float yDiff = y - event.getY();
		// Euclidean distance, truncated toward zero: offsets 3 and 4 give 5, while offsets 1.5 and
		// 2 give 2.5, which truncates to 2.
		return (int) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

	@Override
	public String toString() {
		return "[x=" + x + " y=" + y + "]";
	}
}
