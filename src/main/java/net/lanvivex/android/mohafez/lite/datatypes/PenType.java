package net.lanvivex.android.mohafez.lite.datatypes;

/*
 * Supported pen types
 */
public enum PenType {
	PENCIL, MARKER, ERASER
}
