/*
 * Holds one hadith read from a Cursor row: its text, its sanad_index, and a float cue. All three
 * columns must be present in the query.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class Hadith {
	String content;
	float cue;
	int sanadIndex;	
	
	public Hadith(Cursor cursor){
		this.content = cursor.getString(cursor.getColumnIndex("text"));
		this.sanadIndex = cursor.getInt(cursor.getColumnIndex("sanad_index"));
		this.cue = cursor.getFloat(cursor.getColumnIndex("cue"));
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public float getCue() {
		return cue;
	}
	public void setCue(float cue) {
		this.cue = cue;
	}
	public int getSanadIndex() {
		return sanadIndex;
	}
	public void setSanadIndex(int sanadIndex) {
		this.sanadIndex = sanadIndex;
	}
	
}
