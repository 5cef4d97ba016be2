/*
 * Shows book hierarchies as a list of titles, one inflated row per hierarchy; setHierarchries
 * swaps the list, and a null list counts as empty.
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
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;

public class HierarchriesAdapter extends BaseAdapter {

	private List<BookHierarchy> hierarchries;
	private LayoutInflater inflater;
	private Context context;

	public HierarchriesAdapter(Context context,
			List<BookHierarchy> hierarchries) {
		this.hierarchries = hierarchries;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void setHierarchries(List<BookHierarchy> hierarchries) {
		this.hierarchries = hierarchries;
	}

	@Override
	public int getCount() {
		return hierarchries != null ? hierarchries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, negative ones included, return null instead of throwing.
		return position >= 0 && position < getCount() ? hierarchries
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the list directly, so it relies on the ListView asking only for positions below
		// getCount.
		BookHierarchy hierarchy = hierarchries.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.hierarchy_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name_tv);
		tv.setText(hierarchy.getTitle());
		return convertView;
	}

}
