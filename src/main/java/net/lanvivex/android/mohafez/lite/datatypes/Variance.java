/*
 * Holds one variance row from a database Cursor: its ids, variance type, rewaya id, word position
 * in two indexings and the sura and verse it sits in. The constructor copies the columns once.
 * After that the object is a plain mutable holder, and getUniqueIdentifier builds a sura_verse key
 * from the location.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class Variance {
    
    private int id;
    private int refId;
    private int var_type;
    private int originId;
    private int rewayaId;
    private int wordIndex;
    private int plainWordIndex;
    private int suraId, verseId;
    
    /**
     * Only _ID and ref_id are optional: getColumnIndex returns -1 for an absent column, and those
     * fields then stay 0. The other seven columns are read without that check, so the cursor must
     * carry all of them.
     */
    public Variance(Cursor cursor) {
        int index;
        index = cursor.getColumnIndex("_ID");
        if (index != -1)
            this.id = cursor.getInt(index);
        index = cursor.getColumnIndex("ref_id");
        if (index != -1)
            this.refId = cursor.getInt(index);
        this.var_type = cursor.getInt(cursor.getColumnIndex("var_type"));
        this.originId = cursor.getInt(cursor.getColumnIndex("origin_id"));
        this.rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
        this.wordIndex = cursor.getInt(cursor.getColumnIndex("word_index"));
        this.plainWordIndex = cursor.getInt(cursor.getColumnIndex("plain_word_index"));
        this.suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
        this.verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
    }
    
    public int getId() {
		return id;
	}
    public void setId(int id) {
		this.id = id;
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

	public int getOriginId() {
		return originId;
	}
	public void setOriginId(int originId) {
		this.originId = originId;
	}
	public int getVar_type() {
		return var_type;
	}
	public void setVar_type(int var_type) {
		this.var_type = var_type;
	}

	public int getRewayaId() {
		return rewayaId;
	}
	public void setRewayaId(int rewayaId) {
		this.rewayaId = rewayaId;
	}
	public int getWordIndex() {
		return wordIndex;
	}
	public void setWordIndex(int wordIndex) {
		this.wordIndex = wordIndex;
	}
	public int getRefId() {
		return refId;
	}
	public void setRefId(int refId) {
		this.refId = refId;
	}
	public int getPlainWordIndex() {
		return plainWordIndex;
	}
	public void setPlainWordIndex(int plainWordIndex) {
		this.plainWordIndex = plainWordIndex;
	}
	
	/**
	 * Builds suraId, an underscore, then verseId; sura 2 verse 255 gives "2_255", the same format
	 * VerseSegments uses for its identifier.
	 */
	public String getUniqueIdentifier(){
		return suraId+"_"+verseId;
	}
	
	/**
	 * Known values of var_type.
	 */
	public static final int VAR_TYPE_SPLIT = 1;
	public static final int VAR_TYPE_MERGE = 2;
}
