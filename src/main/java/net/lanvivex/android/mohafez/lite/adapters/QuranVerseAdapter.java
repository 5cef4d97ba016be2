/*
 * Shows Quran verses, one per row, with the verse text in a per-page font and the verse number.
 * The font and the text size both depend on the verse's page id, and helper methods make that
 * choice. One ViewFontSetter, created with the adapter, applies the typeface on every bind.
 * setVersesList only swaps the list reference, without notifying the list.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.ViewFontSetter;
import net.lanvivex.android.mohafez.lite.shapes.ProgressTextView;

/**
 * Custom List array adapter for displaying quran verse list items
 */
public class QuranVerseAdapter extends BaseAdapter {
	/**
	 * Text sizes in sp; pages flagged special by the helper get the larger size.
	 */
	private final float SPECIAL_PAGE_DEFAULT_SIZE = 24;
	private final float NORMAL_PAGE_DEFAULT_SIZE = 20;

	private List<QuraanVerseEncoded> verses;
	private LayoutInflater inflater;
	private Context context;
	private ViewFontSetter viewFontSetter;
	

	public QuranVerseAdapter(Context context, List<QuraanVerseEncoded> verses){
		this.verses = verses;
		this.context = context;
		this.inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFontSetter = new ViewFontSetter(context);
	}


	public void setVersesList(List<QuraanVerseEncoded> verses){
		this.verses = verses;
	}

	
	@Override
	public int getCount() {
		return verses != null ? verses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null, and getView dereferences the result, so only valid
		// positions may be bound.
		return (position >= 0) && (position < getCount()) ? verses.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuraanVerseEncoded verse = (QuraanVerseEncoded) getItem(position);
		
		View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.sura_verse_list_item, null);
        
        ProgressTextView verseTv = (ProgressTextView) vi.findViewById(R.id.verse_text);
        // platforms before API 14 get the reversed verse text
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	verseTv.setText(verse.getReversedText());
        else
        	verseTv.setText(verse.getText());
        
        // The font name is derived from the page id, so verses from different pages in one list
        // may use different typefaces.
        String fontName = Helper.getFont(verse.getPageId());
        viewFontSetter.setTypeFace(verseTv, fontName);
        // The size is set on every bind, so a recycled row from a special page does not keep the
        // larger size.
        if(Helper.isSpecialPage(verse.getPageId()))
        	verseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, SPECIAL_PAGE_DEFAULT_SIZE);
        else
        	verseTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_PAGE_DEFAULT_SIZE);
        
        
        TextView verseNumTv = (TextView) vi.findViewById(R.id.verse_number_tv);
        // The verse number is formatted in the helper's locale.
        verseNumTv.setText(String.format(Helper.getFormatLocal(context), "%d", verse.getVerseId()));
        
        return vi;
	}

}
