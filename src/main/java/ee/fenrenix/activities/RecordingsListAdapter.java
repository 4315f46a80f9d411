/*
 * Backs the recordings list with a snapshot of the EPG provider's recordings and builds one row
 * per recording, with a title, an info line, a delete button and a play button. Clicks are routed
 * outward. Delete goes to `RecordingService` together with the activity's Runnable. Play goes
 * through `PlayRecordingCallbacks`, which picks between the device and the box based on the
 * content the recording has. `refresh` must run again whenever the provider's recordings change,
 * because the adapter keeps its own copy of the list.
 */
package ee.fenrenix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ee.fenrenix.R;
import ee.fenrenix.RecordingService;
import ee.fenrenix.domain.Recording;

import java.util.ArrayList;
import java.util.List;

class RecordingsListAdapter extends BaseAdapter {
	RecordingService recordingService;
	private LayoutInflater inflater;
	List<Recording> recordings;
	private BaseActivity activity;
	private Runnable onRecordingDeleteClick;
	private PlayRecordingCallbacks playCallbacks;

	RecordingsListAdapter(BaseActivity activity, Runnable onRecordingDeleteClick, PlayRecordingCallbacks playCallbacks) {
		this.onRecordingDeleteClick = onRecordingDeleteClick;
		recordingService = new RecordingService(activity);
		this.activity = activity;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.playCallbacks = playCallbacks;
		// Loading in the constructor means `getCount` and `getItem` work before the first external
		// `refresh`.
		refresh();
	}

	void refresh() {
		// The provider's list is copied, so later changes in the provider only show up after the
		// next `refresh`.
		recordings = new ArrayList<Recording>(activity.getEPGProvider().getRecordings());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Recording getItem(int position) {
		return recordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Android hands back recycled rows, so a new row is inflated only when none is supplied.
		if (convertView == null) {
			view = inflater.inflate(R.layout.recorded_event, parent, false);
		} else
			view = convertView;
		Recording recording = getItem(position);
		((TextView) view.findViewById(R.id.recorded_event_title)).setText(recording.title);
		((TextView) view.findViewById(R.id.recorded_event_info)).setText(recording.infoString(activity.getEPGProvider()));
		// The listeners are replaced on every bind because a recycled row would otherwise still
		// act on the recording it showed before.
		view.findViewById(R.id.delete_recording).setOnClickListener(getDeleteClickListener(recording));
		ImageButton button = (ImageButton) view.findViewById(R.id.play_recording);
		// The multiscreen icon is shown when the recording can play on the device. Otherwise the
		// plain play icon is used.
		button.setImageDrawable(activity.getMainApplication().getResources().getDrawable(hasMultiscreenContent(recording) ? R.drawable.ic_play_multiscreen : R.drawable.ic_play));
		// The button is hidden when the recording has neither device-playable nor MPEG2 content,
		// so `playRecording` is only reached with something to play.
		if (hasPlayableContent(recording)) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(getPlayClickListener(recording));
		} else {
			button.setVisibility(View.GONE);
		}

		return view;
	}

	View.OnClickListener getDeleteClickListener(final Recording recording) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recordingService.deleteRecording(recording, onRecordingDeleteClick);
			}
		};
	}

	private View.OnClickListener getPlayClickListener(final Recording recording) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				playRecording(recording);
			}
		};
	}

	private DialogInterface.OnClickListener getSwitchRecordingAlertListener(final Recording recording) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// `which` is the index of the chosen popup item: 0 plays on the box and 1 on the
				// device. Any other index does nothing.
				if (which == 0) {
					playCallbacks.playInStarbox(recording);
				} else if (which == 1) {
					playCallbacks.playInDevice(recording);
				}
			}
		};
	}

	private void playRecording(final Recording recording) {
		// With both kinds of content, the user chooses through a popup. With only MPEG2 it plays
		// on the box, and with only multiscreen content on the device. For example, HLS content on
		// a channel without multiscreen enabled but with MPEG2 content goes straight to the box.
		if (hasMultiscreenContent(recording) && recording.hasMPEG2Content()) {
			BaseActivity.showPopup(activity, recording.title, getSwitchRecordingAlertListener(recording));
		} else if (recording.hasMPEG2Content()) {
			playCallbacks.playInStarbox(recording);
		} else if (hasMultiscreenContent(recording)) {
			playCallbacks.playInDevice(recording);
		}
	}

	boolean hasMultiscreenContent(Recording recording) {
		// HLS content alone is not enough. The recording's channel must also have multiscreen
		// enabled in the EPG provider.
		return recording.hasHLSRTContent() && activity.getEPGProvider().isMultiscreenEnabledFor(recording.channelId);
	}

	private boolean hasPlayableContent(Recording recording) {
		return hasMultiscreenContent(recording) || recording.hasMPEG2Content();
	}

	/**
	 * Implemented by the hosting activity to carry out playback on either target.
	 */
	interface PlayRecordingCallbacks {
		public void playInDevice(Recording recording);
		public void playInStarbox(Recording recording);
	}
}
