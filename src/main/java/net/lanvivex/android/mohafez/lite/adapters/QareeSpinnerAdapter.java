/*
 * Spinner adapter over reciters. It lets ArrayAdapter create and recycle rows, and only replaces
 * their text with the Arabic name or, in a non-Arabic interface, the English name.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class QareeSpinnerAdapter extends ArrayAdapter<Qaree> {
	private Context context;

	public QareeSpinnerAdapter(Context context, int textViewResourceId,
			List<Qaree> quraa) {
		super(context, textViewResourceId, quraa);
		this.context = context;
	}
	
	@Override
	  public View getDropDownView(int position, View convertView, ViewGroup parent) {
		  View v = super.getDropDownView(position, convertView, parent);

		  Qaree q = getItem(position);
		  String name = q.getName();
			
			if (Helper.isNotArabic(context)){
				name = q.getName_en();
			}

			// The dropdown view is cast directly, so the dropdown row's root must itself be a
			// TextView.
			TextView tv = (TextView) v;
			tv.setText(name);
	      
	      return v;
	  }

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	      View v = super.getView(position, convertView, parent);

	      Qaree q = getItem(position);
		  String name = q.getName();
			
			if (Helper.isNotArabic(context)){
				name = q.getName_en();
			}

			// The closed spinner view is searched for android.R.id.text1, so the supplied resource
			// must contain that id.
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setText(name);
	      
	      return v;
	  }

	
}
