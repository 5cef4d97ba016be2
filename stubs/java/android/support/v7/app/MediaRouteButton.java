/*
 * Stand-in for the support library's android.support.v7.app.MediaRouteButton (mediarouter-v7,
 * not served by any registry); written from this app's calls.
 * A button with the word "Cast": a click selects the stand-in cast device's route, or the
 * default route when that one is already selected (stop casting).
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaRouteButton extends Button {
	private MediaRouteSelector selector;

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Cast");
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (selector == null)
			return handled;
		MediaRouter router = MediaRouter.getInstance(getContext());
		for (MediaRouter.RouteInfo route : router.getRoutes()) {
			if (route != router.getDefaultRoute() && route.matchesSelector(selector)) {
				router.selectRoute(route == router.getSelectedRoute() ? router.getDefaultRoute() : route);
				return true;
			}
		}
		return handled;
	}
}
