/*
 * Describes one translation source: its language id, English and Arabic titles, a URL format
 * string, and translator and reciter names. It is built from values or from a cursor row.
 * getLocalizedTitle picks which title to show from the stored locale setting.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;

import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class TranslationSource {
	
	private int id;
	private int languageId;
	private String title;
	private String arTitle;
	private String urlFormat;
	private String translator;
	private String reciter;
	
	public TranslationSource(int id, int languageId, String title, String arTitle,
			String urlFormat, String translator, String reciter) {
		this.id = id;
		this.languageId = languageId;
		this.title = title;
		this.arTitle = arTitle;
		this.urlFormat = urlFormat;
		this.translator = translator;
		this.reciter = reciter;
	}
	
	/**
	 * The id column here is lowercase "id", not the "_ID" used by the other row types.
	 */
	public TranslationSource(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		languageId = cursor.getInt(cursor.getColumnIndex("language_id"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		arTitle = cursor.getString(cursor.getColumnIndex("ar_title"));
		urlFormat = cursor.getString(cursor.getColumnIndex("url_format"));
		translator = cursor.getString(cursor.getColumnIndex("translator"));
		reciter = cursor.getString(cursor.getColumnIndex("reciter"));
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getArTitle() {
		return arTitle;
	}

	public void setArTitle(String arTitle) {
		this.arTitle = arTitle;
	}
	
	public String getLocalizedTitle(Context context) {
		
		// Only the exact value "en" selects title; any other value, such as "ar" or "en-US",
		// selects arTitle.
		String language = PreferenceManager.restoreLocale(context, "ar");
		return language.equals("en") ? title : arTitle;
	}

	/**
	 * The format string is returned as stored; nothing here fills it in.
	 */
	public String getUrlFormat() {
		return urlFormat;
	}

	public void setUrlFormat(String format) {
		this.urlFormat = format;
	}

	public String getTranslator() {
		return translator;
	}

	public void setTranslator(String translator) {
		this.translator = translator;
	}

	public String getReciter() {
		return reciter;
	}

	public void setReciter(String reciter) {
		this.reciter = reciter;
	}

}
