/*
 * Holds one section of a book's hierarchy, with its article count, how many of those articles are
 * saved and downloaded, the percentages derived from those counts, and flags for pending or
 * running download and remove work. It also holds a checked state through Checkable, so a list can
 * tick rows. It is built either from a database Cursor, where optional columns are looked up with
 * getColumnIndex, or from four ids. Percentages are computed once at construction. After that,
 * setDownloaded_articles_count recomputes downloadPercent, and getProgressPercent recomputes
 * percent only when percent holds -1.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.widget.Checkable;

public class BookHierarchy implements Checkable{
	private int id;
	private int book_id;
	private int book_hierarchy_id;
	private int saved_articles_count;
	private int hierarchy_id;
	private String title;
	private boolean checked;
	
	private int articles_count;
	private float percent;
	public int position;
	private float downloadPercent;
	private boolean waitingDownload;
	private boolean waitingRemove;
	private boolean downloading;
	private boolean removing;
	private int downloaded_articles_count;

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

	public float getDownloadPercent() {
		return downloadPercent;
	}

	public int getDownloaded_articles_count() {
		return downloaded_articles_count;
	}

	public void setDownloaded_articles_count(int downloaded_articles_count) {
		this.downloaded_articles_count = downloaded_articles_count;
		// The float cast avoids integer division. For example, 3 downloaded of 12 gives 3f/12 =
		// 0.25, times 100 = 25.0, where int division would give 0. A zero count gives 0 instead of
		// dividing by zero, which for floats would give NaN or Infinity. articles_count must
		// already be set, because calling this first computes against the old count.
		if(articles_count > 0)
			this.downloadPercent = ((float)downloaded_articles_count / articles_count) * (float)100;
		else
			this.downloadPercent = 0;
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}
	
	public float getProgressPercent(){
		// A percent of -1 means "recompute": after setPercent(-1), the value is rebuilt from
		// saved_articles_count and articles_count and then stored. Any other stored value is
		// returned unchanged, even if the counts were changed through their setters afterwards.
		if(percent == -1){
			if(articles_count > 0)
				this.percent = ((float)saved_articles_count / articles_count) * (float)100;
			else
				this.percent =0;
		}
		return percent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public int getBook_hierarchy_id() {
		return book_hierarchy_id;
	}

	public void setBook_hierarchy_id(int book_hierarchy_id) {
		this.book_hierarchy_id = book_hierarchy_id;
	}

	public int getSaved_articles_count() {
		return saved_articles_count;
	}

	public void setSaved_articles_count(int saved_articles_count) {
		this.saved_articles_count = saved_articles_count;
	}

	public int getHierarchy_id() {
		return hierarchy_id;
	}

	public void setHierarchy_id(int hierarchy_id) {
		this.hierarchy_id = hierarchy_id;
	}

	public int getArticles_count() {
		return articles_count;
	}

	public void setArticles_count(int articles_count) {
		this.articles_count = articles_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void toggle() {
		this.checked = !checked;
	}
	
	/**
	 * Only the running states count here; the waiting flags are reported separately by getWaiting.
	 */
	public boolean isInProgress(){
		return downloading || removing;
	}
	
	public boolean getWaiting(){
		return waitingDownload || waitingRemove;
	}

	public BookHierarchy(Cursor cursor) {
		super();
		this.id = cursor.getInt(cursor.getColumnIndex("_ID"));
		// Optional columns leave their fields at 0 or null when the query does not select them.
		// _ID, book_hierarchy_id and hierarchy_id are read with no presence check.
		int index = cursor.getColumnIndex("book_id");
		if(index!= -1)
			this.book_id = cursor.getInt(index);
		this.book_hierarchy_id = cursor.getInt(cursor.getColumnIndex("book_hierarchy_id"));
		// articles_count is read before saved_count and downloaded_count because both percentages
		// below divide by it.
		index = cursor.getColumnIndex("articles_count");
		if(index != -1)
			this.articles_count = cursor.getInt(index);
		index = cursor.getColumnIndex("saved_count");
		// If saved_count is absent, percent stays 0. It is not set to -1, so getProgressPercent
		// will not derive it later.
		if(index != -1){
			this.saved_articles_count = cursor.getInt(index);
			if(articles_count != 0)
				this.percent = ((float)saved_articles_count / articles_count) * (float)100;
			else
				percent = 0;
		}
		index = cursor.getColumnIndex("downloaded_count");
		if(index != -1){
			this.downloaded_articles_count = cursor.getInt(index);
			if(articles_count != 0)
				this.downloadPercent = ((float)downloaded_articles_count / articles_count) * (float)100;
			else
				downloadPercent = 0;
		}
		this.hierarchy_id = cursor.getInt(cursor.getColumnIndex("hierarchy_id"));
		index = cursor.getColumnIndex("title");
		if(index != -1)
			this.title = cursor.getString(index);
		// A row read from the database always starts unchecked and idle, whatever the screen state
		// was before.
		this.checked = false;
		this.waitingDownload = false;
		this.waitingRemove = false;
		this.downloading = false;
		this.removing = false;
	}

	/**
	 * Counts, percentages and title stay at their defaults (0 and null), so toString returns null
	 * until setTitle is called.
	 */
	public BookHierarchy(int book_id, int hierarchy_id, int id, int book_hierarchy_id) {
		super();
		this.book_id = book_id;
		this.hierarchy_id = hierarchy_id;
		this.id = id;
		this.book_hierarchy_id = book_hierarchy_id;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	
	public String toString(){
		return getTitle();
	}
	
	/**
	 * A book_hierarchy_id of -1 is the value that marks this section as special.
	 */
	public boolean isSpecialHierarchy(){
		return book_hierarchy_id == -1;
	}
	
}
