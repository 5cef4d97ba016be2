/*
 * Holds a saved reading position in one of three content kinds named by the type constants. The
 * position is given by book, page, verse, article, rewaya or list index, and comes with a title, a
 * colour and a default flag. It is filled from one Cursor row. That row may also carry the columns
 * of a joined khatma, in which case a Khatma is built from the same row. Java serialization of a
 * Bookmark also writes the khatma reference, so a Khatma must be serializable whenever one is
 * attached.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

import java.io.Serializable;

public class Bookmark implements Serializable{

	/**
	 * A packed ARGB int with alpha FF, so it is fully opaque.
	 */
	public final static int DEFAULT_BOOKMARK_COLOR = 0xFF97772A;
	/**
	 * The Quran bookmarks use book id 0.
	 */
	public static final int QURAAN_BOOK_ID = 0;
	public static final String MUTOON_TYPE = "Mutoon";
	public static final String HADITH_TYPE = "Hadith";
	public static final String QURAAN_TYPE = "Quraan";
	
	private int id;
	private String type;
	private int book_id;
	private int pageIndex;
	private int verseId;
	private int articleId;
	private int quranRewayaId;
	private String title;
	private boolean isHadithHierarchy;
	private int mutoonVerseIdInList;
	private boolean isDefault;
	private String hadithHierarchyText;
	private int bookmarkColor;
	private Khatma khatma;
	
	public Bookmark(Cursor cursor){
		// Every column except hierarchy_text and the khatma's _id is read with no presence check,
		// so the query must select them.
		this.id = cursor.getInt(cursor.getColumnIndex("_ID"));
		this.type = cursor.getString(cursor.getColumnIndex("type"));
		this.book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
		this.pageIndex = cursor.getInt(cursor.getColumnIndex("page_index"));
		this.verseId = cursor.getInt(cursor.getColumnIndex("verse_id"));
		this.articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
		this.quranRewayaId = cursor.getInt(cursor.getColumnIndex("rewaya_id"));
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		// Boolean flags are stored as integers, and any non-zero value reads as true.
		this.isHadithHierarchy = cursor.getInt(cursor.getColumnIndex("is_hadith_hierarchy")) != 0;
		this.mutoonVerseIdInList = cursor.getInt(cursor.getColumnIndex("mutoon_verse_list_id"));
		this.isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) != 0;
		
		// A missing hierarchy_text column gives an empty string rather than null.
		int index = cursor.getColumnIndex("hierarchy_text");
		if(index != -1)
		this.hadithHierarchyText = cursor.getString(index);
		else
			hadithHierarchyText = "";
		
		this.bookmarkColor = cursor.getInt(cursor.getColumnIndex("bookmark_color"));
		
		// a joined khatma row is present when its id column holds a positive value
		index = cursor.getColumnIndex("_id");
		if(index != -1 && cursor.getInt(index) > 0){
			// Khatma reads its own columns from the same cursor position. Without a joined row,
			// khatma stays null, so callers of getKhatma must handle null.
			khatma = new Khatma(cursor);
		}
	}
	public int getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getBookId() {
		return book_id;
	}
	public void setBookId(int book_id) {
		this.book_id = book_id;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int index) {
		this.pageIndex = index;
	}
	public int getVerseId() {
		return verseId;
	}
	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public int getQuranRewayaId() {
		return quranRewayaId;
	}
	public void setQuranRewayaId(int quranRewayaId) {
		this.quranRewayaId = quranRewayaId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isHadithHierarchy() {
		return isHadithHierarchy;
	}
	public void setHadithHierarchy(boolean isHadithHierarchy) {
		this.isHadithHierarchy = isHadithHierarchy;
	}
	public int getMutoonVerseIdInList() {
		return mutoonVerseIdInList;
	}
	public void setMutoonVerseIdInList(int mutoonVerseIdInList) {
		this.mutoonVerseIdInList = mutoonVerseIdInList;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public String getHadithHierarchyText() {
		return hadithHierarchyText;
	}
	public void setHadithHierarchyText(String hadithHierarchyText) {
		this.hadithHierarchyText = hadithHierarchyText;
	}
	public int getBookmarkColor() {
		return bookmarkColor;
	}
	public void setBookmarkColor(int bookmarkColor) {
		this.bookmarkColor = bookmarkColor;
	}
	public Khatma getKhatma() {
		return khatma;
	}
	public void setKhatma(Khatma khatma) {
		this.khatma = khatma;
	}
}
