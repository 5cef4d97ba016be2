/*
 * Holds a part's id, verse range and memorisation counts, built either from a cursor row or from a
 * PartSura. It derives a progress percentage lazily from the two counts.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class Part {
	
	private int id;
	private int verseId;
	private int lastVerseId;
	
	private int versesCount;
	private int progressCount;
	
	/**
	 * -1 marks the percentage as not yet computed.
	 */
	private float percent;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVerseId() {
		return verseId;
	}

	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}

	/**
	 * The cursor row supplies no counts, so versesCount and progressCount stay 0 after this
	 * constructor.
	 */
	public Part(Cursor cursor) {
		
		percent = -1;
		
		int partLoc;
		
		partLoc = cursor.getColumnIndex("_ID");
		id = cursor.getInt(partLoc);
		
		partLoc = cursor.getColumnIndex("verseId");
		verseId = cursor.getInt(partLoc);
		
		// last_verse_id is optional; -1 marks it absent.
		if ((partLoc = cursor.getColumnIndex("last_verse_id")) != -1) {
			lastVerseId = cursor.getInt(partLoc);
		} else {
			lastVerseId = -1;
		}
	}
	
	/**
	 * Takes id and counts from the PartSura; verseId and lastVerseId stay 0.
	 */
	public Part(PartSura ps) {
		id = ps.getPartId();
		versesCount = ps.getVersesCount();
		progressCount = ps.getProgressCount();
		
		percent = -1;
	}

	public int getLastVerseId() {
		return lastVerseId;
	}

	public void setLastVerseId(int lastVerseId) {
		this.lastVerseId = lastVerseId;
	}

	public int getVersesCount() {
		return versesCount;
	}

	public void setVersesCount(int versesCount) {
		this.versesCount = versesCount;
	}

	public int getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(int progressCount) {
		this.progressCount = progressCount;
	}
	
	/**
	 * Computed on first call and cached, so later count setters do not change the result. For
	 * example, 15 of 60 gives 25.0. With versesCount 0 float division gives NaN or Infinity
	 * instead of throwing.
	 */
	public float getProgressPercent() {
		if (percent == -1) {
			percent = (float)progressCount / versesCount * 100;
		}
		return percent;
	}

}
