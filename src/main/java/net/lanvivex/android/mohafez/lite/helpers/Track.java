/*
 * Mutable value holder for one playable track: its identifier, file path, the Uri parsed from that
 * path, a ready-to-play flag, the page it belongs to, and a start position and duration.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.net.Uri;

public class Track {
	private String identifier;
	private String path;
	private Uri uri;
	private boolean readyToPlay;
	private String pageId;
	private int startPosition;
	private int duration;

	/**
	 * A new track starts at position 0 with duration -1, and its Uri is parsed once here from the
	 * given path.
	 */
	public Track(String identifier, String path, boolean readyToPlay,
			String pageId) {
		super();
		this.identifier = identifier;
		this.path = path;
		this.uri = Uri.parse(path);
		this.readyToPlay = readyToPlay;
		this.pageId = pageId;
		this.startPosition = 0;
		this.duration = -1;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Changes only the path; the Uri keeps the value parsed earlier, so setUri must be called to
	 * keep both in step.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public boolean isReadyToPlay() {
		return readyToPlay;
	}

	public void setReadyToPlay(boolean readyToPlay) {
		this.readyToPlay = readyToPlay;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
