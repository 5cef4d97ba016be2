/*
 * Holds one encoded text unit of a page: its ids, line, type code, decoded text and an optional
 * on-screen Rect. Text can be extended at either end or cut at an index, and reversed on demand.
 * toJSONObject exports every field except location, adding the reversed text as rtlText. The
 * cursor constructor decodes text by API level in the same way as the verse class.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/* 
 * This class is used to represent QuranEncoded character/verse data from the sqlite database.
 */
public class QuranEncoded {
	
	/**
	 * Type codes as read from the type column; 2 and 3 have no constant here.
	 */
	public static final int TYPE_SURA_HEADER = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_BASMALA = 4;
	public static final int TYPE_VERSE_NUMBER = 5;
	
	private int id;
	private int lineId;
	private int pageId;
	private int suraId;
	private int verseId;
	private int type;
	/**
	 * Defaults to "" so a no-arg instance can be concatenated or measured without a null check.
	 */
	private String text = "";
	private Rect location = null;
	private boolean shouldRemoveVerseNumber;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLineId() {
		return lineId;
	}
	public void setLineId(int lineId) {
		this.lineId = lineId;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getVerseId() {
		return verseId;
	}
	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Rect getLocation() {
		return location;
	}
	public void setLocation(Rect location) {
		this.location = location;
	}
	
	public QuranEncoded() {
	}
	
	/**
	 * Every column read here must exist in the query.
	 */
	public QuranEncoded(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		
		if (Build.VERSION.SDK_INT < 14) {
			text = Helper.changeToUpperUnicode(text);
		} else {
			text = Helper.decodeUnicodeSequence(text);
		}
		lineId = cursor.getInt(cursor.getColumnIndex("lineId"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
	}

	/**
	 * Copies the location reference, so both objects share one Rect; shouldRemoveVerseNumber is
	 * not copied and starts false.
	 */
	public QuranEncoded(QuranEncoded encode) {
		id = encode.getId();
		lineId = encode.getLineId();
		pageId = encode.getPageId();
		suraId = encode.getSuraId();
		type = encode.getType();
		verseId = encode.getVerseId();
		text = encode.getText();
		location = encode.location;
	}
	
	/**
	 * Returns the character count of text, not a count of words.
	 */
	public int getWordsCount(){
		return text.length();
	}
	
	/**
	 * Appends after the current text: "ab" with "cd" becomes "abcd".
	 */
	public void startConcatenate(String toConcatenate){
		text = text.concat(toConcatenate);
	}
	
	/**
	 * Prepends: "ab" with "cd" becomes "cdab".
	 */
	public void endConcatenate(String toCOncatenate){
		text = toCOncatenate.concat(text);
	}
	
	public String split(int splitIndex) {
		// A negative index returns "" and leaves text unchanged; an index past the end throws.
		if (splitIndex < 0) {
			return "";
		}
		
		String temp = text;
		text = temp.substring(0, splitIndex);
		temp = temp.substring(splitIndex);
		return temp;
	}
	
	/**
	 * Recomputed on every call, with no caching.
	 */
	public String getReversedText(){
		StringBuilder builder = new StringBuilder();
		for(int i = text.length()-1; i >= 0; i--){
			builder.append(text.charAt(i));
		}
		return  builder.toString();
	}
	
	public boolean shouldRemoveVerseNumber() {
		return shouldRemoveVerseNumber;
	}
	
	public void setShouldRemoveVerseNumber(boolean shouldRemoveVerseNumber) {
		this.shouldRemoveVerseNumber = shouldRemoveVerseNumber;
	}
	
	/**
	 * On JSONException the stack trace is printed and null is returned, so callers must handle
	 * null.
	 */
	public JSONObject toJSONObject() {
		JSONObject quranEncodedJson = new JSONObject();
		try {
			quranEncodedJson.put("id", id);
			quranEncodedJson.put("lineId", lineId);
			quranEncodedJson.put("pageId", pageId);
			quranEncodedJson.put("suraId", suraId);
			quranEncodedJson.put("type", type);
			quranEncodedJson.put("verseId", verseId);
			quranEncodedJson.put("text", text);
			quranEncodedJson.put("rtlText", getReversedText());
			quranEncodedJson.put("shouldRemoveVerseNumber", shouldRemoveVerseNumber);
		} catch (JSONException e) {
			e.printStackTrace();
			quranEncodedJson = null;
		}
		return quranEncodedJson;
	}
}
