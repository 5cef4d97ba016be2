/*
 * Builds a Track that also carries a start position and duration, applied through inherited
 * setters after the base constructor.
 */
package net.lanvivex.android.mohafez.lite.helpers;

public class VerseSegmentTrack extends Track {

	public VerseSegmentTrack(String id, String path, boolean available,
			String pageId, int startPosition, int duration) {
		super(id, path, available, pageId);
		this.setStartPosition(startPosition);
		this.setDuration(duration);
	}

}
