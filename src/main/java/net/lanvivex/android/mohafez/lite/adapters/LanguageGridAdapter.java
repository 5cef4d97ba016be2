/*
 * Fills a grid with one cell per language: its localized name, a flag image, and a background
 * showing whether it is the saved locale.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.Language;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

@SuppressLint("NewApi")
public class LanguageGridAdapter extends BaseAdapter {

	List<Language> items;
	Context context;

	public LanguageGridAdapter(Context contxt, List<Language> items) {
		this.items = items;
		this.context = contxt;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, a null list is not treated as empty here.
		return items.size();
	}

	@Override
	public Language getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The saved locale falls back to "ar" when none is stored.
		String localSelected = PreferenceManager.restoreLocale(context,
				"ar");
		Language item = items.get(position);
		// A new cell is inflated on every call; convertView is not reused.
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.language_grid_item, null);
		TextView languageName = (TextView) v.findViewById(R.id.languageName);

		ImageView image = (ImageView) v.findViewById(R.id.flagImage);

		TextView view = (TextView) v.findViewById(R.id.languageCode);

		languageName.setText(item.getLocalizedName(context));
		// The flag drawable is looked up by a resource name equal to the locale code;
		// getIdentifier returns 0 when no such drawable exists.
		image.setImageResource(context.getResources().getIdentifier(
				item.getLocale(), "drawable", context.getPackageName()));
		// The comparison ignores case, so "AR" and "ar" both mark the cell as selected.
		if (item.getLocale().equalsIgnoreCase(localSelected)) {
			// View.setBackground exists only from API 16, so older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				v.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.selected_flag));
			} else {
				v.setBackground(context.getResources().getDrawable(
						R.drawable.selected_flag));
			}
		} else {
			if (Build.VERSION.SDK_INT < 16) {
				v.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.unselected_flag));
			} else {
				v.setBackground(context.getResources().getDrawable(
						R.drawable.unselected_flag));
			}
		}

		return v;
	}

}
