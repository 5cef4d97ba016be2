/*
 * Binds a list of book hierarchies to download-status rows. Each row shows a formatted percentage,
 * a progress bar of downloaded against total articles, the title, a status icon chosen by state,
 * and a background that marks checked rows. setDownloads replaces the list, and getCount treats a
 * null list as empty.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class HadithManagerDownloadAdapter extends BaseAdapter {
	
	private List<BookHierarchy> downloads;
	private LayoutInflater inflater;
	private Context context;

	public HadithManagerDownloadAdapter(Context context, List<BookHierarchy> downloads) {
		this.downloads = downloads;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	/**
	 * Only swaps the reference; nothing here notifies the list's observers.
	 */
	public void setDownloads(List<BookHierarchy> downloads) {
		this.downloads = downloads;
	}

	@Override
	public int getCount() {
		return downloads != null ? downloads.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null; negative positions still reach downloads.get.
		return position < getCount() ? downloads.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every widget below is reset on each call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.hadith_download_file_list_item, null);
		}
		BookHierarchy progress = (BookHierarchy) getItem(position);
		int versesCount = progress.getArticles_count();
		int downloadsCount = progress.getDownloaded_articles_count();
		float percent = progress.getDownloadPercent();
		TextView tv = (TextView) convertView.findViewById(R.id.percent_tv);
		// The percentage is formatted through the percent_txt pattern, using the locale from
		// Helper.getFormatLocal.
		tv.setText(String.format(Helper.getFormatLocal(context), context
				.getString(R.string.percent_txt), percent));
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progress_bar);
		// The bar counts articles, not percent: 40 articles with 10 downloaded fills a quarter.
		progressBar.setMax(versesCount);
		progressBar.setProgress(downloadsCount);
		tv = (TextView) convertView.findViewById(R.id.sura_name_tv);
		tv.setText(progress.getTitle());
		ProgressBar progressBar1 = (ProgressBar) convertView
				.findViewById(R.id.progress_circle);
		ImageView im = (ImageView) convertView.findViewById(R.id.waiting_icon);
		// States are checked in order: downloading, removing, waiting, none. A row that is both
		// downloading and waiting shows the download icon. Each branch sets both views, so state
		// left on a recycled row is overwritten.
		if (progress.isDownloading()) {
			im.setImageResource(android.R.drawable.stat_sys_download);
			im.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
		} else if (progress.isRemoving()) {
			progressBar1.setVisibility(View.VISIBLE);
			im.setVisibility(View.GONE);
		} else if (progress.getWaiting()) {
			im.setImageResource(R.drawable.waiting);
			im.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
		} else {
			im.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
		}
		// The checked flag only swaps the row background.
		if(progress.isChecked()) {
			convertView.setBackgroundResource(R.drawable.file_downlaod_check_effect);
		} else {
			convertView.setBackgroundResource(R.drawable.file_download_normal_effect);
		}
		return convertView;
	}

}
