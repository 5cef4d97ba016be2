package net.lanvivex.android.mohafez.lite.datatypes;

/**
 * A selected verse; isLeft tells the page of a two-page view.
 */
public class SelectedVerse {

	private int suraId;
	private int verseId;
	private boolean isLeft;

	public SelectedVerse(int suraId, int verseId) {
		this.suraId = suraId;
		this.verseId = verseId;
	}

	public SelectedVerse(int suraId, int verseId, boolean isLeft) {
		this.suraId = suraId;
		this.verseId = verseId;
		this.isLeft = isLeft;
	}

	public int getSuraId() {
		return suraId;
	}

	public int getVerseId() {
		return verseId;
	}

	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}

	/**
	 * "sura_verse", e.g. "2_255".
	 */
	public String getUniqueIdentifier() {
		return suraId + "_" + verseId;
	}
}
