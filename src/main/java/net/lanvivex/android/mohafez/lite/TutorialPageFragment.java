/*
 * Shows one tutorial image, found when the view is created by looking up drawableName among the
 * app's drawable resources. The name arrives through setDrawableName from the pager adapter. It is
 * written to saved state so a recreated fragment can restore it in onCreate before its view is
 * rebuilt.
 */
package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialPageFragment extends Fragment {
	
	public static final String ARG_DRAWABLE_NAME = "name";
	private String drawableName;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = (ImageView) inflater.inflate(
				R.layout.fragment_tutorial_page, container, false);
		// getIdentifier returns 0 when no drawable has that name.
		imageView.setImageResource(getResources().getIdentifier(drawableName,
				"drawable", getActivity().getApplication().getPackageName()));
		return imageView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment has saved state; otherwise the name set through
		// setDrawableName stays.
		if(savedInstanceState != null)
			drawableName = savedInstanceState.getString(ARG_DRAWABLE_NAME);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setDrawableName(String name){
		drawableName = name;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the name so onCreate can restore it when the fragment is recreated.
		outState.putString(ARG_DRAWABLE_NAME, drawableName);
		super.onSaveInstanceState(outState);
	}
	
}
