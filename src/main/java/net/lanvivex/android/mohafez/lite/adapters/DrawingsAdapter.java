/*
 * Lists saved drawings. For drawings of type "Quraan" it builds the row title from the sura looked
 * up by the drawing's sura id and from the drawing's page number, in Arabic or English form. Item
 * ids come from DrawingPath.getId, so they follow the drawing rather than the row position.
 * setDrawingPaths swaps the list without notifying the view.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class DrawingsAdapter extends BaseAdapter{

	private Context context;
	private List<DrawingPath> drawingPaths;
	private LayoutInflater inflater;
	/**
	 * Package-private connection used here only to look up sura names.
	 */
	DataBaseAccess db;

	public DrawingsAdapter(Context context,
			List<DrawingPath> drawingPaths, DataBaseAccess db) {
		this.context = context;
		this.drawingPaths = drawingPaths;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.db = db;
	}

	@Override
	public int getCount() {
            return drawingPaths == null ? 0 : drawingPaths.size();
	}

	@Override
	public DrawingPath getItem(int position) {
		// There is no bounds check, so an invalid position throws from List.get.
		return drawingPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return drawingPaths.get(position).getId();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.index_notes_list_item, null);
		}

		DrawingPath note = drawingPaths.get(position);

		// Set note item title
		TextView itemTitle = (TextView) rowView.findViewById(R.id.note_item_title_tv);
		// Only Quraan-type drawings set the title; for other types this method does not change the
		// view's text.
		if(note.getType().equals("Quraan")){
			// sura is used without a null check, so every stored sura id must resolve to a sura.
			Sura sura = db.getSuraNamesFromId(note.getSuraId());
                    String str;
                    if (!Helper.isNotArabic(context)) {
                        // The Arabic form passes the sura title and the page as
                        // convertNumToHindiNumber text into the default-locale String.format.
                        str = String.format(
                                context.getResources().getString(R.string.quran_drawing_title),
					sura.getTitle(),
                                Helper.convertNumToHindiNumber(context.getResources(), note.getPageId()));
                    } else {
                        // The English form passes the page as a plain int to the same format
                        // string.
                        str = String.format(
                                context.getResources().getString(R.string.quran_drawing_title),
                                sura.getName_en(),
                                note.getPageId());
                    }
			itemTitle.setText(str);
		}

		return rowView;
	}

	public void setDrawingPaths(List<DrawingPath> drawingPaths) {
		this.drawingPaths = drawingPaths;
	}
}
