/*
 * Supplies the spinner rows for Rewaya items, both the closed selection view and the drop-down
 * rows. Each label shows the Arabic name, or the English name when Helper.isNotArabic returns true
 * for the context. An image-type entry whose id is not 1 is coloured red, and every other entry
 * black.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

public class RewayatSpinnerAdapter extends ArrayAdapter<Rewaya> {
	 
	/**
	 * Passed to Helper.isNotArabic each time a row is bound, so every row rechecks the language.
	 */
	private Context context;
	
    public RewayatSpinnerAdapter(Context context, int txtViewResourceId, List<Rewaya> rewayat) {
        super(context, txtViewResourceId);
        this.context = context;
    }
 
    @Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        View v = super.getDropDownView(position, cnvtView, prnt);
	    Rewaya rewaya = getItem(position);
	    String name = rewaya.getName();
	    if (Helper.isNotArabic(context))
	    	name = rewaya.getName_en();
	    // The whole row is cast to TextView here, so the drop-down resource must have a TextView
	    // as its root; getView instead looks up android.R.id.text1.
	    TextView tv = (TextView) v;
	    tv.setText(name);
	    // The black branch matters because the superclass may hand back a recycled row, which
	    // would otherwise keep the red from an earlier image entry.
	    if (rewaya.getRewayaId() != 1 && rewaya.getMediaType() == Shape.MediaType.IMAGE)
	    	tv.setTextColor(Color.RED);
	    else
	    	tv.setTextColor(Color.BLACK);
	    return v;
	}
 
    @Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
        View v = super.getView(pos, cnvtView, prnt);
	    Rewaya rewaya = getItem(pos);
	    String name = rewaya.getName();
	    if (Helper.isNotArabic(context))
	    	name = rewaya.getName_en();
	    TextView tv = (TextView) v.findViewById(android.R.id.text1);
	    tv.setText(name);
	    if (rewaya.getRewayaId() != 1 && rewaya.getMediaType() == Shape.MediaType.IMAGE)
	    	tv.setTextColor(Color.RED);
	    else
	    	tv.setTextColor(Color.BLACK);
	    return v;
    }
}
