/*
 * Stand-in for Google Play services' com.google.android.gms.cast.RemoteMediaPlayer
 * (not served by any registry); written from this app's calls.
 * load() has StandInCastDevice fetch the media URL; status and results arrive on the main looper:
 * PAUSED (or PLAYING with autoplay) once read, PLAYING on play(), then IDLE / IDLE_REASON_FINISHED.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Player state lives in mediaStatus and changes only through setStatus, which notifies the status
 * listener each time. Each call answers from that state, so pause succeeds only from PLAYING, stop
 * only after a load that has not gone idle, and a failed read leaves IDLE with IDLE_REASON_ERROR.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnStatusUpdatedListener statusListener;
	private OnMetadataUpdatedListener metadataListener;
	private MediaInfo mediaInfo;
	private MediaStatus mediaStatus;

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	/** The stand-in device reports to this player directly, not through media-channel messages. */
	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		StandInCastDevice.checkConnected(client);
		return result(true);
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
		return load(client, mediaInfo, autoplay, 0);
	}

	/**
	 * playPosition is ignored, so playback never starts at that offset, unlike the library, which
	 * starts there.
	 */
	public PendingResult<MediaChannelResult> load(GoogleApiClient client, final MediaInfo info, final boolean autoplay,
			long playPosition) {
		StandInCastDevice.checkConnected(client);
		final PendingResult<MediaChannelResult> pending = new PendingResult<MediaChannelResult>(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean read = StandInCastDevice.fetch(info.getContentId());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!read) {
							setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
							pending.setResult(new MediaChannelResult(false));
							return;
						}
						mediaInfo = info;
						if (metadataListener != null)
							metadataListener.onMetadataUpdated();
						setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
						pending.setResult(new MediaChannelResult(true));
						if (autoplay)
							startPlaying();
					}
				});
			}
		}, "StandInCastDevice-load").start();
		return pending;
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		StandInCastDevice.checkConnected(client);
		return result(startPlaying());
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		StandInCastDevice.checkConnected(client);
		boolean playing = isIn(MediaStatus.PLAYER_STATE_PLAYING);
		if (playing)
			setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
		return result(playing);
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		StandInCastDevice.checkConnected(client);
		boolean active = mediaStatus != null && !isIn(MediaStatus.PLAYER_STATE_IDLE);
		if (active)
			setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
		return result(active);
	}

	/** The device has already read the whole media, so playing ends with FINISHED right after PLAYING. */
	private boolean startPlaying() {
		if (!isIn(MediaStatus.PLAYER_STATE_PAUSED))
			return false;
		setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isIn(MediaStatus.PLAYER_STATE_PLAYING))
					setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
			}
		});
		return true;
	}

	private boolean isIn(int playerState) {
		return mediaStatus != null && mediaStatus.getPlayerState() == playerState;
	}

	private void setStatus(int playerState, int idleReason) {
		mediaStatus = new MediaStatus(playerState, idleReason);
		if (statusListener != null)
			statusListener.onStatusUpdated();
	}

	private static PendingResult<MediaChannelResult> result(boolean success) {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult(success));
	}

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public static final class MediaChannelResult {
		private final Status status;

		MediaChannelResult(boolean success) {
			// 2100 is RemoteMediaPlayer's STATUS_FAILED
			status = new Status(success ? 0 : 2100);
		}

		public Status getStatus() {
			return status;
		}
	}
}
