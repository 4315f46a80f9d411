package ee.fenrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Shows the action bar's up arrow, which acts like the Back key.
 */
public class ActivityWithBack extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
