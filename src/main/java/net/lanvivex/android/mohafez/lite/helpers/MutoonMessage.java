/*
 * Mutable data holder with public fields set to defaults: zero, false, null verses, empty strings,
 * and pageId -1.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import org.json.JSONArray;

public class MutoonMessage {

	public int id = 0;
	
	public JSONArray verses = null;
	
	// Scroll Y position
	public float yScroll = 0;
	
	public boolean play = false;
	
	public int verseId = 0;
	
	public long cue = 0;
	
	public String path = "";
	
	public String book = "";
	
	public String hierarchy = "";

	public int pageId = -1;
	
	public MutoonMessage() {}
}
