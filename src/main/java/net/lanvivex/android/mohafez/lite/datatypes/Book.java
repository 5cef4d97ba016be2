package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

/**
 * A hadith or mutoon book. title is the book's name on the server; name and name_en are shown.
 * The counts are optional columns.
 */
public class Book {

	private int book_id;
	private String title;
	private String name;
	private String name_en;
	private int articlesCount;
	private int savedArticlesCount;

	public Book(Cursor cursor) {
		book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		name_en = cursor.getString(cursor.getColumnIndex("name_en"));
		int index = cursor.getColumnIndex("articles_count");
		if (index != -1)
			articlesCount = cursor.getInt(index);
		index = cursor.getColumnIndex("saved_count");
		if (index != -1)
			savedArticlesCount = cursor.getInt(index);
	}

	public int getBook_id() {
		return book_id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getName_en() {
		return name_en;
	}

	public int getArticlesCount() {
		return articlesCount;
	}

	public int getSavedArticlesCount() {
		return savedArticlesCount;
	}

	/**
	 * 0 to 100; 0 for a book without articles.
	 */
	public float getProgressPercent() {
		if (articlesCount > 0)
			return (float) savedArticlesCount / (float) articlesCount * 100;
		return 0;
	}
}
