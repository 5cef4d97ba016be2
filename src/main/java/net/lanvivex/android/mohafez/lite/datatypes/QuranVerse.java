/*
 * Holds a verse's text with its page, sura and verse numbers, loaded from a cursor, copied from
 * another verse or built from values. Its text-editing methods let a verse's text be split across
 * parts or joined back together. split cuts the text at a word position, keeps the head in this
 * object and returns the tail. mergeSart puts text in front of this text, and mergeEnd appends
 * another verse's text after a space.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class QuranVerse {
	
	private int id;
	private int pageId;
	private int suraId;
	private int verseId;
	private String text;
	
	public QuranVerse(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
	}
	
	/**
	 * id is not copied and stays 0 in the copy.
	 */
	public QuranVerse(QuranVerse verse) {
		pageId = verse.getPageId();
		suraId = verse.getSuraId();
		verseId = verse.getVerseId();
		text = verse.getText();
	}
	
	public QuranVerse(int pageId ,int suraId ,int verseId, String text) {
		this.pageId = pageId;
		this.suraId = suraId;
		this.verseId = verseId;
		this.text = text;
	}
	
	public int getVerseId() {
		return verseId;
	}

	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPageId() {
		return pageId;
	}
	
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	
	public int getSuraId() {
		return suraId;
	}
	
	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * index is not read; the result is this text, one space, then the other verse's text.
	 */
	public void mergeEnd(int index, QuranVerse verse) {
		text = text.concat(" ");
		text = text.concat(verse.getText());
	}
	
	/**
	 * Adds up the length of each earlier word plus one separator and caps the result at the text
	 * length. For "ab cd ef" and index 2 this gives 3 + 3 = 6, the start of "ef".
	 */
	private int charAtWordIndexForMerge(String txt, int index)
	{
		String[] res = txt.trim().split("\\s+");
		int j = 0;
		for (int i = 0; i < index; i++) {
			j += res[i].length() + 1; //one space
		}
		if (j >= txt.length()) {
			j = txt.length();
		}
		return j;
	}
	
	/**
	 * Works like the merge variant, except that one-letter words do not count toward index.
	 * Offsets assume a single space between words and no leading whitespace. For "a bc de" and
	 * index 1: "a" adds 2 and raises index to 2, then "bc" adds 3, giving 5, the start of "de".
	 */
	private int charAtWordIndex(String txt, int index)
	{
		String[] res = txt.trim().split("\\s+");
		int j = 0;
		for (int i = 0; i < index; i++) {
			j += res[i].length() + 1; //one space
			if (res[i].length() == 1) { //one-letter words are not counted, so skip one more word
				index++;
			}
		}
		// After the loop, a one-letter word sitting right at the cut is moved into the head.
		if (res.length > index && res[index].length() == 1) { //a one-letter word at the split point stays in the first part
			j += res[index].length() + 1;
		}
		if (j >= txt.length()) {
			j = txt.length();
		}
		return j;
	}
	
	/**
	 * The argument is trimmed and placed in front with no separator, so " ab " joined with "cd"
	 * gives "abcd".
	 */
	public void mergeSart(String text)
	{
		this.text = text.trim().concat(this.text);
	}
	
	/**
	 * For "a bc de" and index 1, this object keeps "a bc " and "de" is returned. The head keeps
	 * its trailing space.
	 */
	public String split(int index)
	{
		String sVerse = text;

		int j = charAtWordIndex(sVerse, index);
		
	    String line1 = sVerse.substring(0, j);
	    String line2 = sVerse.substring(j);

		text = line1;
		
		return line2;
	}

}
