/*
 * Supplies the set-top box guide with its three image resources, in order, and the label prefix
 * "starbox".
 */
package ee.fenrenix.activities;

import ee.fenrenix.R;

public class StarboxGuide extends Guide {
	@Override
	int[] getImageResource() {
		return new int[]{ R.drawable.guide_legend, R.drawable.guide_remote, R.drawable.guide_binding };
	}

	@Override
	String labelPrefix() {
		return "starbox";
	}
}
