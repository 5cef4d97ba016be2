/*
 * Stand-in for Google Play services' com.google.android.gms.cast.Cast (Cast.API, Cast.CastApi,
 * CastOptions, Listener, MessageReceivedCallback, ApplicationConnectionResult)
 * (not served by any registry); written from this app's calls.
 * Cast.CastApi talks to StandInCastDevice; results arrive on the main looper.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Cast.CastApi checks that the client is connected, then answers at once from StandInCastDevice's
 * static state in a PendingResult that already holds the result. A launch records a new session
 * id, which joinApplication must then match.
 */
public final class Cast {
	public static final Api<CastOptions> API = new Api<CastOptions>();
	public static final CastApi CastApi = new CastApi();

	private Cast() {
	}

	public static final class CastOptions {
		final CastDevice device;

		private CastOptions(CastDevice device) {
			this.device = device;
		}

		/**
		 * The listener is dropped, so no Listener method is ever called here, while Play services
		 * reports status, volume and disconnection to it.
		 */
		public static Builder builder(CastDevice castDevice, Listener castListener) {
			return new Builder(castDevice);
		}

		public static final class Builder {
			private final CastDevice device;

			private Builder(CastDevice device) {
				this.device = device;
			}

			public Builder setVerboseLoggingEnabled(boolean enabled) {
				return this;
			}

			public CastOptions build() {
				return new CastOptions(device);
			}
		}
	}

	public static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onVolumeChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public static final class ApplicationConnectionResult {
		private final Status status;
		private final String applicationId;
		private final String sessionId;
		private final boolean wasLaunched;

		ApplicationConnectionResult(Status status, String applicationId, String sessionId, boolean wasLaunched) {
			this.status = status;
			this.applicationId = applicationId;
			this.sessionId = sessionId;
			this.wasLaunched = wasLaunched;
		}

		public Status getStatus() {
			return status;
		}

		/** The receiver app's id (Play services returns its metadata; the app only calls this). */
		public String getApplicationMetadata() {
			return applicationId;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getApplicationStatus() {
			// This is always empty here, whatever the receiver reports.
			return "";
		}

		public boolean getWasLaunched() {
			return wasLaunched;
		}
	}

	public static final class CastApi {
		private CastApi() {
		}

		/** Starts the receiver app on the device, or joins it when it already runs and relaunchIfRunning is false. */
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
				String applicationId, boolean relaunchIfRunning) {
			StandInCastDevice.checkConnected(client);
			boolean launch = relaunchIfRunning || !StandInCastDevice.isRunning(applicationId, null);
			String sessionId = launch ? StandInCastDevice.launch(applicationId) : StandInCastDevice.sessionId();
			return new PendingResult<ApplicationConnectionResult>(
					new ApplicationConnectionResult(new Status(0), applicationId, sessionId, launch));
		}

		/** Succeeds only while the device still runs that app with that session. */
		public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client,
				String applicationId, String sessionId) {
			StandInCastDevice.checkConnected(client);
			// 2005 is Cast's APPLICATION_NOT_RUNNING
			Status status = new Status(StandInCastDevice.isRunning(applicationId, sessionId) ? 0 : 2005);
			return new PendingResult<ApplicationConnectionResult>(
					new ApplicationConnectionResult(status, applicationId, sessionId, false));
		}

		public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
			StandInCastDevice.checkConnected(client);
			StandInCastDevice.receive(namespace, message);
			return new PendingResult<Status>(new Status(0));
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
				MessageReceivedCallback callbacks) throws IOException {
			StandInCastDevice.checkConnected(client);
			StandInCastDevice.setReceiver(client, namespace, callbacks);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			StandInCastDevice.checkConnected(client);
			StandInCastDevice.setReceiver(client, namespace, null);
		}
	}
}
