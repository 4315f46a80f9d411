/*
 * Runs posted Runnables on the main thread: each one travels as a message's obj and is invoked in
 * handleMessage.
 */
package ee.fenrenix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainLooper {
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			((Runnable) msg.obj).run();
		}
	};

	public void post(Runnable r) {
		handler.obtainMessage(0, r).sendToTarget();
	}

}
