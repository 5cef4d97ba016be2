/*
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served by any
 * registry); written from this app's calls. Logged events stay in memory (getLoggedEvents, for
 * a test) and go to android.util.Log; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;
	private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(Pair.create(name, params));
		Log.i(TAG, "event " + name + " " + params);
	}

	/** Event names and their parameters, in the order logged. */
	public List<Pair<String, Bundle>> getLoggedEvents() {
		return events;
	}

	public static class Event {
		public static final String APP_OPEN = "app_open";
		public static final String VIEW_ITEM = "view_item";
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
	}
}
