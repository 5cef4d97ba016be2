package net.lanvivex.android.mohafez.lite.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;

/**
 * Share targets, each row the target's icon and label.
 */
public class ApplicationAdapter extends BaseAdapter {

	private List<ResolveInfo> apps;
	private LayoutInflater inflater;
	private PackageManager packageManager;

	public ApplicationAdapter(Activity activity, List<ResolveInfo> apps) {
		this.apps = apps;
		this.inflater = activity.getLayoutInflater();
		this.packageManager = activity.getPackageManager();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public ResolveInfo getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.share_chooser_list_item, parent, false);
		ResolveInfo info = apps.get(position);
		((ImageView) vi.findViewById(R.id.share_app_icon)).setImageDrawable(info.loadIcon(packageManager));
		((TextView) vi.findViewById(R.id.share_app_label)).setText(info.loadLabel(packageManager));
		return vi;
	}
}
