package ee.fenrenix.activities;

import android.os.Bundle;

import ee.fenrenix.R;

/**
 * The operator's contact details, opened from the drawer.
 */
public class Contacts extends ActivityWithBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
	}
}
