/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaMetadata
 * (not served by any registry); written from this app's calls.
 */
package com.google.android.gms.cast;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

	public MediaMetadata(int mediaType) {
	}

	/** The stand-in device shows no titles, so nothing is kept. */
	public void putString(String key, String value) {
	}
}
