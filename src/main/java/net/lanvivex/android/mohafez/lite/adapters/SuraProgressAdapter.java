/*
 * Binds a list of Sura objects to list rows, each showing a percentage label, a progress bar and a
 * "number- title" label. getCount and getItem treat a null list as empty, and getView fills an
 * inflated or recycled row from the sura at the given position.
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
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class SuraProgressAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	
	private List<Sura> sewar;

	public SuraProgressAdapter(Context context, List<Sura> sewar) {
		this.context = context;
		this.sewar = sewar;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the backing list without notifying observers; call notifyDataSetChanged afterwards
	 * for the rows to redraw.
	 */
	public void setSewarProgress(List<Sura> sewar) {
		this.sewar = sewar;
	}


	@Override
	public int getCount() {
		return (sewar != null ? sewar.size() : 0);
	}

	@Override
	public Object getItem(int pos) {
		// Positions at or past the count yield null, and so does every position when the list is
		// null.
		return (pos < getCount() ? sewar.get(pos) : null);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Sura sura = (Sura) getItem(position);

		// Inflates only when no recycled row is supplied; a reused row has every field overwritten
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sura_progress_list_item,
					null);
		}
		int versesCount = sura.getVersesCount();
		int progressCount = sura.getProgressCount();
		float percent = sura.getProgressPercent();
		
		TextView tv = (TextView) convertView.findViewById(R.id.percent_tv);
		tv.setText(String.format(Helper.getFormatLocal(context),
				context.getString(R.string.percent_txt), percent));
		
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		// The scale is the sura's verse count, so a sura of 7 verses with progress 3 shows the bar
		// three sevenths full.
		progressBar.setMax(versesCount);
		progressBar.setProgress(progressCount);
		
		TextView tv1 = (TextView) convertView.findViewById(R.id.sura_name_tv);
		
		String name = sura.getLocalizedTitle(context);
		
		// Produces labels like "2- title", formatted with the locale from Helper.getFormatLocal.
		tv1.setText(String.format(Helper.getFormatLocal(context), "%d- %s",
				sura.getSuraId(), name));

		return convertView;
	}
}
