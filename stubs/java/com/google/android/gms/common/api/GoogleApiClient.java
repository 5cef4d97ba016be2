/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient
 * (not served by any registry); written from this app's calls.
 * connect() reaches the stand-in cast device (StandInCastDevice) instead of the Play services app.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.StandInCastDevice;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() posts one attempt to the main looper. That attempt registers the client with
 * StandInCastDevice when its Cast options name that device and then calls every
 * ConnectionCallbacks, or else calls every failure listener with code 16.
 */
public class GoogleApiClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object apiOptions;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private Runnable pendingConnect;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		apiOptions = builder.apiOptions;
		connectionCallbacks = builder.connectionCallbacks;
		failedListeners = builder.failedListeners;
	}

	/** Connects on the main looper, then calls onConnected (or onConnectionFailed). */
	public void connect() {
		if (connected || pendingConnect != null)
			return;
		pendingConnect = new Runnable() {
			@Override
			public void run() {
				pendingConnect = null;
				if (StandInCastDevice.connect(GoogleApiClient.this, apiOptions)) {
					connected = true;
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks))
						callbacks.onConnected(null);
				} else {
					// 16 is Play services' API_UNAVAILABLE
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners))
						listener.onConnectionFailed(new ConnectionResult(16));
				}
			}
		};
		handler.post(pendingConnect);
	}

	public void disconnect() {
		if (pendingConnect != null) {
			handler.removeCallbacks(pendingConnect);
			pendingConnect = null;
		}
		if (connected) {
			connected = false;
			StandInCastDevice.disconnect(this);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private Object apiOptions;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		/**
		 * Only the last options are kept, whereas the library keeps every added API.
		 */
		public <O> Builder addApi(Api<O> api, O options) {
			apiOptions = options;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
