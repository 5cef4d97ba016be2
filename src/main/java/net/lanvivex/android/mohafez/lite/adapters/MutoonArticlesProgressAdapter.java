/*
 * Feeds a list with one row per text, showing a percentage label, a ring progress bar and the
 * title. The constructor stores the list, the context and a layout inflater taken from that
 * context. getView reads each article's counts and percent and writes them into the recycled or
 * newly inflated row. setMutoonArticles only swaps the list reference and does not call
 * notifyDataSetChanged.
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
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Array adapter for displaying and showing progress of mutoon articles/texts
 */
public class MutoonArticlesProgressAdapter extends BaseAdapter {
	private List<MutoonArticle> articles;
	private LayoutInflater inflater;
	private Context context;
	
	
	/**
	 * 
	 * @param context Activity context
	 * @param articles List of articles/texts
	 */
	public MutoonArticlesProgressAdapter(Context context, List<MutoonArticle> articles){
		this.articles = articles;
		this.inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	

	public void setMutoonArticles(List<MutoonArticle> articles){
		this.articles = articles;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as zero rows rather than failing.
		return articles != null ? articles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list return null, but getView casts and dereferences the result,
		// so only valid positions may be bound.
		return (position >= 0) && (position < getCount()) ? articles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MutoonArticle article = (MutoonArticle) getItem(position);
		
		View vi = convertView;
        // Reuses the row handed back by the list when there is one, and inflates a new row only
        // when none is given.
        if(convertView == null)
            vi = inflater.inflate(R.layout.hadith_progress_list_item, null);
        
        int versesCount = article.getVersesCount();
        int progressCount = article.getSavedVersesCount();
        // The percent comes ready-made from the article and is not derived here from the two
        // counts.
        float percent = article.getProgressPercent();
        
        TextView percentTv = (TextView) vi.findViewById(R.id.percent_tv);
        percentTv.setText(String.format(Helper.getFormatLocal(context), 
        		context.getString(R.string.percent_txt), percent));
        ProgressBar ringProgress = (ProgressBar) vi.findViewById(R.id.progress_bar);
        // The ring is scaled to the verse count and filled to the saved count, so 40 verses with
        // 10 saved shows a quarter ring.
        ringProgress.setMax(versesCount);
        ringProgress.setProgress(progressCount);
        TextView suraTv = (TextView) vi.findViewById(R.id.sura_name_tv);
        suraTv.setText(String.format(Helper.getFormatLocal(context), "%s", article.getTitle()));
        return vi;
	}

}
