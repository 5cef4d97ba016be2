/*
 * Holds one sura's list entry: its ids and titles, verse count, downloaded and progress counts,
 * and flags for downloading, removing, waiting and checked. The cursor constructor reads optional
 * columns only when present and computes the progress percent once. The download percent is cached
 * with -1 meaning not yet computed, and it is rebuilt by getPercent and after each download is
 * added or removed. Checkable supports list selection, and Parcelable writes and reads every field
 * in one fixed order.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

public class Sura implements Checkable, Parcelable {
	
	private int id;
	private int suraId;
	private String title;
	private String name_en;
	private int versesCount;
	/**
	 * Count of downloaded verses, changed only by the cursor, the parcel and
	 * addDownloadVerse/removeDownloadVerse.
	 */
	private int downlaodCount;
	private int progressCount;
	private boolean downloading;
	private boolean removing;
	/**
	 * -1 means the download percent must be recomputed on the next getPercent.
	 */
	private float percent;
	private boolean checked;
	private boolean waitingDownload;
	private boolean waitingRemove;
	/**
	 * One more than versesCount; it is the denominator of the download percent.
	 */
	private int downlaodProgreddVerseCount;
	private float progressPercent;

	public Sura(Cursor cursor) {
		// Must be -1 before calculateProgressPercent runs at the end of the constructor, or the 0
		// default would skip the computation.
		progressPercent = -1;
		// _ID is optional in the query; without it id stays 0.
		int index = cursor.getColumnIndex("_ID");
		if (index != -1)
			id = cursor.getInt(cursor.getColumnIndex("_ID"));
		suraId = cursor.getInt(cursor.getColumnIndex("suraId"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		index = cursor.getColumnIndex("name_en");
		if (index != -1)
			name_en = cursor.getString(index);		
		index = cursor.getColumnIndex("verses_count");
		// Without verses_count, versesCount and the denominator both stay 0.
		if (index != -1) {
			versesCount = cursor.getInt(index);
			// For a 7-verse sura the denominator is 8, so 4 downloads give 4 / 8 * 100 = 50.
			downlaodProgreddVerseCount = versesCount;
			downlaodProgreddVerseCount++;
		}
		index = cursor.getColumnIndex("progress_count");
		if (index != -1)
			progressCount = cursor.getInt(index);
		// The "count" column supplies the number of already downloaded verses.
		index = cursor.getColumnIndex("count");
		if (index != -1) {
			downlaodCount = cursor.getInt(index);
		}
		downloading = false;
		percent = -1;
		checked = false;
		removing = false;
		waitingDownload = false;
		waitingRemove = false;
		// With versesCount 0 the float division gives NaN, or Infinity when progressCount is
		// positive, instead of throwing.
		calculateProgressPercent();
	}

	/**
	 * Leaves every field at its Java default; CREATOR relies on it and then fills each field from
	 * the parcel.
	 */
	public Sura() {
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	
	public int getProgressCount() {
		return progressCount;
	}
	
	/**
	 * Computes only while the cache holds -1; for example, 143 of 286 verses gives 50.0, and that
	 * value is then kept.
	 */
	public void calculateProgressPercent() {
		if (progressPercent == -1) {
			progressPercent = (float)progressCount/(float)versesCount*100;
		}
	}
	
	public float getProgressPercent() {
		calculateProgressPercent();
		return progressPercent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Computes lazily from the current download count. Calling setPercent(-1) forces the next call
	 * to recompute.
	 */
	public float getPercent() {
		if (percent == -1) {
			percent = (float)getDownloadsSize()/(float)downlaodProgreddVerseCount*100;
		}
		return percent;
	}

	public int getSuraId() {
		return suraId;
	}

	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	public int getVersesCount() {
		return versesCount;
	}
	
	public int getDownloadProgressVersesCount() {
		return downlaodProgreddVerseCount;
	}

	public void setVersesCount(int versesCount) {
		this.versesCount = versesCount;
	}
	
	/**
	 * Clears the cache and recomputes at once, so the percent always matches the new count.
	 */
	public void addDownloadVerse() {
		downlaodCount++;
		percent = -1;
		getPercent();
	}
	
	public void removeDownloadVerse() {
		downlaodCount--;
		percent = -1;
		getPercent();
	}
	
	public int getDownloadsSize() {
		return downlaodCount;
	}
	
	public boolean isDownloading() {
		return downloading;
	}
	
	/**
	 * Counts only an active download or removal; the waiting flags are reported separately by
	 * getWaiting.
	 */
	public boolean isInProgress() {
		return downloading || removing;
	}
	
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	
	public void setPercent(float percent) {
		this.percent = percent;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void toggle() {
		checked = !checked;
	}
	
	public boolean getWaiting() {
		return waitingDownload || waitingRemove;
	}
	
	public boolean isRemoving() {
		return removing;
	}
	
	public void setRemoving(boolean removing) {
		this.removing = removing;
	}
	
	public boolean isWaitingRemove() {
		return waitingRemove;
	}
	
	public void setWaitingRemove(boolean waitingRemove) {
		this.waitingRemove = waitingRemove;
	}
	
	public boolean isWaitingDownload() {
		return waitingDownload;
	}
	
	public void setWaitingDownload(boolean waitingDownload) {
		this.waitingDownload = waitingDownload;
	}
	
	/**
	 * Reads must mirror writeToParcel exactly. The order is: id, suraId, title, name_en,
	 * versesCount, denominator, download count and percent. Then come the five flags, then
	 * progressCount and progressPercent.
	 */
	public static final Parcelable.Creator<Sura> CREATOR
	        = new Parcelable.Creator<Sura>() {
	    public Sura createFromParcel(Parcel in) {
	        Sura s = new Sura();
	        s.id = in.readInt();
	        s.suraId = in.readInt();
	        s.title = in.readString();
	        s.name_en = in.readString();
	        s.versesCount = in.readInt();
	        s.downlaodProgreddVerseCount = in.readInt();
	        s.downlaodCount = in.readInt();
	        s.percent = in.readFloat();
	        // The length must equal the written array's length, or Parcel.readBooleanArray will
	        // not fill it.
	        boolean[] booleans = new boolean[5];
	        in.readBooleanArray(booleans);
	        s.downloading = booleans[0];
	        s.removing = booleans[1];
	        s.waitingRemove = booleans[2];
	        s.waitingDownload = booleans[3];
	        s.checked = booleans[4];
	        s.progressCount = in.readInt();
	        s.progressPercent = in.readFloat();
	        return s;
	    }

	    public Sura[] newArray(int size) {
	        return new Sura[size];
	    }
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(suraId);
		dest.writeString(title);
		dest.writeString(name_en);
		dest.writeInt(versesCount);
		dest.writeInt(downlaodProgreddVerseCount);
		dest.writeInt(downlaodCount);
		dest.writeFloat(percent);
		// Flag order in the array is downloading, removing, waitingRemove, waitingDownload,
		// checked; a new flag needs the same position on both sides.
		boolean[] booleans = new boolean[5];
        booleans[0] = downloading;
        booleans[1] = removing;
        booleans[2] = waitingRemove;
        booleans[3] = waitingDownload;
        booleans[4] = checked;
        dest.writeBooleanArray(booleans);
        dest.writeInt(progressCount);
        dest.writeFloat(progressPercent);
	}
	
	/**
	 * Looks up a string resource named "sura" plus the suraId, so sura 2 uses "sura2".
	 * getIdentifier returns 0 when there is no such resource, and the result is then "".
	 */
	public String getLocalizedTitle(Context c) {
		
		int identifier = c.getResources().getIdentifier(
				"sura"+String.valueOf(getSuraId()),
				"string", c.getPackageName());
		String title = "";
		if (identifier != 0)
			title = c.getString(identifier);
		return title;
	}

}
