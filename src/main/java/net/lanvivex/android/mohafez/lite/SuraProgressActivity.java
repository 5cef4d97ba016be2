/*
 * Shows one sura's verses in two lists: verses that have a progress record for the chosen rewaya,
 * and verses that do not. Two toggle buttons switch between the lists. onCreate reads the sura,
 * the rewaya and the title from the intent, then restores which button was chosen. It then starts
 * GetVersesAndProgress, which loads the verses in the background, applies the rewaya variants and
 * sorts each verse by whether a progress record exists. On the UI thread, onPostExecute replaces
 * savedList and notSavedList, and the shared saved flag decides which list the adapter shows.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.QuranVerseAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseProgress;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class SuraProgressActivity extends ListActivity {

	/**
	 * The single adapter is reused for both lists; only the list it points at changes.
	 */
	private QuranVerseAdapter adapter;
	/**
	 * Holds the running task, so a new load can cancel the one before it.
	 */
	private GetVersesAndProgress getVersesAndProgress;
	
	private int rewayaId;
	private int suraId;
	private String suraTitle;
	private final String SAVED_EXTRA = "saved_extra";
	/**
	 * True shows verses with progress, false shows those without; it survives recreation through
	 * SAVED_EXTRA.
	 */
	private boolean saved = false;
	private List<QuraanVerseEncoded> savedList;
	private List<QuraanVerseEncoded> notSavedList;
	/**
	 * Points at either savedList or notSavedList, not a copy, so it must be reassigned whenever
	 * those fields are replaced.
	 */
	private List<QuraanVerseEncoded> list;


	@Override
	protected void attachBaseContext(Context newBase) {
		// Above API 25 the base context is wrapped with the locale from Helper.loadLocale; older
		// versions attach newBase as is.
		if(Build.VERSION.SDK_INT > 25){
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		}else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.loadLocale(getApplicationContext(), getApplication()); // check locale
		setContentView(R.layout.sura_progress_activity);
		// Missing extras fall back to sura 1 and rewaya 1; the title may be null.
		rewayaId = getIntent().getIntExtra("rewaya_id_extra", 1);
		suraId = getIntent().getIntExtra("sura_id_extra", 1);
		suraTitle = getIntent().getStringExtra("sura_title_extra");
		TextView tv = (TextView) this.findViewById(R.id.sura_title);
		tv.setText(suraTitle);
		savedList = new ArrayList<QuraanVerseEncoded>();
		notSavedList = new ArrayList<QuraanVerseEncoded>();
		adapter = new QuranVerseAdapter(this, null);
		setListAdapter(adapter);
		if(savedInstanceState != null)
			saved = savedInstanceState.getBoolean(SAVED_EXTRA,false);
		else
			saved = false;
		// Runs before the task so the buttons match the restored flag; both lists stay empty until
		// loading finishes.
		setSaved(saved);
		getVersesAndProgress();
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_EXTRA, saved);
	}
	
	/**
	 * Views other than the two toggle buttons are ignored.
	 */
	public void onToggleClicked(View v){
		switch (v.getId()) {
		case R.id.not_saved_verses_btn:
			findViewById(R.id.saved_verses_btn).setPressed(false);
			findViewById(R.id.not_saved_verses_btn).setPressed(true);
			setSaved(false);
			break;
		case R.id.saved_verses_btn:
			setSaved(true);
			break;
		}
	}
	
	/**
	 * Marks the chosen button as both pressed and selected and clears the other, then points the
	 * adapter at the matching list.
	 */
	private void setSaved(boolean saved){
		this.saved = saved;
		View savedBtn = findViewById(R.id.saved_verses_btn);
		View notSavedBtn = findViewById(R.id.not_saved_verses_btn);
		 if(saved){
			savedBtn.setPressed(true);
			savedBtn.setSelected(true);
			notSavedBtn.setPressed(false);
			notSavedBtn.setSelected(false);
			list = savedList;
		} else {
			savedBtn.setPressed(false);
			savedBtn.setSelected(false);
			notSavedBtn.setPressed(true);
			notSavedBtn.setSelected(true);
			list = notSavedList;
		}
		adapter.setVersesList(list);
		adapter.notifyDataSetChanged();
	}
	
	private void getVersesAndProgress(){
		// cancel(true) may interrupt the old task; a cancelled AsyncTask calls onCancelled instead
		// of onPostExecute, so it cannot overwrite the lists.
		if(getVersesAndProgress != null){
			getVersesAndProgress.cancel(true);
			getVersesAndProgress = null;
		}
		getVersesAndProgress = new GetVersesAndProgress();
		getVersesAndProgress.execute();
	}

	class GetVersesAndProgress extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in doInBackground and handed over in onPostExecute, so the activity's lists are
		 * only replaced on the UI thread.
		 */
		private List<QuraanVerseEncoded> loadedSaved;
		private List<QuraanVerseEncoded> loadedNotSaved;
	
		@Override
		protected void onPreExecute() {
			((TextView) getListView().getEmptyView())
					.setText(R.string.loading_progress_txt);
			adapter.setVersesList(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = ((MohafezApplication) getApplication())
					.getDataBaseAccess();
	
			List<QuraanVerseEncoded> verses = db
					.listSuraVersesEncoded(suraId);
			List<QuranVerseProgress> temp = db.getSuraProgress(suraId, rewayaId);
			
			List<Variance> variants = 
					db.listSuraRewayaVariants(suraId, rewayaId);
			QuranVerseHelper quranVerseHelper = 
					new QuranVerseHelper(verses, variants, rewayaId, db);
			// Variants are applied before sorting, so both lists hold the rewaya-adjusted verses.
			verses = quranVerseHelper.applyVariants();
			SparseArray<QuranVerseProgress> progresses = convertToSparseArray(temp);
			
			loadedNotSaved = new ArrayList<QuraanVerseEncoded>();
			loadedSaved = new ArrayList<QuraanVerseEncoded>();
			
			int size = verses.size(); 
			for(int i = 0; i < size; i++){
				QuraanVerseEncoded verse = verses.get(i);
				// Any progress record counts as saved. Example: records for verses 1 and 3 of a
				// four-verse sura give saved [1, 3] and not saved [2, 4].
				if(progresses.get(verse.getVerseId()) == null){
					loadedNotSaved.add(verse);
				}  else {
					loadedSaved.add(verse);
				}
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// doInBackground filled new list objects, so they are stored and list is picked again
			// here. Otherwise it would still point at the old list.
			savedList = loadedSaved;
			notSavedList = loadedNotSaved;
			if(saved)
				list = savedList;
			else
				list = notSavedList;
			((TextView) getListView().getEmptyView())
				.setText(R.string.nothing_saved_yet);
			adapter.setVersesList(list);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		/**
		 * Keyed by verse id for constant lookup in the loop above; for a duplicate verse id the
		 * later record wins, and an empty list gives an empty array.
		 */
		private SparseArray<QuranVerseProgress> convertToSparseArray(
				List<QuranVerseProgress> progresses) {
			int size = progresses.size();
			SparseArray<QuranVerseProgress> temp = new SparseArray<QuranVerseProgress>();
			for(int i = 0; i < size;i++){
				QuranVerseProgress progress = progresses.get(i);
				temp.put(progress.getVerseId(), progress);
			}
			return temp;
		}
	
	}
}
