/*
 * Models one verse row read from a database cursor, splitting its text into a right half and a
 * left half around a literal "..." separator. It also carries per-row UI state: selection,
 * download progress, highlight state, bookmark and search highlight colours, and an attached note.
 * The cursor constructor fills ids and flags and derives the initial highlight state from the
 * saved flag. adjustedText then widens both halves through MutoonHelper.addKashida, keeping the
 * pre-adjustment halves for later use. getAdjustedText reassembles the halves as right, center,
 * left.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

import android.database.Cursor;
import android.text.TextPaint;

import net.lanvivex.android.mohafez.lite.MutoonHelper;

public class MutoonVerse {
	private int id;
	private int mutoon_article_id;
	private int verse_id;
	private int mutoon_book_id;
	private String text;
	private String leftText;
    private String leftTextNotAdjusted;
    private String centerText;
    private String rightText;
    private String rightTextNotAdjusted;
	private boolean saved;
	private boolean downloaded;
	private boolean downloading;
	private boolean selected;
	private int highlightState;
	private Note note;
	
	private boolean bookmarkHighlighted;
	private int bookmarkHighlightingColor;
	
	private boolean searchHighlighted;
	private int searchHighlightColor;

	
	/**
	 * Values stored in highlightState; the constructor only ever picks SAVED or NOT_SAVED, and the
	 * other two are set through setHighlightState.
	 */
	public static final int HIGHLIGHT_STATE_SAVED = 0;
	public static final int HIGHLIGHT_STATE_SAVING = 1;
	public static final int HIGHLIGHT_STATE_NOT_SAVED = 2;
	public static final int HIGHLIGHT_STATE_PLAYING = 3;
	
	public MutoonVerse(Cursor cursor) {
		int index;
		id = cursor.getInt(cursor.getColumnIndex("_ID"));
		mutoon_article_id = cursor.getInt(cursor.getColumnIndex("mutoon_article_id"));
		
		// mutoon_book_id is optional in the query; when the column is missing the field stays 0,
		// and that 0 still appears in getUniqueIdentifier.
		if ((index = cursor.getColumnIndex("mutoon_book_id")) != -1) {
    		mutoon_book_id = cursor.getInt(index);
    	}
		
		// Any nonzero stored value counts as saved, so 1 and 2 both give true.
		int temp = cursor.getInt(cursor.getColumnIndex("saved"));
		saved =  temp != 0;
		
		temp = cursor.getInt(cursor.getColumnIndex("downloaded"));
		downloaded =  temp != 0;
		
		verse_id = cursor.getInt(cursor.getColumnIndex("verse_id"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		if (text != null) {
			// The separator is escaped because split takes a regex. Only the first and last
			// segments are kept. For example, "a ... b" gives rightText "a" and leftText "b". With
			// no separator, res has one element, so both halves equal the whole trimmed text.
			String[] res = text.trim().split("\\.\\.\\.");
			int size = res.length;
			leftText = res[size-1].trim();
			// Keeps the unadjusted halves, because adjustedText later overwrites leftText and
			// rightText.
			leftTextNotAdjusted = leftText;
			centerText = "...";
			rightText = res[0].trim();
			rightTextNotAdjusted = rightText;
		}
		// The initial highlight follows the persisted saved flag; downloading and selected always
		// start false.
		if (saved){
			highlightState = HIGHLIGHT_STATE_SAVED;
		}else{
			highlightState = HIGHLIGHT_STATE_NOT_SAVED;
		}
		downloading = false;
		selected = false;
	}

	/**
	 * Copies ids, flags and the three display strings only. The not-adjusted halves, note,
	 * bookmark and search fields are not copied and start as null, false or 0.
	 */
	public MutoonVerse(MutoonVerse src) {
		leftText = src.leftText;
		centerText = src.centerText;
		rightText = src.rightText;
		
		id = src.id;
		mutoon_article_id = src.mutoon_article_id;
		mutoon_book_id = src.mutoon_book_id;
		verse_id = src.verse_id;
		text = src.text;
		saved = src.saved;
		downloaded = src.downloaded;
		downloading = src.downloading;
		highlightState = src.highlightState;
		selected = src.selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	
	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getCenterText() {
		return centerText;
	}


	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}


	public String getRightText() {
		return rightText;
	}


	public void setRightText(String rightText) {
		this.rightText = rightText;
	}


	public int getHighlightState() {
		return highlightState;
	}


	public void setHighlightState(int highlightState) {
		this.highlightState = highlightState;
	}


	public int getId() {
		return id;
	}
	
	public void setId(int toSetId){
		id = toSetId;
	}
	
	public int getMutoon_article_id(){
		return mutoon_article_id;
	}
	
	public void setMutoon_article_id(int id){
		mutoon_article_id = id;
	}
	
	public int getVerse_id(){
		return verse_id;
	}
	
	public void setVerse_id(int verseId){
		verse_id = verseId;
	}
	
	public String getText(){
		return text;
	}
	
	public void setText(String itemText){
		text = itemText;
	}
	
	public boolean isSaved(){
		return saved;
	}
	
	public void setSaved(boolean saveStatus){
		saved = saveStatus;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	
	/**
	 * Joins the three ids with underscores; article 3, verse 7 with no book column gives "3_7_0".
	 */
	public String getUniqueIdentifier(){
		return mutoon_article_id + "_" + verse_id + "_" + mutoon_book_id;
	}

	/**
	 * Overwrites both halves with kashida-stretched versions for the given width. A second call
	 * stretches the already-adjusted text, while the NotAdjusted getters still return the
	 * originals.
	 */
	public void adjustedText(float newWidth, TextPaint testPaint) {
		leftText = MutoonHelper.addKashida(leftText, newWidth, testPaint);
		rightText = MutoonHelper.addKashida(rightText, newWidth, testPaint);
	}
	
	/**
	 * Order is right, center, left with single spaces, so "a ... b" is rebuilt from its halves.
	 */
	public String getAdjustedText(){
		return rightText + " " + centerText + " " + leftText;
	}

	/**
	 * True exactly when setNote last received a non-null Note.
	 */
	public boolean hasNote() {
		return note != null;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public Note getNote() {
		return note;
	}

	public void setBookmarkHighlighted(boolean bookmarkHighlighted) {
		this.bookmarkHighlighted = bookmarkHighlighted;
	}
	
	public boolean isBookmarkHighlighted(){
		return bookmarkHighlighted;
	}

	public void setBookmarkHighlightingColor(int bookmarkHighlightingColor) {
		this.bookmarkHighlightingColor = bookmarkHighlightingColor;
	}
	
	public int getBookmarkHighlightingColor(){
		return bookmarkHighlightingColor;
	}

	public String getLeftTextNotAdjusted() {
		return leftTextNotAdjusted;
	}

	public String getRightTextNotAdjusted() {
		return rightTextNotAdjusted;
	}
	
	public void setSearchHighlighted(boolean b) {
		searchHighlighted = b;
	}
	
	public void setSearchHighlightColor(int color) {
		searchHighlightColor = color;
	}
	
	public boolean isSearchHighlighted(){
		return searchHighlighted;
	}
	
	public int getSearchHighlightColor() {
		return searchHighlightColor;
	}
}
