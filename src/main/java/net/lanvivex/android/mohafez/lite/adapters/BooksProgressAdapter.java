/*
 * Shows one row per book with its download progress: a localized percent text, a bar of saved
 * articles against total articles, and the book name in Arabic or English depending on the locale.
 * The list comes from the caller, and setBooks replaces it without notifying the view, so the
 * caller must refresh.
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
import net.lanvivex.android.mohafez.lite.datatypes.Book;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class BooksProgressAdapter extends BaseAdapter{

	private Context context;
	private List<Book> books;
	private LayoutInflater inflater;
	public BooksProgressAdapter(List<Book> progresses,Context context) {
		this.context = context;
		this.books = progresses;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setBooks(List<Book> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Both bounds are checked, so a negative or past-the-end position gives null.
		return position >= 0 && position < getCount() ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
          // Reads the list directly, before inflating, so the position must be valid or List.get
          // throws.
          Book progress = books.get(position);
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.hadith_book_progress_list_item, null);
		}
		int versesCount = progress.getArticlesCount();
		int downloadsCount = progress.getSavedArticlesCount();
		float percent = progress.getProgressPercent();
	    // Percent
		TextView percentTv = (TextView) rowView.findViewById(R.id.percent_tv);
		// The float percent is formatted through the percent_txt string using the Locale returned
		// by getFormatLocal.
		percentTv.setText(String.format(Helper.getFormatLocal(context),context.getString(R.string.percent_txt), percent));
		// Progress bar
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress_bar);
		// Example: 40 articles with 10 saved fill a quarter of the bar.
		progressBar.setMax(versesCount);
		progressBar.setProgress(downloadsCount);

		// Book name
		TextView suraNameTv = (TextView) rowView.findViewById(R.id.sura_name_tv);
                String name = progress.getName();
                // The English name replaces the default name only when the locale is not Arabic.
                if (Helper.isNotArabic(context)) name = progress.getName_en();
		suraNameTv.setText(name);

		return rowView;
	}

}
