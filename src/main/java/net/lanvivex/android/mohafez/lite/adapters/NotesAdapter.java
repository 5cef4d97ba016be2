/*
 * Lists saved notes, one line per note. Each title is built according to the note type. "Quraan"
 * notes look up the sura through the database, "Mutoon" notes use the note title with its verse
 * id, and "Hadith" notes use the note title with its article id. Each title is then joined to the
 * note text with " - ". In an Arabic interface, numbers are converted to Hindi digits; otherwise
 * they are formatted as plain integers.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Array adapter for displaying the notes
 */
public class NotesAdapter extends BaseAdapter {

	private Context context;
	private List<Note> notes;
	private LayoutInflater inflater;
	/**
	 * Queried in getView for every Quran row, once per bind.
	 */
	DataBaseAccess db;
	/**
	 * @param context Activity context
	 * @param notes List of notes objects
	 * @param db Database access object
	 */
	public NotesAdapter(Context context, List<Note> notes,DataBaseAccess db
			) {
		this.context = context;
		this.notes = notes;
		this.inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.db=db;
	}
	@Override
	public int getCount() {
		return notes == null ? 0 : notes.size();
	}

	/**
	 * Unlike getCount, this assumes a non-null list and a valid position.
	 */
	@Override
	public Note getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the notes' own ids rather than positions.
		return notes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
        if(convertView == null)
        	vi = inflater.inflate(R.layout.index_notes_list_item, null);
        
        Note note = notes.get(position);
        TextView itemTitle = (TextView) vi.findViewById(R.id.note_item_title_tv);
        
        // Type strings are matched exactly; a note of any other type sets no title text.
        if(note.getType().equals("Quraan")){
        	
               Sura s=db.getSuraNamesFromId(note.getSuraId());
        	
        	String title;
        	
        	// Arabic interface: the sura's Arabic title and a Hindi-digit verse number; otherwise
        	// its English name and the raw verse id.
        	if(!Helper.isNotArabic(context)){
        		title = String.format(
        				context.getResources().getString(R.string.quran_note_title),
        				s.getTitle(),
        				Helper.convertNumToHindiNumber(context.getResources(), note.getVerseId()));

        	}
        	else{
        		title = String.format(
        				context.getResources().getString(R.string.quran_note_title),
        				s.getName_en(),
        				note.getVerseId());
        		
        	}
        	
        	itemTitle.setText(title + " - " + note.getText());
        	
        }else{
        		if(note.getType().equals("Mutoon")){
        			// Right gravity is set only for Mutoon and Hadith rows; Quran rows never set
        			// it.
        			itemTitle.setGravity(Gravity.RIGHT);
        			String title;
        			if(!Helper.isNotArabic(context)){
        				title = String.format(
        						context.getResources().getString(R.string.article_note_title),
        						note.getTitle(),
        						Helper.convertNumToHindiNumber(context.getResources(), note.getVerseId()));
        			}
        			else{
    				title = String.format(
    						context.getResources().getString(R.string.article_note_title),
    						note.getTitle(),
    						note.getVerseId());
        			}
    			itemTitle.setText(title + " - " + note.getText());
        	}else{
        		// Hadith notes use the same title format as Mutoon notes, but with the article id
        		// in place of a verse id.
        		if(note.getType().equals("Hadith")){
        			itemTitle.setGravity(Gravity.RIGHT);
        			String title;
        			if(!Helper.isNotArabic(context)){
        				title = String.format(
        						context.getResources().getString(R.string.article_note_title),
        						note.getTitle(),
        						Helper.convertNumToHindiNumber(context.getResources(), note.getArticle_id()));
        			}
        			else{
    				title = String.format(
    						context.getResources().getString(R.string.article_note_title),
    						note.getTitle(),
    						note.getArticle_id());
        			}
    			itemTitle.setText(title + " - " + note.getText());
        			}
        		}
        	}
        return vi;
	}
	public void setNotes(List<Note> notes){
		this.notes = notes;
	}


}
