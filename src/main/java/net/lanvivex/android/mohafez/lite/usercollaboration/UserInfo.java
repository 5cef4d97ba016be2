/*
 * Holds the contributor profile sent with each upload: age range, gender flag, tajweed rating,
 * accent code and whether any network may be used. UserInfoFragment fills it through the value
 * constructor. The Context constructor reloads the same fields from PreferenceManager, which is
 * how the upload service and the form's prefill see what DataCollectionActivity saved.
 */
package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.content.Context;

import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class UserInfo {
	private String ageValue;
	private boolean isFemale;
	/**
	 * Comes from the form's RatingBar; the prefill treats 0 as unset, and the upload name keeps
	 * only the integer part.
	 */
	private float tajweedRateValue;
	private String languageAccentValue;
	/**
	 * Passed to Helper.isNetworkAvailable by the receiver and the service to decide whether the
	 * current network qualifies for uploading.
	 */
	private boolean anyNetworkUsed;

	public UserInfo(String ageValue, boolean isFemale, float tajweedRateValue, 
			String languageAccentValue, boolean anyNetworkUsed){
		super();
		this.ageValue = ageValue;
		this.isFemale = isFemale;
		this.tajweedRateValue = tajweedRateValue;
		this.languageAccentValue = languageAccentValue;
		this.anyNetworkUsed = anyNetworkUsed;
	}

	public UserInfo(Context context){
		super();
		ageValue = PreferenceManager.restoreUserAge(context);
		isFemale = PreferenceManager.restoreUserGender(context);
		tajweedRateValue = PreferenceManager.restoreUserTajweed(context);
		languageAccentValue = PreferenceManager.restoreUserAccent(context);
		anyNetworkUsed = PreferenceManager.restoreUserUploadNetwork(context);
	}

	public String getAgeValue() {
		return ageValue;
	}

	public void setAgeValue(String ageValue) {
		this.ageValue = ageValue;
	}

	public boolean isFemale() {
		return isFemale;
	}

	public void setFemale(boolean isFemale) {
		this.isFemale = isFemale;
	}

	public float getTajweedRateValue() {
		return tajweedRateValue;
	}

	public void setTajweedRateValue(float tajweedRateValue) {
		this.tajweedRateValue = tajweedRateValue;
	}

	public String getLanguageAccentValue() {
		return languageAccentValue;
	}

	public void setLanguageAccentValue(String languageAccentValue) {
		this.languageAccentValue = languageAccentValue;
	}

	public boolean isAnyNetworkUsed() {
		return anyNetworkUsed;
	}

	public void setAnyNetworkUsed(boolean anyNetworkUsed) {
		this.anyNetworkUsed = anyNetworkUsed;
	}

}
