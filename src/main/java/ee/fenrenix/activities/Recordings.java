/*
 * Shows the user's recordings next to a player fragment, along with how much recording quota is
 * left. The list adapter loads the recordings and sends play and delete clicks back to this
 * activity through a callbacks object and a Runnable. `dataChanged` redraws both the quota figures
 * and the list. `taskFailed` and `quotaExceeded` only hide the progress indicator. The orientation
 * lock follows the player: portrait while the player is not enabled, and sensor-driven once it is,
 * rechecked after playback starts and on every configuration change.
 */
package ee.fenrenix.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.domain.Recording;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.services.RecordingsQuotaService;
import ee.fenrenix.tasks.RecordingTaskFailureListener;
import ee.fenrenix.utils.TimeFormatHelper;

public class Recordings extends ActivityWithDrawer implements RecordingTaskFailureListener {
	PlayerFragment player;
	ListView recordingsList;
	RecordingsListAdapter recordingsListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordings_with_drawer);
		toggleProgress(true);
		// The player fragment comes from the layout, so it must be looked up after
		// `setContentView`. Both `playInDevice` and `changeOrientationLock` rely on it being
		// present.
		player = (PlayerFragment) getFragmentManager().findFragmentById(R.id.player);
		((TextView) findViewById(R.id.progress_text)).setText(getString(R.string.loading_recordings));
		recordingsList = (ListView) findViewById(R.id.recordings_list);
		// The adapter's constructor already calls `refresh`, so the list holds the current
		// recordings as soon as it is attached.
		recordingsListAdapter = new RecordingsListAdapter(this, getOnDeleteClickHandler(), getPlayCallbacks());
		recordingsList.setAdapter(recordingsListAdapter);
		// `showQuotaInfo` hides the progress indicator shown at the start of `onCreate`, clears
		// the loading text and makes the recordings view visible.
		showQuotaInfo();
	}

	RecordingsListAdapter.PlayRecordingCallbacks getPlayCallbacks() {
		return new RecordingsListAdapter.PlayRecordingCallbacks() {
			@Override
			public void playInDevice(Recording recording) {
				player.playStream(StreamSession.ContentType.RECORDING, recording.id);
				// Once playback starts, the lock is recomputed so the screen can rotate while the
				// player is enabled.
				changeOrientationLock();
			}

			@Override
			public void playInStarbox(Recording recording) {
				// Playing on the box is delegated to the inherited `startRecordingInStarbox`.
				startRecordingInStarbox(recording);
			}
		};
	}

	Runnable getOnDeleteClickHandler() {
		return new Runnable() {
			@Override
			public void run() {
				// A delete click only shows the progress indicator. It is hidden again when
				// `dataChanged` reaches `showQuotaInfo`, or by `taskFailed`.
				toggleProgress(true);
			}
		};
	}

	void showQuotaInfo() {
		toggleProgress(false);
		((TextView) findViewById(R.id.progress_text)).setText("");
		findViewById(R.id.recordings_view).setVisibility(View.VISIBLE);

		RecordingsQuotaService recordingsQuotaService = getMainApplication().getRecordingsQuotaService();
		int totalRecordingsQuotaInMinutes = recordingsQuotaService.getTotalRecordingsQuotaInMinutes();
		int availableRecordingsQuotaInMinutes = recordingsQuotaService.getAvailableRecordingsQuotaInMinutes();
		// The same percentage fills both the text label (for example `42` becomes "42%") and the
		// `QuotaView` diagram.
		int availableRecordingsQuotaPercentage = recordingsQuotaService.getAvailableRecordingsQuotaPercentage();

		((TextView) findViewById(R.id.available_quota)).setText(
				getText(R.string.available_quota) + " " + TimeFormatHelper.toHoursAndMinutes(availableRecordingsQuotaInMinutes)
		);
		((TextView) findViewById(R.id.total_quota)).setText(
				getText(R.string.total_quota) + " " + TimeFormatHelper.toHoursAndMinutes(totalRecordingsQuotaInMinutes)
		);
		((TextView) findViewById(R.id.quota_percentage)).setText(String.valueOf(availableRecordingsQuotaPercentage + "%"));

		((QuotaView) findViewById(R.id.quota_diagram)).setAvailableQuotaPercentage(availableRecordingsQuotaPercentage);
	}

	@Override
	public void dataChanged() {
		super.dataChanged();
		// A data change refreshes the quota figures first and then reloads the list from the EPG
		// provider.
		updateViews();
	}

	void updateViews() {
		showQuotaInfo();
		recordingsListAdapter.refresh();
	}

	@Override
	public void taskFailed() {
		toggleProgress(false);
	}

	@Override
	public void quotaExceeded() {
		// An exceeded quota is handled exactly like a failure here: only the progress indicator is
		// hidden.
		taskFailed();
	}

	void toggleProgress(boolean toggle) {
		findViewById(R.id.progress_indicator).setVisibility(toggle ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeOrientationLock();
	}

	public void changeOrientationLock(){
		// With the player not enabled, the screen is forced to portrait. With it enabled, sensor
		// rotation is allowed.
		if (!player.isEnabled()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
