/*
 * Tracks the download state of one verse's audio for one qareeId. A cursor row supplies the stored
 * downloaded and sdcard flags. downloading is held only in memory and starts false for loaded
 * rows. The field constructor leaves id at 0 and sdCard false.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

public class QuranVerseDownload {
	
	private int id;
	private int pageId;
	private int suraId;
	private int verseId;
	private int qareeId;
	private boolean downloaded;
	private boolean sdCard;
	private boolean downloading;
	
	public QuranVerseDownload(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		pageId = cursor.getInt(cursor.getColumnIndex("pageId"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		verseId = cursor.getInt(cursor.getColumnIndex("verseId"));
		qareeId = cursor.getInt(cursor.getColumnIndex("qareeId"));
		int temp = cursor.getInt(cursor.getColumnIndex("downloaded"));
		// Only exactly 1 reads as true, so a stored 2 gives false, unlike IS_UPLOADED in recorded
		// files.
		downloaded = temp==1?true:false;
		temp = cursor.getInt(cursor.getColumnIndex("sdcard"));
		sdCard = temp==1?true:false;
		// downloading is not a column, so a freshly loaded record is never shown as in progress.
		downloading = false;
	}
	
	public QuranVerseDownload(int pageId ,int suraId ,int verseId ,int qareeId ,boolean downloaded , boolean downloading) {
		this.pageId = pageId;
		this.suraId = suraId;
		this.verseId = verseId;
		this.qareeId = qareeId;
		this.downloaded = downloaded;
		this.downloading = downloading;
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
	
	public int getQareeId() {
		return qareeId;
	}
	
	public void setQareeId(int qareeId) {
		this.qareeId = qareeId;
	}
	
	public int getPageId() {
		return pageId;
	}
	
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	public boolean isSdCard() {
		return sdCard;
	}
	
	public void setSdCard(boolean sdCard) {
		this.sdCard = sdCard;
	}
	
	/**
	 * Gives a "sura_verse" key, so sura 2 verse 255 becomes "2_255". qareeId is not part of it, so
	 * the same verse for two qareeIds yields the same key.
	 */
	public String getUniqueIdentifier() {
		return suraId+"_"+verseId;
	}


	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

}
