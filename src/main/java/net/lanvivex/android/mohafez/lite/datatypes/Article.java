package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

/**
 * One hadith article of a book section, with its saved and downloaded flags.
 */
public class Article {

	private int id;
	private int article_id;
	private int book_id;
	private int hierarchy_id;
	private boolean saved;
	private boolean downloaded;
	private boolean downloading;

	public Article(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		article_id = cursor.getInt(cursor.getColumnIndex("article_id"));
		book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
		hierarchy_id = cursor.getInt(cursor.getColumnIndex("hierarchy_id"));
		saved = cursor.getInt(cursor.getColumnIndex("saved")) != 0;
		downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) != 0;
	}

	public int getId() {
		return id;
	}

	public int getArticle_id() {
		return article_id;
	}

	public int getBook_id() {
		return book_id;
	}

	public int getHierarchy_id() {
		return hierarchy_id;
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

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * "book_article", e.g. "1_12".
	 */
	public String getUniqueIdentifier() {
		return book_id + "_" + article_id;
	}
}
