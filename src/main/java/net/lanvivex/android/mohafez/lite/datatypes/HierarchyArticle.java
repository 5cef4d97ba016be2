/*
 * Links one article to a book hierarchy section and records whether that article is saved or
 * downloaded. The BookHierarchy is loaded lazily through DataBaseAccess the first time it is asked
 * for, then cached. An Article object can be attached from outside with setmArticle; nothing here
 * loads it.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;

public class HierarchyArticle{

	private int id;
	private int articleId;
	private int bookHierarchyId;
	private int book_id;
	private boolean saved;
	private boolean downloaded;
	private BookHierarchy mBookHierarchy;
	private DataBaseAccess db;
	private Article mArticle;

	/**
	 * saved and downloaded are optional columns that default to false. The other four columns must
	 * be present.
	 */
	public HierarchyArticle(Cursor cursor, DataBaseAccess dbAccess) {
		this.id = cursor.getInt(cursor.getColumnIndex("_ID"));
		this.bookHierarchyId = cursor.getInt(cursor.getColumnIndex("book_hierarchy_id"));
		this.articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
		// Any non-zero stored value counts as saved.
		int index = cursor.getColumnIndex("saved");
		if (index != -1) {
			int temp = cursor.getInt(index);
			saved = (temp != 0);
		}
		index = cursor.getColumnIndex("downloaded");
		if (index != -1) {
			int temp = cursor.getInt(index);
			downloaded = (temp != 0);
		}
		book_id = cursor.getInt(cursor.getColumnIndex("book_id"));

		this.db = dbAccess;
	}

	/**
	 * No DataBaseAccess is stored, so setmBookHierarchy must be called before getmBookHierarchy,
	 * or the lazy lookup has a null db.
	 */
	public HierarchyArticle(int bookId, int bookHierarchId) {
		this.book_id = bookId;
		this.bookHierarchyId = bookHierarchId;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public int getBookHierarchyId() {
		return bookHierarchyId;
	}

	public void setBookHierarchyId(int bookHierarchyId) {
		this.bookHierarchyId = bookHierarchyId;
	}

	/**
	 * The first call queries by bookHierarchyId and caches the result. If the lookup returns null,
	 * null is cached and the next call queries again.
	 */
	public BookHierarchy getmBookHierarchy() {
		if(mBookHierarchy!= null)
			return mBookHierarchy;
		else{
			BookHierarchy temp = db.getBookHierarchyWithBookHierarchyId(bookHierarchyId);
			mBookHierarchy = temp;
			return mBookHierarchy;
		}
	}

	public void setmBookHierarchy(BookHierarchy mBookHierarchy) {
		this.mBookHierarchy = mBookHierarchy;
	}

	public void setmArticle(Article mArticle) {
		this.mArticle = mArticle;
	}

	public Article getmArticle() {
		return mArticle;
	}
}
