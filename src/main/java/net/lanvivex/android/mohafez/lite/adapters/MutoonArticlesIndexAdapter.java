/*
 * Lists Mutoon articles by title, reusing recycled rows; setMutoonArticles swaps the list without
 * notifying observers, and a null list counts as empty.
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
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;

public class MutoonArticlesIndexAdapter extends BaseAdapter {
	private List<MutoonArticle> articles;
	private LayoutInflater inflater;
	private Context context;

	public MutoonArticlesIndexAdapter(Context context,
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
		// Positions outside the list, negative ones included, return null.
		return position >= 0 && position < getCount() ? articles.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// getView relies on the ListView requesting only positions below getCount, since a null
		// article would fail at getTitle.
		MutoonArticle article = (MutoonArticle) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mutoon_index_list_item,
					null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.index_tv);
		tv.setText(article.getTitle());
		return convertView;
	}

}
