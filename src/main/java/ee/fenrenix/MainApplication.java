/*
 * Application singleton that builds the shared services at process start and queues the
 * data-loading tasks once the first activity starts. It keeps a remote websocket open while any
 * activity is shown. A background timer handler drives two loops: a five-minute recordings refresh
 * that goes on while the process is foreground, and a one-second monitor that connects or
 * disconnects according to the count of shown activities. Websocket callbacks parse state frames
 * and pass them to the main thread, where the starbox state listeners are told. Authentication
 * results fan out to registered listeners, including this application, which reloads or clears
 * personal data.
 */
package ee.fenrenix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.codebutler.android_websockets.WebSocketClient;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ee.fenrenix.activities.Preferences;
import ee.fenrenix.activities.myworld.MyWorldKeywordRepository;
import ee.fenrenix.activities.myworld.MyWorldRepository;
import ee.fenrenix.db.DBOpenHelper;
import ee.fenrenix.domain.CatchUpManager;
import ee.fenrenix.domain.DataChangeNotifier;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.StarboxState;
import ee.fenrenix.domain.myworld.MyWorldDataHolder;
import ee.fenrenix.migrator.ApplicationMigrator;
import ee.fenrenix.multiscreen.StreamSessionManager;
import ee.fenrenix.services.RecordingsQuotaService;
import ee.fenrenix.tasks.ChannelImageLoader;
import ee.fenrenix.tasks.CleanEPGTask;
import ee.fenrenix.tasks.CleanRecordings;
import ee.fenrenix.tasks.DownloadMissingEPGTask;
import ee.fenrenix.tasks.EpgUpdateReceiverStartService;
import ee.fenrenix.tasks.LoadEPGTask;
import ee.fenrenix.tasks.LoadRecordingsTask;
import ee.fenrenix.tasks.LoadRemindersTask;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.tasks.VacuumTask;
import ee.fenrenix.tasks.catchup.CleanCatchUpPeriod;
import ee.fenrenix.tasks.catchup.LoadCachedCatchUpPeriod;
import ee.fenrenix.tasks.catchup.LoadCatchUpPeriod;
import ee.fenrenix.tasks.catchupChannels.CleanStbCatchUpChannels;
import ee.fenrenix.tasks.catchupChannels.LoadCachedStbCatchUpChannels;
import ee.fenrenix.tasks.catchupChannels.LoadStbCatchUpChannels;
import ee.fenrenix.tasks.channels.LoadCachedChannels;
import ee.fenrenix.tasks.channels.LoadChannels;
import ee.fenrenix.tasks.multiscreenChannels.CleanMultiscreenChannels;
import ee.fenrenix.tasks.multiscreenChannels.LoadCachedMultiscreenChannels;
import ee.fenrenix.tasks.multiscreenChannels.LoadMultiscreenChannels;
import ee.fenrenix.tasks.myworld.MyWorldNotifier;
import ee.fenrenix.tasks.plans.LoadPlanChannels;
import ee.fenrenix.tasks.plans.PreparePlans;
import ee.fenrenix.tasks.plans.UpdatePlans;
import ee.fenrenix.tasks.recordedChannels.CleanRecordedChannels;
import ee.fenrenix.tasks.recordedChannels.LoadCachedRecordedChannels;
import ee.fenrenix.tasks.recordedChannels.LoadRecordedChannels;
import ee.fenrenix.utils.HandlerHelper;

import io.fabric.sdk.android.Fabric;

import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainApplication extends Application implements AuthenticationListener {

	public static final String URL_PREFIX = "https://amob.tvprovider.example";
	public static final URI WEBSOCKET_URI = URI.create("wss://amob.tvprovider.example:28359/remote/");
	/**
	 * Placeholder state built from an empty JSON object; it is the starting value and is restored
	 * whenever the socket closes.
	 */
	private static final StarboxState EMPTY_STATE = new StarboxState(new JsonParser().parse("{}").getAsJsonObject());
	public static final String APP_NAME = "TV Companion";
	public DBOpenHelper dbOpenHelper;
	public EPGProvider epgProvider;
	public CatchUpManager catchUpManager;
	/**
	 * Runs the refresh and monitor loops off the main thread; it stays null until onCreate.
	 */
	private HandlerHelper timerHandler;

	/**
	 * Created lazily by getConnection and then reused for every later connect.
	 */
	WebSocketClient connection;
	final WebSocketClient.Listener listener = new WebSocketListener();
	public ChannelImageLoader channelImageLoader;
	private RecordingsQuotaService recordingsQuotaService;
	private StreamSessionManager streamSessionManager;

	/**
	 * Declared before the notifiers because field initializers run in order and the notifiers take
	 * it as a constructor argument.
	 */
	public MainLooper mainLooper = new MainLooper();
	public DataChangeNotifier dataChangeNotifier = new DataChangeNotifier(mainLooper);
	public MyWorldNotifier myWorldNotifier = new MyWorldNotifier(mainLooper);
	public MyWorldKeywordRepository myWorldKeywordRepository = new MyWorldKeywordRepository(this);
	public MyWorldRepository myWorldRepository = new MyWorldRepository(this);
	public MyWorldDataHolder myWorldDataHolder = new MyWorldDataHolder();

	public ApplicationConfiguration configuration;


	boolean connecting = false;
	/**
	 * Together with the synchronized activityStarted, this ensures the startup work runs once per
	 * process.
	 */
	boolean applicationStarted;

	/**
	 * A HashSet keeps no registration order, and a listener added twice is held once.
	 */
	Set<AuthenticationListener> authenticationListeners = new HashSet<>();

	/**
	 * Five minutes in milliseconds.
	 */
	public static final int REFRESH_RECORDINGS_INTERVAL = 300000;

	/**
	 * True while a refresh is posted but has not yet run, so repeated activityShown calls don't
	 * stack timers.
	 */
	private boolean refreshRecordingsDataRunning;
	private boolean activityMonitorRunning;
	/**
	 * Shown minus hidden activities; the monitor disconnects when this drops below one.
	 */
	private int activityCount = 0;
	/**
	 * Counts connect attempts since the last successful connect; nextConnectTime uses it to
	 * lengthen the wait.
	 */
	private int retryCount = 0;

	private long lastConnectAttempt = 0;

	/**
	 * Preferences is set before initConfiguration reads it, and dbOpenHelper is built before
	 * EPGProvider takes it.
	 */
	public void onCreate() {
		super.onCreate();
		initializeCrashReporter();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			Log.i(APP_NAME, "Version: " + info.versionName + " Code: " + info.versionCode);
		} catch (PackageManager.NameNotFoundException ignore) {
			Log.i(APP_NAME, "Unable to get version");
		}

		Preferences.preferences = new Preferences(this);
		startMigrator();
		initConfiguration();
		prepareDbOpenHelper();
		streamSessionManager = new StreamSessionManager(this);
		epgProvider = new EPGProvider(this, dbOpenHelper, dataChangeNotifier);
		catchUpManager = new CatchUpManager(dataChangeNotifier);
		timerHandler = new HandlerHelper("timer");
		channelImageLoader = new ChannelImageLoader(this);
		recordingsQuotaService = new RecordingsQuotaService(this);
		// Quota changes are passed on as data changes on the calling thread, so data change
		// listeners hear of them.
		recordingsQuotaService.addChangeListener(recordingsQuotaChangeListenerForEPGProvider());
		myWorldNotifier.addChangeListener(myWorldKeywordRepository);
		myWorldNotifier.addChangeListener(myWorldRepository);
	}

	void initializeCrashReporter() {
		Fabric.with(this, new Crashlytics());
	}

	void startMigrator() {
		new ApplicationMigrator().start(this);
	}

	void initConfiguration() {
		configuration = Preferences.preferences.getApplicationMode().getConfiguration();
	}

	/**
	 * Switching mode stores it, reloads the configuration and wipes personal data, then runs the
	 * plan channel load at once and queues an EPG reload.
	 */
	public void initMode(ApplicationMode applicationMode) {
		Preferences.preferences.initApplicationMode(applicationMode);
		initConfiguration();
		clearPersonalData();
		runTaskImmediately(LoadPlanChannels.class);
		startTask(LoadEPGTask.class, null);
	}

	/**
	 * Each shown activity also restarts the recordings refresh if that loop had stopped in the
	 * background.
	 */
	public void activityShown() {
		activityCount++;
		refreshRecordingsDataAfterDelay();
	}

	public void activityHidden() {
		activityCount--;
	}

	/**
	 * Prepares shared data that is governed by application's lifecycle rather than
	 * activity's lifecycle. Such as system services, data from web service downloaders.
	 */
	public synchronized void activityStarted() {
		if (applicationStarted) {
			return;
		}
		applicationStarted = true;

		startService(new Intent(this, EpgUpdateReceiverStartService.class));


		prepareEPG();

		// The application listens to its own authentication results so that it can reload or clear
		// personal data.
		addAuthenticationListener(this);
		refreshRecordingsDataAfterDelay();
		scheduleNextActivityMonitorRun();
	}

	/**
	 * Reads this process's importance; a process that is visible but not focused still counts as
	 * foreground.
	 */
	public static boolean isForeground() {
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(myProcess);
		return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
				myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	}

	private void prepareDbOpenHelper() {
		dbOpenHelper = new DBOpenHelper(this);
	}

	/**
	 * At most one refresh is pending; the flag is cleared only when that refresh runs.
	 */
	private void refreshRecordingsDataAfterDelay() {
		if (refreshRecordingsDataRunning) {
			return;
		}
		refreshRecordingsDataRunning = true;
		timerHandler.postDelayed(refreshRecordingsData, REFRESH_RECORDINGS_INTERVAL);
	}

	Runnable refreshRecordingsData = new Runnable() {
		@Override
		public void run() {
			loadRecordingsData();
			// Cleared before rescheduling so the call below isn't ignored; in the background the
			// loop ends until the next activityShown.
			refreshRecordingsDataRunning = false;
			if (MainApplication.isForeground()) {
				refreshRecordingsDataAfterDelay();
			}
		}
	};

	/**
	 * Wrapped as a Runnable so RecordingsQuotaService can call it on each change.
	 */
	private Runnable recordingsQuotaChangeListenerForEPGProvider() {
		return new Runnable() {
			@Override
			public void run() {
				dataChangeNotifier.notifyChangeInCurrentThread();
			}
		};
	}

	/**
	 * As in the refresh loop, the flag keeps a single pending tick.
	 */
	private void scheduleNextActivityMonitorRun() {
		if (activityMonitorRunning) {
			return;
		}
		activityMonitorRunning = true;
		timerHandler.postDelayed(activityMonitor, 1000L);
	}

	/**
	 * Reschedules itself every second for the life of the process and, unlike the refresh loop,
	 * doesn't stop in the background.
	 */
	Runnable activityMonitor = new Runnable() {
		@Override
		public void run() {
			// With no shown activity the socket is dropped; otherwise connect decides whether an
			// attempt is due.
			if (activityCount < 1) {
				disconnect();
			} else {
				connect();
			}
			activityMonitorRunning = false;
			scheduleNextActivityMonitorRun();
		}
	};

	public void addAuthenticationListener(AuthenticationListener listener) {
		authenticationListeners.add(listener);
	}

	public void removeAuthenticationListener(AuthenticationListener listener) {
		authenticationListeners.remove(listener);
	}

	/**
	 * Queues plan setup and the cached loads first, then the network loads below.
	 */
	protected void prepareEPG() {
		startTask(PreparePlans.class, null);
		startTask(UpdatePlans.class, null);
		startTask(LoadPlanChannels.class, null);
		startTask(LoadRemindersTask.class, null);
		startTask(LoadCachedChannels.class, null);
		startTask(LoadCachedCatchUpPeriod.class, null);
		startTask(LoadCachedStbCatchUpChannels.class, null);
		startTask(LoadCachedMultiscreenChannels.class, null);
		startTask(LoadCachedRecordedChannels.class, null);
		startTask(LoadEPGTask.class, null);
		loadPersonalDataAndResumeEPGDownloading();
	}

	/**
	 * Also serves as the success callback, so each successful authentication requeues every
	 * network load plus the EPG cleanup and vacuum.
	 */
	public void loadPersonalDataAndResumeEPGDownloading() {
		loadRecordingsData();
		startTask(LoadChannels.class, null);
		startTask(LoadRecordedChannels.class, null);
		startTask(LoadCatchUpPeriod.class, null);
		startTask(LoadStbCatchUpChannels.class, null);
		startTask(LoadMultiscreenChannels.class, null);
		startTask(DownloadMissingEPGTask.class, null);

		startTask(CleanEPGTask.class, null);
		startTask(VacuumTask.class, null);
	}

	public void loadRecordingsData() {
		getRecordingsQuotaService().fetch();
		startTask(LoadRecordingsTask.class, null);
	}


	@Override
	public void authenticationSuccess() {
		loadPersonalDataAndResumeEPGDownloading();

	}

	@Override
	public void authenticationFailed() {
		clearPersonalData();
	}

	void clearPersonalData() {
		runTaskImmediately(CleanRecordedChannels.class);
		runTaskImmediately(CleanMultiscreenChannels.class);
		runTaskImmediately(CleanStbCatchUpChannels.class);
		runTaskImmediately(CleanRecordings.class);
		runTaskImmediately(CleanCatchUpPeriod.class);
	}

	/**
	 * Each listener runs later through the main looper. The socket is dropped right away, so the
	 * monitor's next tick can open a fresh connection under the new authentication state.
	 */
	public void notifyAuthenticationSuccess() {
		for (final AuthenticationListener listener : authenticationListeners) {
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					listener.authenticationSuccess();
				}
			});
		}
		disconnect();
	}

	/**
	 * Uses the same main-thread fan-out and disconnect as notifyAuthenticationSuccess.
	 */
	public void notifyAuthenticationFailed() {

		for (final AuthenticationListener listener : authenticationListeners) {
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					listener.authenticationFailed();
				}
			});
		}
		disconnect();
	}

	public void startTask(Class<? extends Task> c, String filter) {
		TaskRunnerService.startTask(this, c, filter);
	}

	void runTaskImmediately(Class<? extends Task> c) {
		TaskRunnerService.runTaskImmediately(this, c, null);
	}

	public void runInUIThread(Runnable r) {
		mainLooper.post(r);
	}

	public ChannelImageLoader getChannelImageLoader() {
		return channelImageLoader;
	}

	public RecordingsQuotaService getRecordingsQuotaService() {
		return recordingsQuotaService;
	}

	public StreamSessionManager getStreamSessionManager() {
		return streamSessionManager;
	}

	/**
	 * Prefixes the secure ANDROID_ID value with android-.
	 */
	public String getAndroidDeviceId() {
		return "android-" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	void connect() {
		// Only one attempt runs at a time. onConnect, onError or onDisconnect clears connecting.
		if (getConnection().isConnected() || connecting) {
			return;
		}

		// Checks the mode currently stored in preferences, not the cached configuration field.
		if (!Preferences.preferences.getApplicationMode().getConfiguration().isRemoteAvailable() ||
				!Preferences.preferences.isAuthenticated()) {
			return;
		}
		if (System.currentTimeMillis() < nextConnectTime()) {
			return;
		}

		Log.i(APP_NAME, "connecting to " + WEBSOCKET_URI);
		connecting = true;
		// The count rises before the attempt, so the first retry after a failure already waits one
		// second.
		retryCount++;
		lastConnectAttempt = System.currentTimeMillis();
		getConnection().connect();
	}

	/**
	 * The wait grows by one second per attempt and caps at twenty. For example, after the third
	 * attempt retryCount is 3, so the next try waits until 3000 ms after it. The monitor ticks
	 * every second, so retries land on those ticks.
	 */
	private long nextConnectTime() {
		return lastConnectAttempt + 1000 * Math.min(retryCount, 20);
	}

	/**
	 * Only an open socket is closed; an attempt that is still connecting is left alone.
	 */
	private void disconnect() {
		if (getConnection().isConnected()) {
			getConnection().disconnect();
		}
	}

	/**
	 * A message sent while the socket is not connected is dropped without notice.
	 */
	public void send(String s) {
		if (getConnection().isConnected()) {
			getConnection().send(s);
		}
	}

	public void send(byte[] b) {
		if (getConnection().isConnected()) {
			getConnection().send(b);
		}
	}




	class WebSocketListener implements WebSocketClient.Listener {

		@Override
		public void onError(Exception e) {
			Log.i(APP_NAME, "websocket error", e);
			// Reconnection is left to the activity monitor; a failed connect may end here without
			// onDisconnect, so the next monitor tick must be free to retry.
			connecting = false;
			disconnect();
		}

		@Override
		public void onConnect() {
			Log.i(APP_NAME, "CONNECTED");
			connecting = false;
			// A successful connect resets the backoff to zero.
			retryCount = 0;
			// The first frame sent on each connection is the stored starbox id.
			getConnection().send(Preferences.preferences.getStarboxId());
		}

		@Override
		public void onMessage(String message) {
			Log.i(APP_NAME, "STATE: " + message);
			// Each text frame must be a JSON object, or getAsJsonObject throws. Parsing happens on
			// the socket's thread, and only the state swap moves to the main thread.
			JsonObject json = new JsonParser().parse(message).getAsJsonObject();
			final StarboxState state = new StarboxState(json);
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					setStarboxState(state);
				}
			});
		}

		@Override
		public void onMessage(byte[] data) {
			// A four-byte PING frame is answered with PONG; other binary frames are only logged.
			if (data.length == 4 && new String(data).equals("PING")) {
				send("PONG".getBytes());
			} else {
				Log.i(APP_NAME, "binary message : " + data.length);
			}
		}

		@Override
		public void onDisconnect(int code, String reason) {
			Log.i(APP_NAME, "CLOSED code: " + code + " reason: " + reason);
			connecting = false;
			// On every close, listeners receive EMPTY_STATE on the main thread.
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					setStarboxState(EMPTY_STATE);
				}
			});
		}
	}

	/**
	 * Builds the single client on first use, with an empty list of extra headers.
	 */
	WebSocketClient getConnection() {
		if (connection == null) {
			connection = new WebSocketClient(WEBSOCKET_URI, listener, Collections.<BasicNameValuePair>emptyList());
		}
		return connection;
	}

	private StarboxState starboxState = EMPTY_STATE;

	public StarboxState getStarboxState() {
		return starboxState;
	}

	/**
	 * Stores the state, then notifies every listener synchronously; HashSet iteration order is
	 * unspecified.
	 */
	public void setStarboxState(StarboxState starboxState) {
		this.starboxState = starboxState;
		for (StarboxStateListener listener : starboxStateListeners) {
			listener.newStarboxState(starboxState);
		}
	}

	private Set<StarboxStateListener> starboxStateListeners = new HashSet<>();

	public void addStarboxStateListener(StarboxStateListener listener) {
		starboxStateListeners.add(listener);
	}

	public void removeStarboxStateListener(StarboxStateListener listener) {
		starboxStateListeners.remove(listener);
	}

	public interface StarboxStateListener {
		void newStarboxState(StarboxState starboxState);
	}

	public List<String> getHdChannelIdList() {
		return myWorldDataHolder.getHdChannelIdList();
	}

	public List<String> getAvailableChannelIdList() {
		return myWorldDataHolder.getAvailableChannelIdList();
	}
}
