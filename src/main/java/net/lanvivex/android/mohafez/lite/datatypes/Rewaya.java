/*
 * Describes one rewaya read from a cursor row: its names in two languages, an enabled flag, a
 * media type, an origin id, and its installed and latest data versions. isdataUpdateAvailable
 * compares the two versions. updateDataVersion records an update both in this object and through
 * the application's database access, keyed by rewayaId rather than id.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

public class Rewaya {
	
	private int id;
	private boolean enabeld;
	private String name;
	private int rewayaId;
	private String name_en;
	private Shape.MediaType mediaType;
	private int originId;
	
	private int dataVersion;
	private int dataLatestVersion;
	
	public Rewaya(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		int enabled = cursor.getInt(cursor.getColumnIndex("enabled"));
		// Only a stored 1 counts as enabled.
		enabeld = enabled == 1;
		name = cursor.getString(cursor.getColumnIndex("name"));
		rewayaId = cursor.getInt(cursor.getColumnIndex("rewayaId"));
		name_en = cursor.getString(cursor.getColumnIndex("name_en"));
		// The stored integer is mapped to a media type through Shape.MediaType.valueOf.
		mediaType = Shape.MediaType.valueOf(cursor.getInt(cursor.getColumnIndex("mediaType")));
		originId = cursor.getInt(cursor.getColumnIndex("origin_id"));
		dataVersion = cursor.getInt(cursor.getColumnIndex("data_version"));
		dataLatestVersion = cursor.getInt(cursor.getColumnIndex("data_latest_version"));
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
	
	public boolean isEnabeld() {
		return enabeld;
	}
	
	public void setEnabeld(boolean enabeld) {
		this.enabeld = enabeld;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setRewayaId(int rewayaId) {
		this.rewayaId = rewayaId;
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public Shape.MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(Shape.MediaType type) {
		this.mediaType = type;
	}

	public int getOriginId() {
		return originId;
	}

	public void setOriginId(int originId) {
		this.originId = originId;
	}
	
	/**
	 * Printing or listing a Rewaya shows only its name.
	 */
	public String toString() {
		return name;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public int getDataLatestVersion() {
		return dataLatestVersion;
	}

	public void setDataLatestVersion(int dataLatestVersion) {
		this.dataLatestVersion = dataLatestVersion;
	}
	
	/**
	 * With dataVersion 3 and latest 5 this returns true; with equal versions or an older latest
	 * version it returns false.
	 */
	public boolean isdataUpdateAvailable() {
		return dataLatestVersion > dataVersion;
	}
	
	/**
	 * Copies the latest version in memory first, then asks the database to record it for rewayaId.
	 * The context's application context must be a MohafezApplication, or the cast throws
	 * ClassCastException.
	 */
	public void updateDataVersion(Context context) {
		
		dataVersion = dataLatestVersion;
		MohafezApplication app = (MohafezApplication)context.getApplicationContext();
		app.getDataBaseAccess().updateRecitationDataVersion(rewayaId);
	}

}
