/*
 * On any broadcast, queues EPG download, cleanup and vacuum tasks through TaskRunnerService when
 * the screen is in use and Wi-Fi is up. Otherwise it does nothing.
 */
package ee.fenrenix;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import ee.fenrenix.tasks.CleanEPGTask;
import ee.fenrenix.tasks.DownloadMissingEPGTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.tasks.VacuumTask;

public class EPGUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The screen counts as off on the SCREEN_OFF action itself, or on any broadcast that
		// arrives while the keyguard restricts input.
		boolean updateScreenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		boolean updateConnected = WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction()) && intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
		// Falls back to the current Wi-Fi state, so any broadcast received while Wi-Fi is
		// connected triggers an update, not only a supplicant connection change.
		updateConnected = updateConnected || ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

		if (!updateScreenOff && updateConnected) {
			updateEPG(context);
		}
	}

	void updateEPG(Context context) {
		// All three tasks are queued in this order with no filter.
		TaskRunnerService.startTask(context, DownloadMissingEPGTask.class, null);
		TaskRunnerService.startTask(context, CleanEPGTask.class, null);
		TaskRunnerService.startTask(context, VacuumTask.class, null);
	}

}
