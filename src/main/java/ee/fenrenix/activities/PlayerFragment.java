/*
 * Hosts a VideoView that plays streams obtained from the application's StreamSessionManager.
 * playStream shows the container, sizes it for the current orientation and asks the manager for a
 * session. The listener then sets the stream URI, and once the player is prepared it hides the
 * spinner, seeks to the position the manager holds and starts playback. A runnable that reposts
 * itself copies the playback position into the manager every second, so a playback error can renew
 * the session and resume near the same spot. Landscape hides the action bar, footer tab bar and
 * system UI, and portrait restores them around a 16:9 box.
 */
package ee.fenrenix.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import ee.fenrenix.MainApplication;
import ee.fenrenix.R;
import ee.fenrenix.multiscreen.StreamSession;
import ee.fenrenix.multiscreen.StreamSessionManager;
import ee.fenrenix.multiscreen.StreamSessionManagerListener;
import ee.fenrenix.notifications.Toast;
import ee.fenrenix.utils.HandlerHelper;
import ee.fenrenix.utils.Util;

public class PlayerFragment extends Fragment {

	/**
	 * Set in onAttach and used for the window, action bar, display size and application; the
	 * lifecycle attaches it before onCreateView runs.
	 */
	Activity activity;
	View videoContainer;
	VideoView videoView;
	MediaController mediaController;
	View progressView;
	/**
	 * Kept so that onDestroy can remove the exact runnable instance that keeps reposting itself.
	 */
	Runnable streamPlaybackPositionUpdater;


	Util util = new Util();
	Toast toast = new Toast();
	/**
	 * Handler that runs the position updater; onDestroy removes its callbacks and then closes it.
	 */
	HandlerHelper handler = new HandlerHelper(PlayerFragment.class.getName());

	public PlayerFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		videoContainer = inflater.inflate(R.layout.player, container, false);
		videoView = (VideoView) videoContainer.findViewById(R.id.video);
		progressView = videoContainer.findViewById(R.id.player_progress);

		prepareVideoPlayer();
		// The updater starts as soon as the view exists, even before any stream plays; it only
		// records a position while the video is playing.
		startPlaybackUpdater();

		return videoContainer;
	}

	void startPlaybackUpdater() {
		streamPlaybackPositionUpdater = getStreamPlaybackPositionUpdater();
		streamPlaybackPositionUpdater.run();
	}


	private void prepareVideoPlayer() {
		// Controller whose visibility also drives the system UI. Showing it brings back the status
		// and navigation bars, and hiding it in landscape hides them again, so full screen returns
		// once the controls go away.
		mediaController = new MediaController(activity, false) {
			@Override
			public void setMediaPlayer(MediaPlayerControl player) {
				super.setMediaPlayer(player);
			}

			@Override
			public void hide() {
				super.hide();
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					hideSystemUI();
				}
			}

			@Override
			public void show(int timeout) {
				super.show(timeout);
				showSystemUI();
			}
		};
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(getOnVideoPreparedListener());
		videoView.setOnErrorListener(getOnVideoErrorListener());
	}

	void seekTo(int playbackPositionInSeconds) {
		// Takes seconds, while VideoView wants milliseconds: 75 becomes 75000. The seek is skipped
		// when the player reports it can't seek forward.
		if (videoView.canSeekForward()) {
			videoView.seekTo(playbackPositionInSeconds * 1000);
		}
	}

	MediaPlayer.OnPreparedListener getOnVideoPreparedListener() {
		return new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressView.setVisibility(View.GONE);
				// Hides the spinner shown by playStream, then restores the position last recorded
				// by the updater; this is what resumes playback after a session renewal.
				seekTo(getStreamSessionManager().getPlaybackPositionInSeconds());
				videoView.start();
			}
		};
	}

	MediaPlayer.OnErrorListener getOnVideoErrorListener() {
		return new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Replaces the failed session with a fresh one; its sessionCreated sets a new URI
				// and onPrepared seeks back. Returning true marks the error handled, so VideoView
				// does not show its own error dialog.
				getStreamSessionManager().renewCurrentStreamSession(createStreamSessionManagerListener());
				return true;
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the session and stops the updater; without removeCallbacks the runnable would keep
		// reposting after the fragment is destroyed.
		getStreamSessionManager().invalidateCurrentStreamSession();
		handler.removeCallbacks(streamPlaybackPositionUpdater);
		handler.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizeWithOrientationIfEnabled(newConfig.orientation);
		// Reapplies the preferred locale to the application after every configuration change.
		util.setPreferredLocale(getApplication());
	}

	void resizeWithOrientationIfEnabled(int orientation) {
		// Only a visible container is resized, so rotating before any stream is enabled leaves the
		// bars and window flags alone.
		if (!isEnabled()) {
			return;
		}

		resizeWithOrientation(orientation);
	}

	void resizeWithOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionBar();
			hideTabBar();
			hideSystemUI();
			resizeToLandscape();
		}
		else {
			showActionBar();
			showTabBar();
			showSystemUI();
			resizeToPortrait();
		}
	}

	void resizeToLandscape() {
		setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	void resizeToPortrait() {
		Point targetSize = getPortraitSize();
		setSize(targetSize.x, targetSize.y);
	}

	void setSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		videoContainer.setLayoutParams(layoutParams);
	}

	Point getPortraitSize() {
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Height of a 16:9 box at full screen width: a width of 1080 px gives 1080 / 1.777… =
		// 607.5, which is truncated to 607.
		screenSize.y = (int) (screenSize.x / (16f / 9f));
		return screenSize;
	}

	public void playStream(StreamSession.ContentType contentType, String contentIdentifier) {
		// Returns when the fragment isn't added, since getResources and the views below need an
		// attached fragment.
		if (!isAdded()) {
			return;
		}

		// The container must be visible before resizing, because resizeWithOrientationIfEnabled
		// skips a hidden container.
		enable();
		resizeWithOrientationIfEnabled(getResources().getConfiguration().orientation);
		progressView.setVisibility(View.VISIBLE);

		getStreamSessionManager().createStreamSession(contentType, contentIdentifier, createStreamSessionManagerListener());

		// Channel content gets no media controller, so the user has no seek or pause controls.
		// Any other stream gets the fragment's controller back.
		videoView.setMediaController(contentType == StreamSession.ContentType.CHANNEL ? null : mediaController);
	}

	StreamSessionManager getStreamSessionManager() {
		return getApplication().getStreamSessionManager();
	}

	public void enable() {
		videoContainer.setVisibility(View.VISIBLE);
	}

	public boolean isEnabled() {
		return videoContainer.getVisibility() == View.VISIBLE;
	}

	void showActionBar() {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
	}

	void hideActionBar() {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	@SuppressLint("InlinedApi")
	void showSystemUI() {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Zero clears the hide-navigation flag set by hideSystemUI.
		videoContainer.setSystemUiVisibility(0);
	}

	@SuppressLint("InlinedApi")
	void hideSystemUI() {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	void showTabBar() {
		View tabBar = activity.findViewById(R.id.footer_tab_bar);
		if (tabBar != null) {
			tabBar.setVisibility(View.VISIBLE);
		}
	}

	void hideTabBar() {
		View tabBar = activity.findViewById(R.id.footer_tab_bar);
		if (tabBar != null) {
			tabBar.setVisibility(View.GONE);
		}
	}

	public Runnable getStreamPlaybackPositionUpdater() {
		return new Runnable() {
			@Override public void run() {
				if (isStreamPlaying()) {
					// Stored in whole seconds: 12,345 ms is recorded as 12.
					getStreamSessionManager().updatePlaybackPositionInSeconds(videoView.getCurrentPosition() / 1000);
				}

				// Reposts every second whether or not anything is playing, until onDestroy removes
				// it.
				handler.postDelayed(this, 1000);
			}
		};
	}

	public boolean isStreamPlaying() {
		try {
			// A player in the wrong state can throw IllegalStateException here; that case counts
			// as not playing.
			return videoView.isPlaying();
		}
		catch (IllegalStateException e) {
			return false;
		}
	}

	StreamSessionManagerListener createStreamSessionManagerListener() {
		return new StreamSessionManagerListener() {
			@Override
			public void sessionCreated(StreamSession streamSession) {
				videoView.setVideoURI(Uri.parse(streamSession.getStreamSessionData().streamUrl));
			}

			@Override
			public void sessionFailed(String reason) {
				// The reason is appended to a fixed prefix to form the key passed to Toast; the
				// spinner is hidden because no prepare will follow.
				toast.show(activity, "multiscreen_error_" + reason);
				videoContainer.findViewById(R.id.player_progress).setVisibility(View.GONE);
			}
		};
	}

	private MainApplication getApplication() {
		return (MainApplication) activity.getApplication();
	}
}
