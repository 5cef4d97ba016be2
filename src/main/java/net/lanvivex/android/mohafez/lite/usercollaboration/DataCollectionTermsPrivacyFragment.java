package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanvivex.android.mohafez.lite.R;

/**
 * The data collection terms with yes / no buttons; their clicks go to DataCollectionActivity's
 * onClick through the layout.
 */
public class DataCollectionTermsPrivacyFragment extends Fragment {

	public DataCollectionTermsPrivacyFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_data_collection_terms, container, false);
	}
}
