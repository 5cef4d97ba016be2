/*
 * Holds one recording that covers a verse range of a sura. It can be built from field values or
 * read from a database cursor row. The cursor constructor reads its columns by name: most names
 * are upper case, but "rewayaId" is mixed case. It also turns the integer IS_UPLOADED column into
 * a boolean. The field-value constructor leaves id at 0, so id is only filled from a stored row or
 * through setId.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class QuranRecordedFile {
	
	int id;
	int suraId;
	int startVerseId;
	int endVerseId;
	String filePath;
	boolean isUploaded;
	int rewayaId;
	String remoteFileName;
	
	public QuranRecordedFile(int suraId, int startVerseId, int endVerseId,
			String filePath, boolean isUploaded, int rewayaId,
			String remoteFileName) {
		this.suraId = suraId;
		this.startVerseId = startVerseId;
		this.endVerseId = endVerseId;
		this.filePath = filePath;
		this.isUploaded = isUploaded;
		this.rewayaId = rewayaId;
		this.remoteFileName = remoteFileName;
	}
	
	/**
	 * The cursor must already be on a row. getColumnIndex returns -1 for a column the query did
	 * not select, so the query must include every column read here.
	 */
	public QuranRecordedFile(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		suraId = cursor.getInt(cursor.getColumnIndex("SURA_ID"));
		startVerseId = cursor.getInt(cursor.getColumnIndex("START_VERSE_ID"));
		endVerseId = cursor.getInt(cursor.getColumnIndex("END_VERSE_ID"));
		filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		int uploaded = cursor.getInt(cursor.getColumnIndex("IS_UPLOADED"));
		// Any nonzero value counts as uploaded: 1 or 2 both give true, and only 0 gives false.
		isUploaded = uploaded == 0 ? false : true;
		rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		remoteFileName = cursor.getString(cursor.getColumnIndex("REMOTE_FILE_NAME"));
	}

	public int getSuraId() {
		return suraId;
	}

	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	public int getStartVerseId() {
		return startVerseId;
	}

	public void setStartVerseId(int startVerseId) {
		this.startVerseId = startVerseId;
	}

	public int getEndVerseId() {
		return endVerseId;
	}

	public void setEndVerseId(int endVerseId) {
		this.endVerseId = endVerseId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public void setRewayaId(int rewayaId) {
		this.rewayaId = rewayaId;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

}
