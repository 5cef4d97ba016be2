/*
 * Feeds a list with one row per book section, showing a percent, a ring progress bar and the
 * section title. It uses the same row layout as the text progress list, but takes its counts from
 * articles instead of verses. setHierarchries only swaps the list reference, without notifying the
 * list.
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
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/** 
 * Array adapter for displaying progress of the hierarchry items, such as section of chapters and subsection of each chapter
 *
 */
public class ProgressHierarchriesAdapter extends BaseAdapter {
	private List<BookHierarchy> hierarchries;
	private LayoutInflater inflater;
	private Context context;
	
	
	/**
	 * 
	 * @param context Activity context
	 * @param hierarchries List of hierarchry items
	 */
	public ProgressHierarchriesAdapter(Context context, List<BookHierarchy> hierarchries){
		this.hierarchries = hierarchries;
		this.inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	

	public void setHierarchries(List<BookHierarchy> hierarchries){
		this.hierarchries = hierarchries;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return hierarchries != null ? hierarchries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null, and getView dereferences the result, so only valid
		// positions may be bound.
		return (position >= 0) && (position < getCount()) ? hierarchries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookHierarchy hi = (BookHierarchy) getItem(position);
		
		View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.hadith_progress_list_item, null);
        
        // Article totals stand in for the verse counts: a section with 20 articles and 5 saved
        // shows a quarter ring.
        int versesCount = hi.getArticles_count();
        int progressCount = hi.getSaved_articles_count();
        // The percent label uses the item's own percent rather than one computed from the two
        // counts.
        float percent = hi.getProgressPercent();
        
        TextView percentTv = (TextView) vi.findViewById(R.id.percent_tv);
        percentTv.setText(String.format(Helper.getFormatLocal(context), 
        		context.getString(R.string.percent_txt), percent));
        ProgressBar ringProgress = (ProgressBar) vi.findViewById(R.id.progress_bar);
        ringProgress.setMax(versesCount);
        ringProgress.setProgress(progressCount);
        TextView suraTv = (TextView) vi.findViewById(R.id.sura_name_tv);
        // The title is passed through "%s" with the helper's locale rather than set directly.
        suraTv.setText(String.format(Helper.getFormatLocal(context), "%s", hi.getTitle()));
        return vi;
	}

}
