package net.lanvivex.android.mohafez.lite.datatypes;

/**
 * A point of a drawing on a page.
 */
public class DrawingPoint {

	private float x;
	private float y;

	public DrawingPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
