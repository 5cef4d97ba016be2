/*
 * Stand-in for the support library's android.support.v7.media.MediaRouter (mediarouter-v7,
 * not served by any registry); written from this app's calls.
 * It lists the default route and, once a callback is added (discovery), one route for
 * StandInCastDevice whose extras carry its CastDevice. Callbacks run on the main looper and
 * only for routes matching the callback's selector.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.StandInCastDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A router for the whole application that lists a default route and, after the first addCallback,
 * one device route whose extras name StandInCastDevice's CastDevice. Route events are posted to
 * the main looper and reach only callbacks whose selector the route matches.
 */
public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
	private static final int ADDED = 0;
	private static final int SELECTED = 1;
	private static final int UNSELECTED = 2;
	private static MediaRouter instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
	private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
	private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "android.media.intent.category.LIVE_AUDIO", null);
	private final RouteInfo deviceRoute;
	private boolean discovering;
	private RouteInfo selectedRoute = defaultRoute;

	private MediaRouter(Context context) {
		this.context = context;
		routes.add(defaultRoute);
		Bundle extras = new Bundle();
		StandInCastDevice.getCastDevice().putInBundle(extras);
		deviceRoute = new RouteInfo("StandInCastDevice", CastMediaControlIntent.categoryForCast(""), extras);
	}

	/** One router per application. */
	public static MediaRouter getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application)
			instance = new MediaRouter(application);
		return instance;
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(routes);
	}

	public RouteInfo getDefaultRoute() {
		return defaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return selectedRoute;
	}

	/** The first callback starts discovery, which finds the stand-in device. */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		callbacks.put(callback, selector);
		if (discovering)
			return;
		discovering = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				routes.add(deviceRoute);
				dispatch(ADDED, deviceRoute);
			}
		});
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public void selectRoute(final RouteInfo route) {
		if (route == null)
			throw new IllegalArgumentException("route must not be null");
		if (route == selectedRoute)
			return;
		final RouteInfo old = selectedRoute;
		selectedRoute = route;
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(UNSELECTED, old);
				dispatch(SELECTED, route);
			}
		});
	}

	private void dispatch(int event, RouteInfo route) {
		for (Map.Entry<Callback, MediaRouteSelector> entry
				: new ArrayList<Map.Entry<Callback, MediaRouteSelector>>(callbacks.entrySet())) {
			if (!route.matchesSelector(entry.getValue()))
				continue;
			if (event == ADDED)
				entry.getKey().onRouteAdded(this, route);
			else if (event == SELECTED)
				entry.getKey().onRouteSelected(this, route);
			else
				entry.getKey().onRouteUnselected(this, route);
		}
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static final class RouteInfo {
		private final String id;
		private final String categoryPrefix;
		private final Bundle extras;

		RouteInfo(String id, String categoryPrefix, Bundle extras) {
			this.id = id;
			this.categoryPrefix = categoryPrefix;
			this.extras = extras;
		}

		public String getId() {
			return id;
		}

		public Bundle getExtras() {
			return extras;
		}

		/**
		 * A route matches when any selector category starts with its prefix, so
		 * categoryForCast("X") matches the device route for every X, whereas the library compares
		 * whole category strings.
		 */
		public boolean matchesSelector(MediaRouteSelector selector) {
			for (String category : selector.controlCategories)
				if (category.startsWith(categoryPrefix))
					return true;
			return false;
		}
	}
}
