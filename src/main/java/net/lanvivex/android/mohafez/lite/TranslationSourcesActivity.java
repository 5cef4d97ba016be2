/*
 * Lists translation sources from the database as checkable rows and keeps at most one enabled,
 * storing its id through PreferenceManager. An id of 0 means none is enabled. loadData builds the
 * titles in the same order as dataList, so a clicked position indexes dataList directly. The list
 * uses multiple-choice mode, but onItemClick unchecks every other row, which gives a single choice
 * that can also be cleared.
 */
package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class TranslationSourcesActivity extends InterpretationSourcesActivity {

	/**
	 * Its order matches the titles from loadData, so list positions index it directly.
	 */
	List<TranslationSource> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	List<String> loadData(){
		DataBaseAccess dataAccess = 
				((MohafezApplication) getApplicationContext()).getDataBaseAccess();
		dataList = dataAccess.getTranslationSources();
		List<String> titles = new ArrayList<String>();
		String title;
		for(TranslationSource source : dataList){
			title = source.getLocalizedTitle(this);
			titles.add(title);
		}
		return titles;
	}
	
	@Override
	int getItemResourceId(){
		return android.R.layout.simple_list_item_checked;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TranslationSource source = dataList.get(position);
		
		// The checked state here already reflects this click's toggle.
		if(getListView().isItemChecked(position)){
			// Unchecks every other row so only the tapped source stays enabled.
			for(int i=0; i<getListAdapter().getCount(); i++){
				if(i!=position)
					getListView().setItemChecked(i, false);
			}
    		PreferenceManager.saveEnabledAudioTranslation(this, source.getId());
    	} else {
    		// Unchecking the current source stores 0, meaning no translation enabled.
    		PreferenceManager.saveEnabledAudioTranslation(this, 0);
    	}
		
	}
	
	@Override
	void setChoiceMode(){
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	String loadUserPreferences(){
		int enabledId = PreferenceManager.loadEnabledAudioTranslation(this);
		// 0 maps to null; any other id is returned as its decimal string.
		return enabledId==0 ? null : 
			String.valueOf(PreferenceManager.loadEnabledAudioTranslation(this));
	}
	
	@Override
	void saveUserPreferences(String enabledIds){
		// Expects enabledIds to hold a single integer.
		PreferenceManager.saveEnabledAudioTranslation(this, Integer.parseInt(enabledIds));
	}
	
}
