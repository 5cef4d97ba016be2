package net.lanvivex.android.mohafez.lite.datatypes;

import android.content.Context;
import android.database.Cursor;

import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

/**
 * A tafsir or translation source. Ids run 1..N without gaps and double as list positions.
 */
public class InterpretationSource {

	private int id;
	private int languageId;
	private String title;
	private String arTitle;
	private Context context;

	public InterpretationSource(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		languageId = cursor.getInt(cursor.getColumnIndex("language_id"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		arTitle = cursor.getString(cursor.getColumnIndex("ar_title"));
	}

	public int getId() {
		return id;
	}

	public int getLanguageId() {
		return languageId;
	}

	public String getTitle() {
		return title;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The list shows the title of the saved locale: title for "en", ar_title otherwise, as
	 * TranslationSource.getLocalizedTitle. Without a context, title.
	 */
	@Override
	public String toString() {
		if (context == null)
			return title;
		return PreferenceManager.restoreLocale(context, "ar").equals("en") ? title : arTitle;
	}
}
