/*
 * Holds one encoded verse's text with its page, sura and verse ids. The text is decoded on load
 * according to the running Android API level. Callers can join a following verse's text with
 * mergeEnd, cut the text with split, and get a character-reversed copy that is cached after first
 * use.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.os.Build;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class QuraanVerseEncoded {
	private int id;
	private int pageId;
	private int suraId;
	private int verseId;
	private String text;
	private String reversedText;
	private boolean numberRemoved;
	
	public QuraanVerseEncoded(Cursor cursor) {
		int index;
		// text, pageId and _ID are optional columns, but suraId and verseId are read
		// unconditionally.
		if ((index = cursor.getColumnIndex("text")) != -1) {
			text = cursor.getString(index);
			// Below API 14 the text goes through changeToUpperUnicode, otherwise through
			// decodeUnicodeSequence.
			if (Build.VERSION.SDK_INT < 14) {
				text = Helper.changeToUpperUnicode(text);
			} else {
				text = Helper.decodeUnicodeSequence(text);
			}
		}
		if ((index = cursor.getColumnIndex("pageId")) != -1) {
			pageId = cursor.getInt(index);
		}
		if ((index = cursor.getColumnIndex("_ID")) != -1) {
			id = cursor.getInt(index);
		}
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
		
		numberRemoved = false;
	}

	/**
	 * Leaves text null, so mergeEnd and split do nothing to it, while getReversedText would throw
	 * on null.
	 */
	public QuraanVerseEncoded(int suraId, int verseId) {
		this.suraId = suraId;
		this.verseId = verseId;
	}

	/**
	 * Appends q's text only when this text is non-null, and always takes q's numberRemoved flag.
	 */
	public void mergeEnd(QuraanVerseEncoded q) {
		if (text != null) {
			text = text.concat(q.getText());
		}
		numberRemoved = q.isNumberRemoved();
	}

	/**
	 * numberRemoved resets to false, and the cached reversal is not copied, so the copy recomputes
	 * it.
	 */
	public QuraanVerseEncoded(QuraanVerseEncoded q) {
		id = q.getId();
		pageId = q.getPageId();
		suraId = q.getSuraId();
		verseId = q.getVerseId();
		text = q.getText();
		numberRemoved = false;
	}

	public void setNumebrRemoved(boolean removed) {
		numberRemoved = removed;
	}
	
	public boolean isNumberRemoved() {
		return numberRemoved;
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
	
	/**
	 * Keeps the prefix before splitIndex and returns the rest: "abcdef" with 2 leaves "ab" and
	 * returns "cdef". Null text returns null, and an index outside 0..length throws.
	 */
	public String split(int splitIndex) {
		String temp = text;
		if (temp != null) {
			text = temp.substring(0, splitIndex);
			temp = temp.substring(splitIndex);
		}
		return temp;
	}

	/**
	 * Built once and cached, so later setText, mergeEnd or split calls leave a stale reversal. It
	 * reverses UTF-16 chars one at a time.
	 */
	public String getReversedText() {
		if (reversedText == null) {
			StringBuilder builder = new StringBuilder();
			for(int i = text.length()-1; i >= 0; i--){
				builder.append(text.charAt(i));
			}
			reversedText = builder.toString();
		}
		return reversedText;
	}
}
