/*
 * Read-only view of one page's part id, sura id and sura name taken from a cursor row; there are
 * no setters, and suraNameAr is not assigned in the constructor.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class Qur2anPageMetadata {
	private int partId;
	private int suraId;
	private String suraName;
	private String suraNameAr;
	
	public Qur2anPageMetadata(Cursor cursor) {
		partId = cursor.getInt(cursor.getColumnIndex("part"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		suraName = cursor.getString(cursor.getColumnIndex("suraName"));
	}
	
	public int getPartId() {
		return partId;
	}
	public int getSuraId() {
		return suraId;
	}
	public String getSuraName() {
		return suraName;
	}
	public String getSuraNameAr() {
		return suraNameAr;
	}
}
