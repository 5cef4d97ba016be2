/*
 * Builds a verse's segments for one reciter from a cursor row. The data column is a JSON array of
 * Base64 strings; each is decoded, turned into ints by Helper.getIntegersFromByteArr and cut to
 * its first three values. getSegmentsDataForWord then finds the triple whose third value equals a
 * word index.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

import org.json.JSONArray;
import org.json.JSONException;

public class VerseSegments {
	private int  qareeId, suraId, verseId;
	private String data,identifier;
	private ArrayList<int[]> segmentsData;
	
	public VerseSegments(Cursor c, int QareeId){
		this.qareeId = QareeId;
		this.suraId = c.getInt(c.getColumnIndex("sura_id"));
		this.verseId = c.getInt(c.getColumnIndex("verse_id"));
		this.data = c.getString(c.getColumnIndex("data"));
		
		this.segmentsData = new ArrayList<int[]>();
		// On JSONException the stack trace is printed, and segmentsData keeps the triples added
		// before the failure, so a bad row gives a partial or empty list.
		try {
			JSONArray dataJSONArr = new JSONArray(data);
			for (int i = 0; i < dataJSONArr.length(); i++) {
				int[] temp = Helper.getIntegersFromByteArr(Helper.decodeBase64(dataJSONArr.getString(i)));
				int[] dataIntArr = new int[3];
				// Each decoded array must hold at least three ints; values after the third are
				// dropped.
				for (int j = 0; j < 3; j++) {
					dataIntArr[j]=temp[j];
				}
				this.segmentsData.add(dataIntArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.identifier = this.suraId +"_"+this.verseId;
	}
	
	public int getReciterId() {
		return qareeId;
	}
	
	public int getSuraId() {
		return suraId;
	}

	public int getVerseId() {
		return verseId;
	}

	public String getData() {
		return data;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	public ArrayList<int[]> getSegmentsData() {
		return segmentsData;
	}
	
	/**
	 * Linear scan that returns the first triple whose element 2 equals wordIndex, or null when
	 * none matches.
	 */
	public int[] getSegmentsDataForWord(int wordIndex){
		int[] segmentDataForWord = null;
		for (int i = 0; i < segmentsData.size(); i++) {
			int[] segementData = segmentsData.get(i);
			if (segementData[2] == wordIndex){
				segmentDataForWord = segementData;
				break;
			}
		}
		return segmentDataForWord;
	}
}
