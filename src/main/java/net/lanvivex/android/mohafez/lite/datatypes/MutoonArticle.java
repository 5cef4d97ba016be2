/*
 * Holds one mutoon article row for a checkable list: its ids, trimmed title, verse total, counts
 * of saved and downloaded verses, and flags for being queued for or busy with a download or
 * removal. Cursor columns are read leniently, so a missing column leaves 0 or null instead of
 * failing. Progress is given as percentages of versesCount, with -1 marking a percent that has not
 * been computed yet.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.widget.Checkable;

public class MutoonArticle 
implements Checkable {
	/**
	 * Public field that also has a getter and setter; the constructor does not set it, so it
	 * starts at 0.
	 */
	public int position;

	private int id;
	private int mutoonArticleId;
	private int mutoonBookId;
	private String title;
	private int mutoonHierarchyId;
	private int versesCount;
	private int savedVersesCount;
	private boolean checked;
	private boolean waitingDownload;
	private boolean waitingRemove;
	private boolean downloading;
	private boolean removing;
	/**
	 * -1 means not yet computed; getProgressPercent fills it on the first call.
	 */
	private float percent;
	
	private int downlaodVersesCount;
	/**
	 * Starts at -1 even though download_count is read, and changes only through setDownloadPercent
	 * or setDownloadVersesCount.
	 */
	private float downloadPercent;

	/**
	 * Accepts a cursor that lacks some columns: a missing int column gives 0, and a missing title
	 * gives null, which the trim step skips.
	 */
	public MutoonArticle(Cursor cur) {
		super();
		id = getIntFromCursor(cur, "_ID");
		mutoonArticleId= getIntFromCursor(cur, "mutoon_article_id");
		mutoonBookId = getIntFromCursor(cur, "mutoon_book_id");
		title = getStringFromCUrsor(cur, "title");
		if(title != null) title = title.trim();
		mutoonHierarchyId = getIntFromCursor(cur, "mutoon_hierarchy_id");
		versesCount = getIntFromCursor(cur, "verses_count");
		savedVersesCount = getIntFromCursor(cur, "saved_count");
		downlaodVersesCount = getIntFromCursor(cur, "download_count");
		downloadPercent = -1;
		percent = -1;
		checked = false;
		waitingDownload = false;
		waitingRemove = false;
		downloading = false;
		removing = false;
	}
	
	/**
	 * getColumnIndex returns -1 for an unknown column, and that case becomes 0 rather than an
	 * exception.
	 */
	private int getIntFromCursor(Cursor c, String column) {
		int id = c.getColumnIndex(column);
		if(id != -1) return c.getInt(id);
		return 0;
	}
	
	private String getStringFromCUrsor(Cursor c, String column) {
		int id = c.getColumnIndex(column);
		if(id != -1) return c.getString(id);
		return null;
	}
	
	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}
	
	public int getDownloadVersesCount() {
		return downlaodVersesCount;
	}
	
	/**
	 * Keeps downloadPercent in step with the count. When versesCount is 0 the percent is 0, which
	 * avoids a division by zero. Example: 45 of 180 verses gives 25.0.
	 */
	public void setDownloadVersesCount(int count) {
		this.downlaodVersesCount = count;
		if(versesCount > 0) downloadPercent = ((float)count / (float)versesCount) * 100f;
		else downloadPercent = 0;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * Computes the saved percentage once and caches it in percent. Later changes to
	 * savedVersesCount or versesCount do not affect the result until setPercent(-1) resets it.
	 * Example: 30 saved of 120 verses gives 25.0.
	 */
	public float getProgressPercent() {
		if(percent == -1) {
			if(versesCount > 0) percent = ((float)savedVersesCount / (float)versesCount) * 100f;
			else percent = 0;
		}
		return percent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMutoonArticleId() {
		return mutoonArticleId;
	}

	public void setMutoonArticleId(int mutoonArticleId) {
		this.mutoonArticleId = mutoonArticleId;
	}

	public int getMutoonBookId() {
		return mutoonBookId;
	}

	public void setMutoonBookId(int mutoonBookId) {
		this.mutoonBookId = mutoonBookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMutoonHierarchyId() {
		return mutoonHierarchyId;
	}

	public void setMutoonHierarchyId(int mutoonHierarchyId) {
		this.mutoonHierarchyId = mutoonHierarchyId;
	}

	public int getVersesCount() {
		return versesCount;
	}

	public void setVersesCount(int versesCount) {
		this.versesCount = versesCount;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
	}
	
	/**
	 * True while a download or removal is running; the queued states are reported separately by
	 * getWaiting.
	 */
	public boolean isInProgress() {
		return downloading || removing;
	}
	
	public boolean getWaiting() {
		return waitingDownload || waitingRemove;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isWaitingDownload() {
		return waitingDownload;
	}

	public void setWaitingDownload(boolean waitingDownload) {
		this.waitingDownload = waitingDownload;
	}

	public boolean isWaitingRemove() {
		return waitingRemove;
	}

	public void setWaitingRemove(boolean waitingRemove) {
		this.waitingRemove = waitingRemove;
	}

	public boolean isRemoving() {
		return removing;
	}

	public void setRemoving(boolean removing) {
		this.removing = removing;
	}

	public int getSavedVersesCount() {
		return savedVersesCount;
	}

	public void setSavedVersesCount(int savedVersesCount) {
		this.savedVersesCount = savedVersesCount;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public float getDownloadPercent() {
		return downloadPercent;
	}

	@Override
	public String toString() {
		// Returns the title so list adapters that render items with toString show it; this is null
		// if the title column was missing.
		return title;
	}
}
