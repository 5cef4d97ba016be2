/*
 * Shows one row per sura in a file manager download list. Each row has a percent text, a
 * downloaded-of-total text, a progress bar, an "id-name" label, a status icon chosen from the
 * sura's download state, and a background reflecting whether the row is checked. All values are
 * read from the Sura objects, which the caller updates and replaces with setDownloads;
 * setDownloads does not notify, so the caller must refresh.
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
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class FileManagerDownloadAdapter extends BaseAdapter{

	private Context context;
	private List<Sura> downloads;
	private LayoutInflater inflater;
	public FileManagerDownloadAdapter(Context context, List<Sura> suraProgresses) {
		this.downloads = suraProgresses;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDownloads(List<Sura> downloads) {
		this.downloads = downloads;
	}

	@Override
	public int getCount() {
		return downloads != null ? downloads.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past getCount() yields null.
		return position < getCount() ? downloads.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.file_manager_sura_download_progress_list_item, null);
		}
		// Goes through getItem, so a past-the-end position yields null and fails at the next call.
		Sura progress = (Sura) getItem(position);
		int versesCount = progress.getVersesCount();
		int downloadsCount = progress.getDownloadsSize();
		float percent = progress.getPercent();

	 // Percent
		TextView percentTv = (TextView) rowView.findViewById(R.id.percent_tv);
		percentTv.setText(String.format(Helper.getFormatLocal(context),context.getString(R.string.percent_txt), percent));

		// Progress text
		TextView progressTv = (TextView) rowView.findViewById(R.id.progress_tv);
		// Example: 3 downloaded out of 7 verses gives the text from 3 and 7 and a bar at 3 of 7.
		progressTv.setText(String.format(Helper.getFormatLocal(context),context.getString(R.string.sura_download_progress_txt), downloadsCount, versesCount));

		// Progress bar
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress_bar);
		progressBar.setMax(versesCount);
		progressBar.setProgress(downloadsCount);

		// Sura name
		TextView suraNameTv = (TextView) rowView.findViewById(R.id.sura_name_tv);
                String name = progress.getTitle();
                if (Helper.isNotArabic(context)) name = progress.getName_en();

		// The id is formatted with the Locale from getFormatLocal and joined to the name with a
		// hyphen, so id 2 gives "2-" followed by the name.
		suraNameTv.setText(String.format(Helper.getFormatLocal(context),"%d",progress.getSuraId())+"-"+name);

		// Progress circle & Waiting icon
		ProgressBar progressCircle = (ProgressBar) rowView.findViewById(R.id.progress_circle);
		ImageView statusIcon = (ImageView) rowView.findViewById(R.id.waiting_icon);
		// The precedence is downloading, then removing, then waiting, then idle. Each branch sets
		// both the icon and the spinner, so a recycled row does not keep its old state.
		if(progress.isDownloading()){
			statusIcon.setImageResource(android.R.drawable.stat_sys_download);
			statusIcon.setVisibility(View.VISIBLE);
			progressCircle.setVisibility(View.GONE);
		}else if(progress.isRemoving()){
			progressCircle.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
		}
		else if(progress.getWaiting()){
			statusIcon.setImageResource(R.drawable.waiting);
			statusIcon.setVisibility(View.VISIBLE);
			progressCircle.setVisibility(View.GONE);
		}else{
			statusIcon.setVisibility(View.GONE);
			progressCircle.setVisibility(View.GONE);
		}
		//Check Item State
		if(progress.isChecked()){
			rowView.setBackgroundResource(R.drawable.file_downlaod_check_effect);
		}else{
			rowView.setBackgroundResource(R.drawable.file_download_normal_effect);
		}
		return rowView;
	}

}
