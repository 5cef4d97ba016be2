/*
 * Lists colour labels, each drawn in its own colour, taken from two parallel resource arrays,
 * under a custom title bar when the window supports one. A footer row below the list shows a
 * more-info text built from a formatted string resource.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ColorMapActivity extends Activity {
	
	private ListView colorMapListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView, so it comes first.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
        setContentView(R.layout.fragement_color_map);
        
		setTitle(R.string.color_map);
		if (customTitleSupported) {
			// The custom title layout and its text are set only when the feature was granted;
			// otherwise the plain title set above is used.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
			((TextView) findViewById(R.id.txt_custom_title)).setText(R.string.color_map);
		}
        
		ArrayAdapter<String> adapter = new ColorMapListAdapter(this, R.layout.list_color_map_item, 
	    		getResources().getStringArray(R.array.array_color_map_labels));
		
		colorMapListView = (ListView) findViewById(R.id.list_color_map);
		//add footer
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The footer uses the same item layout as the rows; it is inflated with no parent and
    	// added directly.
    	TextView moreInfo = (TextView) inflater.inflate(R.layout.list_color_map_item, null);
    	moreInfo.setText(getString(R.string.color_map_more_info, 
    			getString(R.string.color_map_more_info_link)));
		
		// The footer's data object is the same formatted text, and it is selectable. It is added
		// before setAdapter, which older ListView versions require.
		colorMapListView.addFooterView(moreInfo, getString(R.string.color_map_more_info, 
    			getString(R.string.color_map_more_info_link)), true);
		colorMapListView.setAdapter(adapter);
	}
	
	private class ColorMapListAdapter extends ArrayAdapter<String> {

		public ColorMapListAdapter(Context context, int resource,
				String[] objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			// The position indexes the colours array, so the labels and colours must be in the
			// same order, and the colours array must have at least as many entries as the labels.
			// The footer does not pass through this adapter.
			view.setTextColor(getResources().getIntArray(R.array.array_color_map_colors)[position]);
			return view;
		}
		
	}

}
