/*
 * Mutable pen state handed from entity to entity while a line is drawn.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.graphics.Bitmap;

public class LastState {
	public Bitmap verseSeperator;
	public float x;
	public float y;
	public float width;
	public int line;

	public LastState(float x, float y, int line, float width) {
		super();
		this.x = x;
		this.y = y;
		this.line = line;
		this.width = width;
	}

	/**
	 * Leaves line at its default 0.
	 */
	public LastState(float x, float y, float width) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
	}
}
