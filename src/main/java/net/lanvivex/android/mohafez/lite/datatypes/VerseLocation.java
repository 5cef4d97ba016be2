package net.lanvivex.android.mohafez.lite.datatypes;

/**
 * The vertical place of a verse on a page.
 */
public class VerseLocation {

	private int topY;
	private int bottomY;
	private int height;

	/**
	 * The bottom is topY + height.
	 */
	public VerseLocation(int topY, int height) {
		this(topY, topY + height, height);
	}

	public VerseLocation(int topY, int bottomY, int height) {
		this.topY = topY;
		this.bottomY = bottomY;
		this.height = height;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getHeight() {
		return height;
	}
}
