/*
 * Builds a reciter record from one cursor row, where every listed column must exist. The two flags
 * are set only when the stored integer is exactly 1. toString returns the name, so anything that
 * renders the object as text shows that name.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

/**
 * 
 * Basic object to represent each qaree and his rewaya with metadata
 *
 */
public class Qaree {
	private int id;
	private boolean enabled;
	private int rewayaId;
	private String name;
	/**
	 * Separate from id, which comes from the _ID column, while this value comes from the qareeID
	 * column.
	 */
	private int qareeId;
	private String name_en;
	private boolean segmentationEnabled;
	
	public Qaree (Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		// Only the value 1 enables; 2 or -1 read as disabled, unlike the nonzero test used for
		// flags elsewhere.
		int e = cursor.getInt(cursor.getColumnIndex("enabled"));
		enabled = e == 1;
		rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		qareeId = cursor.getInt(cursor.getColumnIndex("qareeID"));
		name_en = cursor.getString(cursor.getColumnIndex("name_en"));
		int se = cursor.getInt(cursor.getColumnIndex("seg_enabled"));
		segmentationEnabled = se == 1;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public void setRewayaId(int rewayaId) {
		this.rewayaId = rewayaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setQareeId(int qareeId) {
		this.qareeId = qareeId;
	}
	
	public int getQareeId() {
		return qareeId;
	}
	
	@Override
	public String toString(){
		return name;
	}

	public boolean isSegmentationEnabled() {
		return segmentationEnabled;
	}

	public void setSegmentationEnabled(boolean segmentationEnabled) {
		this.segmentationEnabled = segmentationEnabled;
	}
}
