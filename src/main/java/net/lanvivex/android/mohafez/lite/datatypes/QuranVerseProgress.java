/*
 * Records one verse reached in the progress list for a rewayaId, with an optional page and the
 * row's creation date. The cursor constructor accepts queries without a pageId column. The value
 * constructors leave id at 0 and creationDate null, and the three-argument one also leaves pageId
 * at 0.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class QuranVerseProgress {
	
	private int id;
	private int pageId;
	private int verseId;
	private int suraId;
	private int rewayaId;
	private String creationDate;

	public QuranVerseProgress(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
		// pageId is optional in the query; when the column is absent it stays 0.
		int index = cursor.getColumnIndex("pageId");
		if (index != -1)
			pageId = cursor.getInt(index);
		// The creation date is kept as the raw column string and is never parsed here.
		creationDate = cursor.getString(cursor.getColumnIndex("ZCREATIONDATE"));
	}
	
	public QuranVerseProgress(int verseId, int suraId, int rewayaId) {
		this.verseId = verseId;
		this.suraId = suraId;
		this.rewayaId = rewayaId;
	}
	
	public QuranVerseProgress(int verseId, int suraId, int rewayaId, int pageId) {
		this.verseId = verseId;
		this.suraId = suraId;
		this.rewayaId = rewayaId;
		this.pageId = pageId;
	}
	
	public int getPageId() {
		return pageId;
	}
	
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	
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

	public int getSuraId() {
		return suraId;
	}

	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public void setRewayaId(int rewayaId) {
		this.rewayaId = rewayaId;
	}
	
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * The key holds sura and verse only, so "3_7" is the same for every rewayaId.
	 */
	public String getUniqueIdentifier() {
		return suraId+"_"+verseId;
	}
	
}
