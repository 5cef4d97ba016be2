/*
 * Holds one interpretation or translation text that covers verses START_VERSE_ID through
 * END_VERSE_ID. It is read from a Cursor row with uppercase column names, with the sura id added
 * only when the query is joined. The MODE constants give the display modes as ints.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class Interpretation {
	public static final int MODE_NO_INTERPRETATION = 0;
	public static final int MODE_Topical_Interpretation = 1;
	public static final int MODE_JAZAERI_INTERPRETATION = 2;
	public static final int MODE_TRANSLATION = 3;
	
	private int interpretation_id;
	private int suraId;
	private int start;
	private int end;
	private String text;
	private int type;
	
	
	
	/**
	 * Leaves every field at its default. type has no setter, so it stays 0, the same value as
	 * MODE_NO_INTERPRETATION.
	 */
	public Interpretation(){
	}
	
	/**
	 * joined is a boxed Boolean, so passing null throws NullPointerException when it is unboxed in
	 * the if. When joined is false, suraId stays 0 because SURA_ID is not read.
	 */
	public Interpretation(Cursor cursor, Boolean joined){
		if(joined){
			this.suraId = cursor.getInt(cursor.getColumnIndex("SURA_ID"));
		}
		this.interpretation_id = cursor.getInt(cursor.getColumnIndex("_ID"));
		this.start = cursor.getInt(cursor.getColumnIndex("START_VERSE_ID"));
		this.end = cursor.getInt(cursor.getColumnIndex("END_VERSE_ID"));
		this.text = cursor.getString(cursor.getColumnIndex("INTERPRETATION_TEXT"));
		this.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
	}
	
	
	public int getInterpretation_id() {
		return interpretation_id;
	}
	public void setInterpretation_id(int interpretation_id) {
		this.interpretation_id = interpretation_id;
	}
	public int getSuraId() {
		return suraId;
	}
	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public int getType() {
		return type;
	}
	
}
