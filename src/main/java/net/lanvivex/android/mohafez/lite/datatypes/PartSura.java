/*
 * Describes one sura segment within a part: page number, part and sura ids, verse range, progress
 * counts and titles, read from a cursor row. The _ID, pageNumber, part and suraId columns must
 * exist. The remaining columns are read only when present, otherwise staying 0 or null.
 * getLocalizedSuraTitle resolves a display title from app string resources keyed by sura id.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

public class PartSura {
	
	private int id;
	private int pageNumber;
	private int partId;
	private int suraId;
	private String suraTitle;
	private String suraNameEn;
	private int type;
	private int startVerseId;
	private int lastVerseId;
	private int versesCount;
	private int progressCount;
	
	/**
	 * Values for type; the cursor constructor always sets PART_SURA_TYPE, and PART_TYPE only
	 * arrives through setType.
	 */
	public static final int PART_SURA_TYPE = 0;
	public static final int PART_TYPE = 1;
	
	public PartSura(Cursor cursor) {
		
		int partSuraLoc;
		
		partSuraLoc = cursor.getColumnIndex("_ID");
		id = cursor.getInt(partSuraLoc);
		
		partSuraLoc = cursor.getColumnIndex("pageNumber");
		pageNumber = cursor.getInt(partSuraLoc);
		
		partSuraLoc = cursor.getColumnIndex("part");
		partId = cursor.getInt(partSuraLoc);
		
		partSuraLoc = cursor.getColumnIndex("suraId");
		suraId = cursor.getInt(partSuraLoc);
		
		type = PART_SURA_TYPE;
		
		if ((partSuraLoc = cursor.getColumnIndex("start_verse_id")) != -1) {
			startVerseId = cursor.getInt(partSuraLoc);
		} 
		
		if ((partSuraLoc = cursor.getColumnIndex("last_verse_id")) != -1) {
			lastVerseId = cursor.getInt(partSuraLoc);
		} 
		
		if ((partSuraLoc = cursor.getColumnIndex("verses_count")) != -1) {
			versesCount = cursor.getInt(partSuraLoc);
		} 
		
		if ((partSuraLoc = cursor.getColumnIndex("progress_count")) != -1) {
			progressCount = cursor.getInt(partSuraLoc);
		} 
		
		if ((partSuraLoc = cursor.getColumnIndex("title")) != -1) {
			suraTitle = cursor.getString(partSuraLoc);
		} 
		
		if ((partSuraLoc = cursor.getColumnIndex("name_en")) != -1) {
			suraNameEn = cursor.getString(partSuraLoc);
		} 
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
	 * Copies only page, part, sura ids and the two titles. id, verse range and counts become 0,
	 * and type becomes 0, which equals PART_SURA_TYPE.
	 */
	public PartSura(PartSura p) {
		pageNumber = p.getPageNumber();
		partId = p.getPartId();
		suraId = p.getSuraId();
		suraTitle = p.getSuraTitle();
		suraNameEn = p.getSuraNameEn();
	}

	public int getStartVerseId() {
		return startVerseId;
	}

	public void setStartVerseId(int startVerseId) {
		this.startVerseId = startVerseId;
	}

	public int getLastVerseId() {
		return lastVerseId;
	}

	public void setLastVerseId(int lastVerseId) {
		this.lastVerseId = lastVerseId;
	}

	public String getSuraNameEn() {
		return suraNameEn;
	}

	public void setSuraNameEn(String suraNameEn) {
		this.suraNameEn = suraNameEn;
	}

	public String getSuraTitle() {
		return suraTitle;
	}

	public void setSuraTitle(String suraTitle) {
		this.suraTitle = suraTitle;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	public int getSuraId() {
		return suraId;
	}

	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getLocalizedSuraTitle(Context context) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// The resource name is built from the sura id, e.g. suraId 2 looks up a string named
		// "sura2".
		String resString = "sura" + String.valueOf(getSuraId());
		String title = "";
		// getIdentifier returns 0 when no such string exists; the method then returns an empty
		// string rather than null.
		int resId = res.getIdentifier(resString, "string", packageName);
		if (resId != 0) {
			title = context.getString(resId);
		}
		return title;
	}
}
