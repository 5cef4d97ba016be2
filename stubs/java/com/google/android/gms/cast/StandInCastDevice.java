/*
 * Stand-in for a Chromecast on the network running this app's receiver, as Google Play services
 * reaches it (no such device or library here); written from this app's calls.
 * A test reads what the app sent (getMessages, getMedia) and drives the device (sendMessageToApp).
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInCastDevice {
	private static final String TAG = "StandInCastDevice";
	private static final CastDevice DEVICE = new CastDevice("stand-in-cast-device");
	private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, byte[]> media = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	/** Connected senders and the message callbacks each one registered, by namespace. */
	private static final Map<GoogleApiClient, Map<String, Cast.MessageReceivedCallback>> senders =
			new HashMap<GoogleApiClient, Map<String, Cast.MessageReceivedCallback>>();
	private static String runningAppId;
	private static String runningSessionId;
	private static int sessions;

	private StandInCastDevice() {
	}

	public static CastDevice getCastDevice() {
		return DEVICE;
	}

	/** The JSON strings the app sent to the receiver, in order. */
	public static List<String> getMessages() {
		return messages;
	}

	/** The bytes the device read from each media URL it was asked to load. */
	public static Map<String, byte[]> getMedia() {
		return media;
	}

	/** The receiver sends message on namespace to every connected sender listening there (on the main looper). */
	public static void sendMessageToApp(final String namespace, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Map<String, Cast.MessageReceivedCallback> callbacks
						: new ArrayList<Map<String, Cast.MessageReceivedCallback>>(senders.values())) {
					Cast.MessageReceivedCallback callback = callbacks.get(namespace);
					if (callback != null)
						callback.onMessageReceived(DEVICE, namespace, message);
				}
			}
		});
	}

	/** For the stand-in GoogleApiClient: accepts a client whose Cast options name this device. */
	public static boolean connect(GoogleApiClient client, Object apiOptions) {
		if (!(apiOptions instanceof Cast.CastOptions) || ((Cast.CastOptions) apiOptions).device != DEVICE)
			return false;
		senders.put(client, new HashMap<String, Cast.MessageReceivedCallback>());
		return true;
	}

	public static void disconnect(GoogleApiClient client) {
		senders.remove(client);
	}

	static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	static String launch(String applicationId) {
		runningAppId = applicationId;
		runningSessionId = "stand-in-session-" + (++sessions);
		return runningSessionId;
	}

	/** sessionId null matches any session. */
	static boolean isRunning(String applicationId, String sessionId) {
		return applicationId.equals(runningAppId) && (sessionId == null || sessionId.equals(runningSessionId));
	}

	static String sessionId() {
		return runningSessionId;
	}

	static void receive(String namespace, String message) {
		Log.i(TAG, namespace + ": " + message);
		messages.add(message);
	}

	static void setReceiver(GoogleApiClient client, String namespace, Cast.MessageReceivedCallback callback) {
		if (callback == null)
			senders.get(client).remove(namespace);
		else
			senders.get(client).put(namespace, callback);
	}

	/** Reads the whole media URL over HTTP (off the main thread) and keeps the bytes; false if it could not. */
	static boolean fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
				in.close();
				media.put(url, out.toByteArray());
				Log.i(TAG, "read " + out.size() + " bytes from " + url);
				return true;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, "could not read " + url, e);
			return false;
		}
	}
}
