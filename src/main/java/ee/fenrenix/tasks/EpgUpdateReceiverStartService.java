package ee.fenrenix.tasks;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import ee.fenrenix.EPGUpdateReceiver;

/**
 * Keeps EPGUpdateReceiver registered while the service runs. These broadcasts reach only receivers
 * registered at run time, not ones declared in the manifest.
 */
public class EpgUpdateReceiverStartService extends Service {

    private final EPGUpdateReceiver receiver = new EPGUpdateReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
