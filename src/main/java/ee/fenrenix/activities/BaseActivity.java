/*
 * Base screen for the app's activities: it applies the saved locale, builds the footer tab bar and
 * moves between screens. Tab taps go through an authentication check and then replace the current
 * activity, and tab screens become the root of a fresh task. Long clicks on channels or events
 * either send a command to the set-top box or offer a dialog choosing between the box and the
 * on-device player. Each instance registers with the application's data change notifier in
 * onCreate and unregisters in onDestroy, so subclasses can override dataChanged to refresh.
 */
package ee.fenrenix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import ee.fenrenix.ApplicationConfiguration;
import ee.fenrenix.AuthenticationListener;
import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.domain.Channel;
import ee.fenrenix.domain.DataChangeNotifier;
import ee.fenrenix.domain.EPGProvider;
import ee.fenrenix.domain.Event;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.notifications.Toast;
import ee.fenrenix.tasks.StarboxTask;
import ee.fenrenix.tasks.Task;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.utils.Logger;
import ee.fenrenix.utils.StringUtil;
import ee.fenrenix.utils.Util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends FragmentActivity implements DataChangeNotifier.DataChangeListener, AuthenticationListener {

	/**
	 * Time in milliseconds of the last back press on a root screen; 0 means no press is pending.
	 */
	private long lastBackPress;

	/**
	 * Tab targets that need a stored authenticated state before handleAuthenticationClick opens
	 * them; classes not listed here, such as Search or CurrentEvents, open without a check.
	 */
	static final Set<Class<? extends Activity>> AUTHENTICATED_ACTIVITIES = new HashSet<>();

	Util util = new Util();
	Toast toast = new Toast();

	StringUtil stringUtil = new StringUtil();

	static {
		AUTHENTICATED_ACTIVITIES.add(MultiscreenActivity.class);
		AUTHENTICATED_ACTIVITIES.add(Remote.class);
		AUTHENTICATED_ACTIVITIES.add(Recordings.class);
		AUTHENTICATED_ACTIVITIES.add(MyWorldActivity.class);
	}

	/**
	 * Tries the Application object first and then the application context; if neither is a
	 * MainApplication, it logs to Crashlytics which types were found and returns null.
	 */
	public MainApplication getMainApplication() {
		Application application = getApplication();
		Context applicationContext = getApplicationContext();
		if (application instanceof MainApplication) {
			return (MainApplication) application;
		}
		if (applicationContext instanceof MainApplication) {
			return (MainApplication) applicationContext;
		}
		if (application == null && applicationContext == null) {
			Crashlytics.log("getMainApplication().application Expected MainApplication, but got: NULL");
		} else {
			Crashlytics
					.log("getMainApplication() Expected MainApplication, but got:"
							+ "application: "
							+ (application != null ? application.getClass()
									.getSimpleName() : "NULL")
							+ "applicationContext: "
							+ (applicationContext != null ? applicationContext
									.getClass().getSimpleName() : "NULL"));
		}

		return null;
	}

	public EPGProvider getEPGProvider() {
		return getMainApplication().epgProvider;
	}

	ApplicationConfiguration getConfiguration() {
		return getMainApplication().configuration;
	}

	/**
	 * Runs before onCreate, so the wrapped context makes every resource lookup in this activity
	 * use the saved locale, falling back to et-EE when none is stored.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Preferences preferences = new Preferences(newBase);
		Locale preferredLocale = preferences.getLocale();
		if (preferredLocale == null) {
			preferredLocale = new Locale("et", "EE");
		}
		Locale.setDefault(preferredLocale);

		Configuration config = newBase.getResources().getConfiguration();
		config.setLocale(preferredLocale);
		config.setLayoutDirection(preferredLocale);
		// The activity gets a configuration context built from the modified configuration, not
		// newBase itself, so the locale and layout direction apply to its resources.
		super.attachBaseContext(newBase.createConfigurationContext(config));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the start to the application and subscribes this screen to data changes;
		// onDestroy removes the subscription.
		getMainApplication().activityStarted();
		getMainApplication().dataChangeNotifier.addChangeListener(this);
		util.setPreferredLocale(getMainApplication());
	}

	/**
	 * Every layout set through here gets its footer tabs wired, so subclasses need no extra call.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		prepareTabs();
	}

	/**
	 * Layouts without a footer_tab_bar are left untouched; the TV and EPG tabs are always shown,
	 * while the other three depend on configuration flags.
	 */
	protected void prepareTabs() {
		if (findViewById(R.id.footer_tab_bar) == null) {
			return;
		}
		prepareTabButton((Button) findViewById(R.id.tv_tab),
				MultiscreenActivity.class);
		prepareTabButton((Button) findViewById(R.id.epg_tab),
				CurrentEvents.class);

		prepareRecordingsTab();
		prepareRemoteTab();
		prepareFavoriteTab();
	}

	public void showSearch(MenuItem item) {
		handleAuthenticationClick(Search.class);
	}

	/**
	 * When the configuration turns recordings off, the tab is hidden with GONE, so the remaining
	 * tabs take its space.
	 */
	void prepareRecordingsTab() {
		Button recordingsTab = (Button) findViewById(R.id.recordings_tab);
		if (getConfiguration().isRecordingsAvailable()) {
			prepareTabButton(recordingsTab, Recordings.class);
		} else {
			recordingsTab.setVisibility(View.GONE);
		}
	}

	void prepareFavoriteTab() {
		Button favoritesTab = (Button) findViewById(R.id.favorites_tab);
		if (getConfiguration().isFavoritesAvailable()) {
			prepareTabButton(favoritesTab, MyWorldActivity.class);
		} else {
			favoritesTab.setVisibility(View.GONE);
		}
	}

	void prepareRemoteTab() {
		Button remoteTab = (Button) findViewById(R.id.remote_tab);
		if (getConfiguration().isRemoteAvailable()) {
			prepareTabButton(remoteTab, Remote.class);
		} else {
			remoteTab.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides by exact class membership in AUTHENTICATED_ACTIVITIES, so a subclass of a listed
	 * activity is not covered.
	 */
	protected boolean authenticationRequired(Class<? extends Activity> cls) {
		return AUTHENTICATED_ACTIVITIES.contains(cls);
	}

	/**
	 * Class compared against each tab's target to find the highlighted tab; a subclass can
	 * override it to light up a different tab.
	 */
	protected Class<? extends BaseActivity> getTabClass() {
		return this.getClass();
	}

	/**
	 * The tab for the current screen is drawn selected in the brand color and gets no click
	 * listener, so tapping it does nothing; other tabs get opaque white text and a listener.
	 */
	void prepareTabButton(Button button, final Class<? extends Activity> cls) {
		final boolean active = cls.equals(getTabClass());
		button.setSelected(active);
		button.setTextColor(active ? getResources().getColor(R.color.brandPrimary) : 0xffffffff);

		if (active) {
			return;
		}

		button.setOnClickListener(createAuthenticationClickListener(cls));
	}

	View.OnClickListener createAuthenticationClickListener(
			final Class<? extends Activity> cls) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAuthenticationClick(cls);
			}
		};
	}

	/**
	 * Shows a toast and stays on this screen when the target needs authentication and Preferences
	 * reports none; otherwise it switches screens.
	 */
	void handleAuthenticationClick(Class<? extends Activity> cls) {
		if (authenticationRequired(cls) && !getPreferences().isAuthenticated()) {
			showToast(R.string.authentication_required);
		} else {
			replaceActivity(cls);
		}
	}

	/**
	 * Tab screens clear the whole task and become its root, so back on them goes through the
	 * double-press exit check; other screens start on top of the existing stack. In both cases
	 * this activity finishes.
	 */
	public void replaceActivity(Class<? extends Activity> cls) {
		Intent i = new Intent(this, cls);
		if (isTabActivity(cls)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} else {
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivity(i);
		finish();
		// Called after finish so the closing screen also has no exit animation.
		overridePendingTransition(0, 0);
	}

	private boolean isTabActivity(Class<? extends Activity> cls) {
		return (cls == Recordings.class) || (cls == MultiscreenActivity.class)
				|| (cls == Remote.class) || (cls == CurrentEvents.class)
				|| (cls == MyWorldActivity.class);
	}

	/**
	 * Like replaceActivity for a tab screen, but always clears the task, whatever the target
	 * class.
	 */
	public void setRootActivity(Class<? extends Activity> cls) {
		Intent i = new Intent(this, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivity(i);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getMainApplication().activityHidden();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means a back press made before the screen was left does not count, so two
		// presses are needed again after returning.
		lastBackPress = 0;
		getMainApplication().activityShown();
	}

	/**
	 * Builds a new Preferences on each call instead of caching one.
	 */
	@Deprecated
	public Preferences getPreferences() {
		return new Preferences(this);
	}

	@Override
	protected void onDestroy() {
		getMainApplication().dataChangeNotifier.removeChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Does nothing here; subclasses override it to refresh when the notifier reports new data.
	 */
	@Override
	public void dataChanged() {
	}

	/**
	 * Long clicks do nothing and return false, so the click is not consumed, unless the
	 * configuration says a remote is available.
	 */
	protected View.OnLongClickListener switchChannelLongClickListener(
			final Channel channel) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getMainApplication().configuration.isRemoteAvailable()) {
					return showChannelPopup(channel);
				} else {
					return false;
				}
			}
		};
	}

	protected View.OnLongClickListener startEventLongClickListener(
			final String channelId, final Event event) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getMainApplication().configuration.isRemoteAvailable()) {
					return showEventPopup(event, channelId);
				} else {
					return false;
				}
			}
		};
	}

	/**
	 * Multiscreen channels get a dialog to choose a destination; other channels are sent straight
	 * to the set-top box. The return value tells the long-click listener whether the click was
	 * handled.
	 */
	protected boolean showChannelPopup(Channel channel) {
		if (getEPGProvider().isMultiscreenEnabledFor(channel.id)) {
			showPopup(this, channel.name,
					getSwitchChannelAlertListener(this, channel));
			return true;
		} else {
			return switchStarboxToChannel(channel);
		}
	}

	/**
	 * Both options: dialog. Only box catch-up: start on the box. Only multiscreen: open the
	 * details screen. Neither: return false.
	 */
	protected boolean showEventPopup(Event event, String channelId) {
		if (getEPGProvider().isMultiscreenEvent(channelId, event)
				&& getEPGProvider().isCatchUpEventInStb(channelId, event)) {
			showPopup(this, event.title,
					getSwitchEventAlertListener(this, channelId, event));
			return true;
		} else if (getEPGProvider().isCatchUpEventInStb(channelId, event)) {
			startEventInStarbox(channelId, event);
			return true;
		} else if (getEPGProvider().isMultiscreenEvent(channelId, event)) {
			startPlayer(this, event.id);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Items come from the destination_devices array; the listeners below treat index 0 as the
	 * set-top box and index 1 as the on-device player.
	 */
	public static void showPopup(Context context, String title,
			DialogInterface.OnClickListener destinationListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(R.array.destination_devices, destinationListener)
				.create().show();
	}

	private DialogInterface.OnClickListener getSwitchChannelAlertListener(
			final Context context, final Channel channel) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 switches the box to the channel; item 1 opens details for the channel's
				// current event. Other indexes do nothing.
				switch (which) {
				case 0:
					switchStarboxToChannel(channel);
					break;
				case 1:
					startPlayer(context, channel.getCurrentEvent().id);
					break;
				default:
				}
			}
		};
	}

	private DialogInterface.OnClickListener getSwitchEventAlertListener(
			final Context context, final String channelId, final Event event) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startEventInStarbox(channelId, event);
					break;
				case 1:
					startPlayer(context, event.id);
					break;
				default:
				}
			}
		};
	}

	/**
	 * Opens EventDetails with the event id under the "event" extra; this activity stays open.
	 */
	private void startPlayer(Context context, String eventId) {
		Intent intent = new Intent(context, EventDetails.class);
		intent.putExtra("event", eventId);
		startActivity(intent);
	}

	/**
	 * Shows the toast only when executeStarboxCommand reports success, and passes that result back
	 * to the caller.
	 */
	public boolean switchStarboxToChannel(Channel channel) {
		if (!StarboxTask.executeStarboxCommand(
				getMainApplication(),
				"SWITCH_CHANNEL",
				channel.getTraxisId())) {
			return false;
		} else {
			showToast(getText(R.string.switching_starbox_channel) + ": "
					+ channel.name);
			return true;
		}
	}

	public boolean startEventInStarbox(String channelId, Event event) {
		// Checks catch-up availability again because the dialog listener calls this without the
		// check made in showEventPopup.
		if (!getEPGProvider().isCatchUpEventInStb(channelId, event)) {
			return false;
		}
        if (!StarboxTask.executeStarboxCommand(
                getMainApplication(),
                "PLAY_EVENT",
                event.id)) {
            return false;
		} else {
			showToast(getText(R.string.switching_starbox_event) + ": "
					+ event.title);
			return true;
		}
	}

	/**
	 * Returns the command result without showing a toast, unlike the channel and event variants.
	 */
	protected boolean startRecordingInStarbox(Recording recording) {
		return StarboxTask.executeStarboxCommand(getMainApplication(),
				"PLAY_RECORDING",
				recording.id);
	}

	public void showToast(String message) {
		toast.show(this, message);
	}

	public void showToast(int messageResource) {
		toast.show(this, messageResource);
	}

	@Override
	public void authenticationSuccess() {

	}

	/**
	 * Sends the user to the authentication screen named by the configuration, clearing the task so
	 * the back stack is empty.
	 */
	@Override
	public void authenticationFailed() {
		switchToAuthentication(getConfiguration().getAuthenticationActivity());
	}

	void switchToAuthentication(Class<? extends BaseActivity> activityClass) {
		Intent i = new Intent(this, activityClass);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		finish();
	}

	void runTaskImmediately(MainApplication application, Task task) {
		TaskRunnerService.runTaskImmediately(application, task);
	}

	/**
	 * On the task root, one press shows a prompt and a second within 15 seconds leaves. Example:
	 * press at 100000 ms with lastBackPress 0 gives diff 100000, above 15000, so a toast appears;
	 * a press at 105000 gives 5000, below 15000, so super runs. Screens deeper in the stack go
	 * back at once.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot()) {
			long now = System.currentTimeMillis();
			if (now - lastBackPress < TimeUnit.SECONDS.toMillis(15L)) {
				super.onBackPressed();
			} else {
				showToast(R.string.app_close_prompt);
			}
			Logger.d(this.getClass().getSimpleName(), "diff = "
					+ (now - lastBackPress));
			// Updated after every root press, so a press that only shows the prompt starts a new
			// 15 second window.
			lastBackPress = now;
		} else {
			super.onBackPressed();
		}

	}
}
