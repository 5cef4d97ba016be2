/*
 * Renders verse rows of a text: right and left halves, a verse number, an optional note button, a
 * background colour and a text colour. The background is chosen from the verse's selection,
 * bookmark and search flags, and the text colour comes from its highlight state. Search
 * highlighting works by setting flags on the verse objects themselves. The matched ids and the
 * current result are kept here, so they can be applied again when a new list arrives.
 * clearSearchHighlight resets that state and every verse's flag, then refreshes the list.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;

public class MutoonVerseAdapter extends BaseAdapter {
	private List<MutoonVerse> verses;
	private LayoutInflater inflater;
	private View.OnClickListener noteListener;
	private Context context;

	private int savedColor;
	private int savingColor;
	private int notSavedColor;
	private int playingColor;
	private int selectedColor;
	private int transparentColor;
	/**
	 * getView overwrites this with each bookmarked verse's own colour, so the resource value is
	 * only the starting value.
	 */
	private int bookmarkHighlightedColor; // Darker brown

	/**
	 * Setting this to true switches rows to the two-line layout; passing false does not change the
	 * layout id back.
	 */
	private boolean twoLines = false;
	private int listItemResourceId = R.layout.mutoon_verse_list_item;

	/**
	 * Verse id of the current search result; 0 is treated as no result by setMutoonVerses and
	 * clearSearchHighlight.
	 */
	private int currentMatchVerse;

	private int[] matchedVerses;

	private View convertView;

	/**
	 * Pixel size applied to both text halves; it starts at 0 until setTextSize is called.
	 */
	private float textSize;

	public MutoonVerseAdapter(Context context, List<MutoonVerse> verses, View.OnClickListener noteListener) {
		this.verses = verses;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		savedColor = context.getResources().getColor(R.color.saved_text_color);
		savingColor = context.getResources().getColor(R.color.highlight_text_color);
		notSavedColor = Color.BLACK;
		playingColor = Color.BLUE;
		selectedColor = context.getResources().getColor(R.color.highlight_text_color);
		transparentColor = context.getResources().getColor(R.color.transparent_color);
		bookmarkHighlightedColor = context.getResources().getColor(R.color.dark_brown_color);

		this.noteListener = noteListener;
	}

	public void setMutoonVerses(List<MutoonVerse> verses) {
		this.verses = verses;
		// Match highlights are applied before the current result, so a verse that is both ends
		// with the search_result colour.
		if (verses != null && matchedVerses != null && matchedVerses.length != 0){
			highlightSearchMatches();
		}
		if (verses != null && currentMatchVerse != 0){
			highlightSearchResult();
		}
		
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTwoLines(boolean twoLines) {
		this.twoLines = twoLines;
		if (twoLines) {
			this.listItemResourceId = R.layout.mutoon_verse_list_item_two_lines;
		}
	}

	@Override
	public int getCount() {
		return verses != null ? verses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0) && (position < getCount()) ? verses
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MutoonVerse verse = (MutoonVerse) getItem(position);

		View vi = (convertView != null) ? convertView : inflater.inflate(
				listItemResourceId, null);
		// Selection wins over bookmark, which wins over transparent; the search check below runs
		// afterwards and overrides all three.
		if (verse.isSelected()) {
			vi.setBackgroundColor(selectedColor);
		} else if (verse.isBookmarkHighlighted()) {
			bookmarkHighlightedColor = verse.getBookmarkHighlightingColor();
			vi.setBackgroundColor(bookmarkHighlightedColor);
		} else {
			vi.setBackgroundColor(transparentColor);
		}
		if (verse.isSearchHighlighted()) {
			vi.setBackgroundColor(verse.getSearchHighlightColor());
		}

		int textColor = getTextColor(verse.getHighlightState());
		TextView leftTv = (TextView) vi.findViewById(R.id.left_text_tv);
		leftTv.setText(verse.getLeftText());
		leftTv.setTextColor(textColor);
		leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		TextView centerTv = (TextView) vi.findViewById(R.id.ceneter_text_tv);
		// Only some row layouts contain a centre text view, so it may be missing; only its colour
		// is set.
		if (centerTv != null) {
			centerTv.setTextColor(textColor);
		}

		TextView numberTv = (TextView) vi.findViewById(R.id.verse_number_tv);
		numberTv.setText(String.format(Helper
				.getArabicFormatLocal(context), "%d", verse.getVerse_id()));
		numberTv.setTextColor(textColor);
		TextView rightTv = (TextView) vi.findViewById(R.id.right_text_tv);
		rightTv.setText(verse.getRightText());
		rightTv.setTextColor(textColor);
		rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// The note button receives the note itself and the shared click listener, so the listener
		// can read which note was tapped.
		if (verse.hasNote()) {
			NoteImageBttn noteIconButton = (NoteImageBttn) vi
					.findViewById(R.id.note_icon_bttn);
			noteIconButton.setVisibility(View.VISIBLE);
			noteIconButton.setNote(verse.getNote());
			noteIconButton.setOnClickListener(noteListener);
		} else {
			NoteImageBttn noteIconButton = (NoteImageBttn) vi
					.findViewById(R.id.note_icon_bttn);
			// INVISIBLE keeps the button's space, so rows with and without notes stay aligned.
			noteIconButton.setVisibility(View.INVISIBLE);
		}
		
		return vi;
	}

	/**
	 * Maps highlight state 0 to saved, 1 to being saved, 2 to not saved and 3 to playing. Any
	 * other value falls back to the not-saved black.
	 */
	private int getTextColor(int hgihlightState) {
		int textColor;
		switch (hgihlightState) {
		case 0: // saved
			textColor = savedColor;
			break;
		case 1: // being saved
			textColor = savingColor;
			break;
		case 2: // not saved
			textColor = notSavedColor;
			break;
		case 3: // playing
			textColor = playingColor;
			break;
		default:
			textColor = notSavedColor;
			break;
		}

		return textColor;
	}
	
	/**
	 * Inflates a standalone note icon and measures it with unspecified specs (0, 0) to obtain its
	 * natural width.
	 */
	public int getNoteWidth(){
		NoteImageBttn noteIconButton = (NoteImageBttn) inflater
				.inflate(R.layout.note_icon, null);
		noteIconButton.measure(0, 0);
		return noteIconButton.getMeasuredWidth();
	}

	public void setCurrentMatchedVerse(int currentMatchVerse) {
		this.currentMatchVerse = currentMatchVerse;
		if (verses != null) {
			highlightSearchResult();
		}
	}

	/**
	 * Converts a verse id to a list index by its offset from the first verse, so ids must be
	 * consecutive. A list starting at verse 5 with current match 8 gives index 3. Indexes outside
	 * the list are ignored.
	 */
	private void highlightSearchResult() {
		int firstVerseId = verses.get(0).getVerse_id();
		int index = currentMatchVerse - firstVerseId;
		if (index >= 0 && index < verses.size()) {
			verses.get(index).setSearchHighlighted(true);
			verses.get(index).setSearchHighlightColor(
					context.getResources().getColor(R.color.search_result));
		}
	}

	public void setMatchedVerses(int[] matchedVerses) {
		this.matchedVerses = matchedVerses;
		if (verses != null) {
			highlightSearchMatches();
		}
	}

	private void highlightSearchMatches() {
		for (int i = 0; i < matchedVerses.length; i++) {
			// Uses the same id-to-index offset as highlightSearchResult but with no range check,
			// so every matched id must lie inside the list's id range.
			int index = matchedVerses[i] - verses.get(0).getVerse_id();
			verses.get(index).setSearchHighlighted(true);
			verses.get(index).setSearchHighlightColor(
					context.getResources().getColor(R.color.search_match));
		}
	}

	public void clearSearchHighlight() {
		matchedVerses = null;
		currentMatchVerse = 0;
		if (verses != null) {
			for (int i = 0; i < verses.size(); i++) {
				verses.get(i).setSearchHighlighted(false);
				verses.get(i).setSearchHighlightColor(
						context.getResources().getColor(
								R.color.transparent_color));
			}
			// The setters for matches and results do not notify; only this method triggers a
			// redraw.
			notifyDataSetChanged();
		}
	}

}
