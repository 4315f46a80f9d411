/*
 * Holds the catch-up period in days, starting at zero, and posts a data-change notification each
 * time it is set, even when the value does not change.
 */
package ee.fenrenix.domain;

import ee.fenrenix.utils.Logger;

public class CatchUpManager {
	
	DataChangeNotifier dataChangeNotifier;
	
	private static final int DEFAULT_CATCH_UP_PERIOD = 0;

	private int catchUpPeriod = DEFAULT_CATCH_UP_PERIOD;

	public CatchUpManager(DataChangeNotifier dataChangeNotifier) {
		this.dataChangeNotifier = dataChangeNotifier;
	}

	public void updateCatchUpPeriod(int catchUpPeriod) {
		Logger.i("CatchUpManager", "updateCatchUpPeriod: " + catchUpPeriod);
		this.catchUpPeriod = catchUpPeriod;
		dataChangeNotifier.notifyChange();
	}

	public void updateToDefaultCatchUpPeriod() {
		updateCatchUpPeriod(DEFAULT_CATCH_UP_PERIOD);
	}
	
	int getCatchUpPeriodInDays() {
		return catchUpPeriod;
	}
}
