/*
 * Holds the translated text of one verse in one languageId. It can be built empty, from values, or
 * from a cursor row with snake_case columns. Its value constructor takes sura before verse before
 * page, which is a different order from QuranVerse's constructor. The instance and static
 * identifier methods build the same key, so objects and raw ids can be matched against each other.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class QuranVerseTranslated {
	
	private int pageId;
	private int suraId;
	private int verseId;
	private int languageId;
	private String text;
	
	public QuranVerseTranslated() {
		
	}
	
	public QuranVerseTranslated(int suraId, int verseId, int pageId, int languageId, String text) {
		this.suraId = suraId;
		this.verseId = verseId;
		this.pageId = pageId;
		this.languageId = languageId;
		this.text = text;
	}
	
	public QuranVerseTranslated(Cursor cursor) {
		suraId = cursor.getInt(cursor.getColumnIndex("sura_id"));
		verseId = cursor.getInt(cursor.getColumnIndex("verse_id"));
		pageId = cursor.getInt(cursor.getColumnIndex("page_id"));
		languageId = cursor.getInt(cursor.getColumnIndex("language_id"));
		text = cursor.getString(cursor.getColumnIndex("text"));
	}
	
	public int getSuraId() {
		return suraId;
	}
	
	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}
	
	public int getVerseId() {
		return verseId;
	}
	
	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}
	
	public int getPageId() {
		return pageId;
	}
	
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Sura 1, verse 2, language 3 gives "1_2_3".
	 */
	public String getUniqueIdentifier() {
		return suraId+"_"+verseId+"_"+languageId;
	}
	
	/**
	 * Lets a key be built without an object. It must keep the same format as the instance method
	 * or lookups will stop matching.
	 */
	public static String getUniqueIdentifier(int suraId, int verseId, int languageId) {
		return suraId+"_"+verseId+"_"+languageId;
	}
	
}
