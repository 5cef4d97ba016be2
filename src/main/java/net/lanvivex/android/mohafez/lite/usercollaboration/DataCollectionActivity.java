/*
 * Walks the user through consent for sharing recordings, showing a terms fragment first and then a
 * user-info form in the same container. The activity handles clicks for both steps. Accepting
 * swaps in the form. Declining stores "rejected" and finishes with RESULT_CANCELED. Submitting
 * writes every form value plus "accepted" to preferences, starts UploadRecordedVoicesService when
 * Helper.isSDCardAvailable passes, and finishes with RESULT_OK. fragmentIndex records which step
 * is showing so that it survives recreation through the saved-state bundle.
 */
package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class DataCollectionActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Bundle key for fragmentIndex; the values 1 and 2 only matter as the labels onCreate switches
	 * on.
	 */
	private static final String FRAGMENT_INDEX = "on_first_fragment";
	private static final int PERMISSION_FRAGMENT = 1;
	private static final int INFO_FRAGMENT = 2;
	int fragmentIndex;
	Fragment currentFragment;
	
	public DataCollectionActivity() {
		super();
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// Only from API 26 upward is the base context wrapped with the locale from
		// Helper.loadLocale; onCreate calls Helper.loadLocale on every version as well.
		if (Build.VERSION.SDK_INT > 25){
			super.attachBaseContext(Helper.loadLocale(base, getApplication()));
		} else {
			super.attachBaseContext(base);
		}
	}

	@Override
	protected void onCreate(Bundle instate) {
		super.onCreate(instate);

		Helper.loadLocale(this, getApplication());	// handle locale here

		setContentView(R.layout.activity_data_collection);

		// On recreation the step is rebuilt from the saved index: 1 restores the terms fragment
		// and 2 the form, while any other value, such as the 0 getInt returns for an absent key,
		// leaves the container as it is.
		if (instate != null){
			fragmentIndex = instate.getInt(FRAGMENT_INDEX);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			switch(fragmentIndex){
			case PERMISSION_FRAGMENT:{
				currentFragment = new DataCollectionTermsPrivacyFragment();
				ft.replace(R.id.fragment_container, currentFragment);
				ft.commit();
				break;}
			case INFO_FRAGMENT:{
				currentFragment = new UserInfoFragment();
				ft.replace(R.id.fragment_container, currentFragment);
				ft.commit();
				break;}				
			}
		}
		else{
			// A first launch always starts at the terms step.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			currentFragment = new DataCollectionTermsPrivacyFragment();
			ft.replace(R.id.fragment_container, currentFragment);
			ft.commit();
			fragmentIndex = PERMISSION_FRAGMENT;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(FRAGMENT_INDEX, fragmentIndex);

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.yes_permission_bttn:
			// Dynamically add the user information Fragment to the fragment container
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			currentFragment = new UserInfoFragment();
			ft.replace(R.id.fragment_container, currentFragment);
			ft.commit();
			// Recorded so onSaveInstanceState brings the form back after recreation.
			fragmentIndex = INFO_FRAGMENT;
			break;
		case R.id.no_permission_bttn:
			// The "rejected" and "accepted" strings are what InternetConnectionReciever compares
			// against before starting uploads.
			PreferenceManager.saveDataCollectionAnswer(this, "rejected");
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.submit_info:

			//save user information in Shared Preferences
			UserInfo info = ((UserInfoFragment)currentFragment).getInformation();
			// getInformation reads the form held in currentFragment, which must be a
			// UserInfoFragment for the cast to succeed; these stored values are what
			// UserInfo(Context) later reloads for the upload service.
			PreferenceManager.saveUserAge(this, info.getAgeValue());
			PreferenceManager.saveUserGender(this, info.isFemale());
			PreferenceManager.saveUserTajweed(this, info.getTajweedRateValue());
			PreferenceManager.saveUserAccent(this, info.getLanguageAccentValue());
			PreferenceManager.saveUserUploadNetwork(this, info.isAnyNetworkUsed());
			PreferenceManager.saveDataCollectionAnswer(this, "accepted");

			// start upload service
			if (Helper.isSDCardAvailable(this))
				startService(new Intent(this, UploadRecordedVoicesService.class));

			setResult(Activity.RESULT_OK);
			finish();
			break;
		}

	}

}
