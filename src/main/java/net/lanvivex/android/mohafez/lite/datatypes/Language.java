package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;

import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

/**
 * A supported language; locale is also the name of its flag drawable.
 */
public class Language {

	private int id;
	private String locale;
	private String name;
	private String nameEn;

	public Language(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		locale = cursor.getString(cursor.getColumnIndex("locale"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
	}

	public int getId() {
		return id;
	}

	public String getLocale() {
		return locale;
	}

	/**
	 * The Arabic name while the saved locale is "ar", the English name otherwise.
	 */
	public String getLocalizedName(Context context) {
		return PreferenceManager.restoreLocale(context, "ar").equals("ar") ? name : nameEn;
	}
}
