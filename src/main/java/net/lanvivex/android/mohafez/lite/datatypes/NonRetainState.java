/*
 * Plain holder of screen state with public fields and no behaviour. Three constructors each fill a
 * different subset of fields. The first covers verse selection, the second a hadith id with matn
 * and sanad flags, and the third an article id with a start and end position. Fields a constructor
 * does not set keep Java defaults (null, false, 0).
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import java.util.List;

public class NonRetainState {
	/**
	 * b is stored as rightWrongVisible and soundRecorder as someThingRecorded; articleId,
	 * positions, hadithId and the matn/sanad flags stay default.
	 */
	public NonRetainState(SelectedVerse first, List<SelectedVerse> verses, boolean b, int pageId, boolean soundRecorder, boolean canChangeSelection, int indexSelectedTab) {
		firstSelected = first;
		selectedVerses = verses;
		rightWrongVisible = b;
		this.pageId = pageId;
		someThingRecorded = soundRecorder;
		this.canChangeSelection = canChangeSelection; 
		this.indexSelectedTab = indexSelectedTab;
	}
	
	/**
	 * Selection list, firstSelected and canChangeSelection are left null and false here.
	 */
	public NonRetainState(boolean soundRecorder, boolean rightWrongVisible, int hadithId, int pageId, int indexSelectedTab, boolean matnSelected, boolean sanadSelected) {
		someThingRecorded = soundRecorder;
		this.rightWrongVisible = rightWrongVisible;
		this.hadithId = hadithId;
		this.pageId = pageId;
		this.indexSelectedTab = indexSelectedTab;
		this.matnSelected = matnSelected;
		this.sanadSelected = sanadSelected;
	}

	public SelectedVerse firstSelected;
	public List<SelectedVerse> selectedVerses;
	public boolean rightWrongVisible;
	public int pageId;
	public boolean someThingRecorded;
	public boolean canChangeSelection;
	public int indexSelectedTab;
	public int articleId;
	public int startSelectedPosition;
	public int endSelectedPosition;
	public int hadithId;
	public boolean matnSelected;
	public boolean sanadSelected;

	/**
	 * startPosition and endPosition go into startSelectedPosition and endSelectedPosition; the
	 * selected-verse fields and hadith fields stay default.
	 */
	public NonRetainState(boolean soundRecorder, boolean rightWrongVisible, int articleId, int startPosition, int endPosition, int pageId, boolean canChangeSelection, int indexSelectedTab) {
		this.someThingRecorded = soundRecorder;
		this.rightWrongVisible = rightWrongVisible;
		this.canChangeSelection = canChangeSelection; 
		this.pageId = pageId;
		this.articleId = articleId;
		this.endSelectedPosition = endPosition;
		this.startSelectedPosition = startPosition;
		this.indexSelectedTab = indexSelectedTab;
	}
}
