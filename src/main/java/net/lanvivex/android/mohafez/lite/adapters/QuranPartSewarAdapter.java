/*
 * Builds a mixed index list of part headers and sura entries. Each item's getType chooses its row
 * kind: 0 for a sura row showing page number and "id- name", any other value for a part header.
 * Reporting two view types lets the list recycle rows only between items of the same kind.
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
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Custom list Adapter for quran part sewar index
 */
public class QuranPartSewarAdapter extends BaseAdapter {
	private Context context;
	private List<PartSura> sewar;

	private LayoutInflater layoutInflater;

	/**
	 * @param ctx - Activity context
	 * @param sewar - List of sewar
	 */
	public QuranPartSewarAdapter(Context ctx, List<PartSura> sewar){
		this.sewar = sewar;
		this.context = ctx;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSewar(List<PartSura> sewar){
		this.sewar = sewar;
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType must return only 0 or 1, because list views reject types outside the
		// range given here.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position){
		PartSura temp = (PartSura) getItem(position);
		
		// A missing item falls back to BaseAdapter's type, which is 0.
		return temp != null ? temp.getType() : super.getItemViewType(position);
	}


	@Override
	public int getCount() {
		return sewar != null ? sewar.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? sewar.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartSura sura = (PartSura) getItem(position);

		// Any type other than 0 is drawn as a part header.
		if(getItemViewType(position) == 0){
			//sura list item
			View vi = convertView;
			if(convertView == null)
				vi = layoutInflater.inflate(R.layout.index_part_sura_list_item, null);
			TextView textView1 = (TextView) vi.findViewById(R.id.page_number_tv);
			textView1.setText(String.format(
					Helper.getFormatLocal(context),
					"%d", sura.getPageNumber()));

			textView1 = (TextView) vi.findViewById(R.id.sura_name_tv);
			String name = sura.getLocalizedSuraTitle(context);

			// Sura id 2 yields "2- " followed by the localized name.
			textView1.setText(String.format(
					Helper.getFormatLocal(context),
					"%d- " + "%s", sura.getSuraId(), name));

			return vi;
		}
		else{
			//part list item
			View vi = convertView;
			if(convertView == null)
				vi = layoutInflater.inflate(R.layout.index_part_list_item, null);
			
			TextView textView1 = (TextView) vi.findViewById(R.id.part_name);
			// Header rows show only the part number, formatted into part_header_text.
			String text = String.format(Helper.getFormatLocal(context),
					context.getString(R.string.part_header_text), sura.getPartId());
			textView1.setText(text);
			
			return vi;
		}
	}
}
