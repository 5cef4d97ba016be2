/*
 * Binds Mutoon articles to download-status rows, using the same row layout as the hierarchy
 * download list. Each row shows a formatted percentage, a progress bar of downloaded verses
 * against total verses, the title, and a state icon, with the background marking checked rows.
 * setMutoonArticles swaps the list, and getCount treats a null list as empty.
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
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class MutoonArticlesFileManagetAdapter extends BaseAdapter {
	private List<MutoonArticle> articles;
	private LayoutInflater inflater;
	private Context context;

	public MutoonArticlesFileManagetAdapter(Context context,
			List<MutoonArticle> articles) {
		this.articles = articles;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public void setMutoonArticles(List<MutoonArticle> articles) {
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles != null ? articles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, negative ones included, yield null.
		return position >= 0 && position < getCount() ? articles.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched before inflation; a position outside the list gives null here.
		MutoonArticle progress = (MutoonArticle) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.hadith_download_file_list_item, null);
		}
		int versesCount = progress.getVersesCount();
		int downloadsCount = progress.getDownloadVersesCount();
		float percent = progress.getDownloadPercent();
		TextView tv = (TextView) convertView.findViewById(R.id.percent_tv);
		// The percentage goes through the percent_txt pattern with the locale from
		// Helper.getFormatLocal.
		tv.setText(String.format(Helper.getFormatLocal(context), context
				.getString(R.string.percent_txt), percent));
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progress_bar);
		// The bar counts verses: 20 verses with 5 downloaded fills a quarter.
		progressBar.setMax(versesCount);
		progressBar.setProgress(downloadsCount);
		tv = (TextView) convertView.findViewById(R.id.sura_name_tv);
		tv.setText(progress.getTitle());
		ProgressBar progressBar1 = (ProgressBar) convertView
				.findViewById(R.id.progress_circle);
		ImageView im = (ImageView) convertView.findViewById(R.id.waiting_icon);
		// Checked in order: downloading, removing, waiting, none. Every branch sets both the icon
		// and the spinner, because a recycled row may still show the previous row's state.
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
		// The checked flag only changes the row background.
		if (progress.isChecked()) {
			convertView
					.setBackgroundResource(R.drawable.file_downlaod_check_effect);
		} else {
			convertView
					.setBackgroundResource(R.drawable.file_download_normal_effect);
		}
		return convertView;
	}
}
