/*
 * Captures the _ID, book_id, article_id and hierarchy_id columns of one Cursor row. The class has
 * no accessors, so these values are only readable inside it.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class HadithDownload {
	
	private int id;
	private int bookId;
	private int articleId;
	private int hierarchryId;
	
	public HadithDownload(Cursor cursor){
		this.id = cursor.getInt(cursor.getColumnIndex("_ID"));
		this.bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
		this.articleId = cursor.getInt(cursor.getColumnIndex("article_id"));
		this.hierarchryId = cursor.getInt(cursor.getColumnIndex("hierarchy_id"));
	}
}
