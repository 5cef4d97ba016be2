package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

/**
 * A note on a Quran line, a matn verse or a hadith. The book types reuse the slots: a Hadith note
 * keeps its article id in pageId, a Mutoon note keeps it in suraId.
 */
public class Note {

	private long id;
	private String type;
	private int book_id;
	private int verseId;
	private int suraId;
	private int pageId;
	private int lineId;
	private int rewayaId;
	private String text;
	private String title;

	public Note(long id, String type, int bookId, int verseId, int suraId, int pageId, int lineId,
			int rewayaId, String text, String title) {
		this.id = id;
		this.type = type;
		this.book_id = bookId;
		this.verseId = verseId;
		this.suraId = suraId;
		this.pageId = pageId;
		this.lineId = lineId;
		this.rewayaId = rewayaId;
		this.text = text;
		this.title = title;
	}

	public Note(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex("_ID"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
		pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
		lineId = cursor.getInt(cursor.getColumnIndex("lineId"));
		rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public int getBook_id() {
		return book_id;
	}

	public int getVerseId() {
		return verseId;
	}

	public int getSuraId() {
		return suraId;
	}

	public int getPageId() {
		return pageId;
	}

	public int getLineId() {
		return lineId;
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The article of a Mutoon note is in the sura slot; every other type keeps it in the page slot.
	 */
	public int getArticle_id() {
		return Bookmark.MUTOON_TYPE.equals(type) ? suraId : pageId;
	}
}
