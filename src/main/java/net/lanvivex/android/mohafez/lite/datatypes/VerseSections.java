/*
 * Reads where one verse lies on a page line for a recitation, and turns the data column into
 * Rects. Decoded from Base64, the column is a comma-separated list of decimal longs, and each long
 * becomes one Rect.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class VerseSections {
	private int recitationId,pageId, verseId, suraId, lineId;
	private List<Rect> sections;
	
	public VerseSections(Cursor c){
		this.recitationId = c.getInt(c.getColumnIndex("recitation_id"));
		this.pageId = c.getInt(c.getColumnIndex("page_id"));
		this.verseId = c.getInt(c.getColumnIndex("verse_id"));
		this.suraId = c.getInt(c.getColumnIndex("sura_id"));
		this.lineId = c.getInt(c.getColumnIndex("line_id"));
		String data = c.getString(c.getColumnIndex("data"));
		this.sections = new ArrayList<Rect>();
		
		// The bytes become a string in the platform default charset; an entry that is not a
		// decimal long makes Long.parseLong throw out of the constructor.
		String[] dataArray = new String(Helper.decodeBase64(data)).split(",");
		
		for (int i = 0; i < dataArray.length; i++) {
			String section = dataArray[i];
			// each section packs the four 16-bit rect coordinates into one long
			long rectCoords =Long.parseLong(section);
			section.split(",");
			// Left is the top 16 bits, shifted without a mask, then top, right and bottom follow
			// in 16-bit fields; left 10, top 20, right 30, bottom 40 is stored as
			// (10<<48)|(20<<32)|(30<<16)|40.
			Rect rect = new Rect((int)(rectCoords>>48),
					(int)((rectCoords>>32)&0xFFFF),
					(int)((rectCoords>>16)&0xFFFF),
					(int)(rectCoords&0xFFFF));
			this.sections.add(rect);
		}
	}
	
	public int getPageId() {
		return pageId;
	}
	
	public int getRecitationId() {
		return recitationId;
	}

	public int getVerseId() {
		return verseId;
	}

	public int getSuraId() {
		return suraId;
	}

	public int getLineId() {
		return lineId;
	}
	
	public List<Rect> getSections() {
		return sections;
	}
	
	/**
	 * Uses a hyphen, unlike the underscore keys of Variance and VerseSegments.
	 */
	public String getIdentifier(){
		return suraId+"-"+verseId;
	}
	
}
