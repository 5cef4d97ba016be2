/*
 * Feeds a list with one row per Quran part, showing its percent, a ring progress bar and a
 * numbered part label. getView reads each part's verse count, progress count and percent into the
 * recycled or newly inflated row. setPartsProgress only swaps the list reference, without
 * notifying the list.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.Part;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Array adapter for displaying list of quraan parts with progress
 */
public class PartsProgressAdapter extends BaseAdapter {
	private List<Part> parts;
	private LayoutInflater inflater;
	private Context context;
	
	
	/**
	 * 
	 * @param context	- Activity context
	 * @param parts		- List of Parts objects
	 */
	public PartsProgressAdapter(Context context, List<Part> parts){
		this.context = context;
		this.parts = parts;
		this.inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	public void setPartsProgress(List<Part> parts){
		this.parts = parts;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return parts != null? parts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the upper bound is checked here; positions past the end return null.
		return position < getCount() ? parts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Part part = (Part) getItem(position);
		
		View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.sura_progress_list_item, null);
        
        int versesCount = part.getVersesCount();
        int progressCount = part.getProgressCount();
        float percent = part.getProgressPercent();
        
        TextView percentTv = (TextView) vi.findViewById(R.id.percent_tv);
        percentTv.setText(String.format(Helper.getFormatLocal(context), 
        		context.getString(R.string.percent_txt), percent));
        ProgressBar ringProgress = (ProgressBar) vi.findViewById(R.id.progress_bar);
        // The ring is scaled to the part's verse count, so 148 verses with 37 memorised fills a
        // quarter of the ring.
        ringProgress.setMax(versesCount);
        ringProgress.setProgress(progressCount);
        TextView suraTv = (TextView) vi.findViewById(R.id.sura_name_tv);
        // The part id is formatted into the part_header_text string in the helper's locale.
        suraTv.setText(String.format(Helper.getFormatLocal(context), 
        		context.getString(R.string.part_header_text), 
        		part.getId()));
        
        return vi;
	}

}
