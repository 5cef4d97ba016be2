/*
 * Hosts the settings fragment and persists its values. The fragment is seeded with rewaya, qaree,
 * repeat counts and locale; each value comes from an intent extra, and the saved preference is
 * used when the extra is absent. A boolean extra picks the setting type. finish reads the
 * fragment's current values back and saves them through PreferenceManager. A language change
 * finishes the activity and relaunches it with the same intent carrying the current selections, so
 * the new instance runs its locale loading again. A static Handler set through setHandler before
 * launch is passed on to the fragment.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class SettingsFragmentActivity extends FragmentActivity implements SettingsPreferenceFragment.LanguageChangeListener {

	public static final String HANDLER_EXTRA = "handler_extra";
	public static final String REWAYA_ID_EXTRA = "rewaya_id_extra";
	public static final String QAREE_ID_EXTRA = "qaree_id_extra";
	public static final String REPEAT_COUNT_EXTRA = "repeat_count_extra";
	public static final String BULK_REPEAT_COUNT_EXTRA = "bulk_repeat_count_extra";
	public static final String LANGUAGE = "language";
	public static final String EXTRA_SHOW_RECITATIONS ="show_recitations";
	public static final String GENERAL_SETTING = "general_setting";
	public static final String HADITH_SETTING = "hadith_setting";
	public static final String MUTOON_SETTING = "mutoon_setting";
	public static final String LANGUAGE_CHANGED = "language_changed";

	private boolean showRecitations;
	private SettingsPreferenceFragment mSettingsFragment;
	/**
	 * Static, so it is shared by every instance and must be set through setHandler before onCreate
	 * runs. If it was never set, null is passed to registerHandler.
	 */
	private static Handler sHandler;
	private String mlanguage;
	private boolean sendResult;

	@Override
	protected void attachBaseContext(Context base) {
		// On API 26 and above, the context returned by Helper.loadLocale replaces base. On older
		// versions, the loadLocale call in onCreate is the only locale step.
		if(Build.VERSION.SDK_INT > 25)
			super.attachBaseContext(Helper.loadLocale(base, this.getApplication()));
		else
			super.attachBaseContext(base);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		Helper.loadLocale(this.getApplicationContext(), this.getApplication());
		setContentView(R.layout.activity_quran_settings);
		sendResult = true;
		Intent intent = getIntent();
		// An intent extra overrides the saved preference; the PreferenceManager value is used only
		// when the extra is missing. For example, with no QAREE_ID_EXTRA, qareeId is whatever
		// restoreQareeId returns.
		int rewayaId = intent.getIntExtra(REWAYA_ID_EXTRA, PreferenceManager.restoreRewayaId(this, 1));
		int qareeId =intent.getIntExtra(QAREE_ID_EXTRA, PreferenceManager.restoreQareeId(this));
		int reapeateCount = intent.getIntExtra(REPEAT_COUNT_EXTRA, PreferenceManager.restoreReapeateCount(this, 1));
		int selectionRepeateCount = intent.getIntExtra(BULK_REPEAT_COUNT_EXTRA, PreferenceManager.restoreBulkReapeateCount(this, 1));
		mlanguage = PreferenceManager.restoreLocale(getApplicationContext(), "ar");
		// The fragment is declared in the layout, so it can only be found after setContentView. If
		// the lookup returns null, seeding and the setting type are skipped, and finish saves
		// nothing.
		mSettingsFragment = (SettingsPreferenceFragment)getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
		if(mSettingsFragment != null){
			mSettingsFragment.registerHandler(sHandler);
			// Among the boolean extras, the first one that is true wins: general beats hadith, and
			// hadith beats mutoon. If none is set, setSettingType is not called.
			mSettingsFragment.laodData(rewayaId,qareeId,reapeateCount,selectionRepeateCount,mlanguage);
			// setting types: 3 general, 4 hadith, 5 mutoon
			if(intent.getBooleanExtra(GENERAL_SETTING,false))
				mSettingsFragment.setSettingType(3);
			else if(intent.getBooleanExtra(HADITH_SETTING,false))
				mSettingsFragment.setSettingType(4);
			else if(intent.getBooleanExtra(MUTOON_SETTING,false))
				mSettingsFragment.setSettingType(5);
		}
		
		// Read here but acted on only in onAttachedToWindow, so the recitations view is opened
		// once the window exists.
		showRecitations = intent.getBooleanExtra(EXTRA_SHOW_RECITATIONS, false);
	}
	
	public static void setHandler(Handler handler){
		sHandler = handler;
	}
	@Override
	public void finish() {
		// Because saving happens in finish, every path that closes the activity persists the
		// values, including back navigation and onLanguageChanged. The language value is read but
		// not saved here.
		if(mSettingsFragment!= null){

			int rewayaId = mSettingsFragment.getRewayaId();
			int qareeId = mSettingsFragment.getQareeId();
			int reapeateCount = mSettingsFragment.getReapeateCount();
			int selectionRepeateCount = mSettingsFragment.getSelectionRepeateCount();
			mSettingsFragment.getLanguage();
			PreferenceManager.saveBulkReapeateCount(getApplicationContext(), selectionRepeateCount);
			PreferenceManager.saveReapeateCount(getApplicationContext(), reapeateCount);
			PreferenceManager.saveQareeId(getApplicationContext(), qareeId);
			PreferenceManager.saveRewayaId(getApplicationContext(), rewayaId);

		}
		super.finish();
	}

	@Override
	public void onLanguageChanged(String language) {
		
		sendResult = false;
		// finish runs first, so the current selections are saved. The same launch intent is then
		// reused with its extras overwritten by the fragment's values, which makes the relaunched
		// activity open on the same rewaya, qaree and counts.
		finish();
		Intent intent = getIntent();
		int rewayaId = mSettingsFragment.getRewayaId();
		int qareeId = mSettingsFragment.getQareeId();
		int reapeateCount = mSettingsFragment.getReapeateCount();
		int selectionRepeateCount = mSettingsFragment.getSelectionRepeateCount();
		intent.putExtra(SettingsFragmentActivity.REWAYA_ID_EXTRA, rewayaId);
		intent.putExtra(SettingsFragmentActivity.QAREE_ID_EXTRA, qareeId);
		intent.putExtra(SettingsFragmentActivity.REPEAT_COUNT_EXTRA, reapeateCount);
		intent.putExtra(SettingsFragmentActivity.BULK_REPEAT_COUNT_EXTRA, selectionRepeateCount);
		startActivityForResult(intent, 8364);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(showRecitations){
			mSettingsFragment.showRecitations();
		}
	}
}
