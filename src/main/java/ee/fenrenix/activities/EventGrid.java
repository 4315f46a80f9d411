/*
 * Hosts the scrolling event grid as an activity screen, passes data-change notifications on to it,
 * and steps it by whole days. The grid view is looked up in onCreate, and the day buttons call
 * back into it.
 */
package ee.fenrenix.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import ee.fenrenix.R;
import ee.fenrenix.utils.DateUtil;

import java.util.Date;

public class EventGrid extends EPGBaseActivity {

	public EventGridLayout eventGridLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_grid_with_drawer);
		eventGridLayout = (EventGridLayout) findViewById(R.id.event_grid_layout);
		findViewById(R.id.tab_timeline).setSelected(true);
	}

	@Override
	public void dataChanged() {
		super.dataChanged();
		// The grid is looked up only in onCreate, so a notification that arrives before then is
		// skipped.
		if (eventGridLayout != null) eventGridLayout.notifyDataChanged();
	}

	@Override
	protected Class<? extends BaseActivity> getTabClass() {
		return CurrentEvents.class;
	}

	@Override
	public void showCurrentEvents(View v) {
		replaceActivity(CurrentEvents.class);
	}

	@Override
	protected void prepareActionBar(ActionBar actionBar) {
		actionBar.setCustomView(R.layout.event_grid_action_bar);
	}
	
	public void previousDate(View v) {
		// getCurrentTime gives the time at the grid's centre (or now, on its first call), so 20:00
		// today scrolls to 20:00 yesterday.
		eventGridLayout.scrollToTime(DateUtil.addDays(new Date(eventGridLayout.getCurrentTime()), -1).getTime());
	}
	
	public void nextDate(View v) {
		eventGridLayout.scrollToTime(DateUtil.addDays(new Date(eventGridLayout.getCurrentTime()), 1).getTime());
	}
}
