/*
 * Holds three shared string constants for bulk repeat, verse repeat and page id.
 */
package net.lanvivex.android.mohafez.lite.helpers;

public class PlayBackConsts {
	public static final String BULK_REPEAT = "selection_repeat";
	public static final String VERSE_REPEAT = "verse_repeat";
	public static final String PAGE_ID = "page_id";
}
