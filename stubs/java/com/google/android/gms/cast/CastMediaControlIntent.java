/*
 * Stand-in for Google Play services' com.google.android.gms.cast.CastMediaControlIntent
 * (not served by any registry); written from this app's calls.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	private CastMediaControlIntent() {
	}

	public static String categoryForCast(String applicationId) {
		return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
	}
}
