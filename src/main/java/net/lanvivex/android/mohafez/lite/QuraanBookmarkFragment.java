/*
 * A list fragment whose only change is inflating its layout from the bookmark list resource; it is
 * not attached to the container, since the fragment manager adds it.
 */
package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class QuraanBookmarkFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View bookmarkListView = inflater.inflate(R.layout.activity_bookmark_list, container, false);
		return bookmarkListView;
	}

}
