/*
 * Shows the profile form and converts between its widgets and a UserInfo. onCreateView inflates
 * the layout, keeps the widgets and prefills them from saved preferences. getInformation reads the
 * widgets back, turning the two spinner positions into strings by indexing the age_ranges and
 * country_codes arrays, so those arrays must follow the spinners' order. getInformation relies on
 * the widgets that onCreateView sets.
 */
package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;

import net.lanvivex.android.mohafez.lite.R;

public class UserInfoFragment extends Fragment {

	private Spinner age;
	private RadioButton male;
	private RadioButton female;
	private RatingBar tajweedRate;
	private Spinner languageAccent;
	private RadioButton anyNetworkBttn;
	
	public UserInfoFragment() { 
		super();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_user_info, container, false);
		age = (Spinner) v.findViewById(R.id.age);
		male = (RadioButton) v.findViewById(R.id.male_radioBttn);
		female = (RadioButton) v.findViewById(R.id.female_radioBttn);
		tajweedRate = (RatingBar) v.findViewById(R.id.tajweed_rate);
		languageAccent = (Spinner) v.findViewById(R.id.language_accent_spinner);
		anyNetworkBttn = (RadioButton) v.findViewById(R.id.any_radioBttn);

		setOldValuesIfExisted();
		return v;
	}

	private void setOldValuesIfExisted() {
		UserInfo info = new UserInfo(getActivity());	// reads the saved values from preferences

		// The stored age is matched case-insensitively against age_ranges; the last match wins,
		// and with no match the selection passed is -1.
		if (info.getAgeValue() != null){
			String[] ageRanges = getActivity().getResources().getStringArray(R.array.age_ranges);
			int position = -1;
			for (int i=0; i<ageRanges.length; ++i){
				if (ageRanges[i].equalsIgnoreCase(info.getAgeValue())){
					position = i;
				}
			}
			age.setSelection(position);
		}
		
		// Only the female button is set from preferences; the male button keeps its layout state.
		if (info.isFemale())
			female.setChecked(true);
		
		// A saved rating of 0 counts as never saved and leaves the bar at its default.
		if (info.getTajweedRateValue() != 0)
			tajweedRate.setRating(info.getTajweedRateValue());
		
		// Unlike age, the accent search stops at the first match and falls back to position 0 when
		// nothing matches.
		if (info.getLanguageAccentValue() != null){
			String[] countryCodes = getActivity().getResources().getStringArray(R.array.country_codes);
			int position = 0;
			String languageCode = info.getLanguageAccentValue();
			for (int i=0; i<countryCodes.length; ++i){
				if (countryCodes[i].equalsIgnoreCase(languageCode)){
					position = i;
					break;
				}
			}
			languageAccent.setSelection(position);
		}
		
		if (info.isAnyNetworkUsed())
			anyNetworkBttn.setChecked(true);
	}

	public UserInfo getInformation(){
		String[] countryCodes = getActivity().getResources().getStringArray(R.array.country_codes);
		String[] ageRanges = getActivity().getResources().getStringArray(R.array.age_ranges);

		// Positions map straight to array indices; for example, accent position 2 stores
		// countryCodes[2].
		String ageValueStr = ageRanges[age.getSelectedItemPosition()];
		boolean isFemale = female.isChecked();
		float tajweedRateValue = tajweedRate.getRating();
		int languageAccentIndex = languageAccent.getSelectedItemPosition();
		String languageAccentValue = countryCodes[languageAccentIndex];
		// An unchecked any-network button means false, whichever other radio button is chosen.
		boolean anyNetworkUsed = anyNetworkBttn.isChecked();
		
		UserInfo info = new UserInfo(ageValueStr, isFemale,
				tajweedRateValue,languageAccentValue, 
				anyNetworkUsed);
		return info;
	}
}
