/*
 * Shows every interpretation source as a checkable row and restores the checks from the saved id
 * string. Each tap rebuilds that string from all checked rows and saves it. The list positions,
 * the sources list and the stored ids must stay aligned, because onCreate maps ids to positions
 * and onItemClick maps positions back to ids.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ListActivity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

/**
 * Lets the user enable interpretation sources. The enabled ids are stored comma-separated; ids
 * double as 1-based list positions. At least one source stays enabled. Subclasses replace the
 * data and the stored preference through the package-private hooks.
 */
public class InterpretationSourcesActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled by loadData in the same order as the list rows, so index i describes row i.
	 */
	List<InterpretationSource> sources;

	@Override
	protected void attachBaseContext(Context newBase) {
		if (Build.VERSION.SDK_INT > 25)
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		else
			super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.loadLocale(getApplicationContext(), getApplication());
		// Must come before the setItemChecked calls below, because a ListView without a choice
		// mode ignores them.
		setChoiceMode();
		setListAdapter(new ArrayAdapter<String>(this, getItemResourceId(), loadData()));
		getListView().setOnItemClickListener(this);
		String enabledIds = loadUserPreferences();
		if (enabledIds != null) {
			for (String id : enabledIds.split(",")) {
				// Stored id 3 checks row 2. Each comma-separated piece must parse as an int, or
				// parseInt throws NumberFormatException.
				getListView().setItemChecked(Integer.parseInt(id) - 1, true);
			}
		}
	}

	List<String> loadData() {
		sources = ((MohafezApplication) getApplicationContext()).getDataBaseAccess().getInterpretationSources();
		List<String> titles = new ArrayList<String>();
		for (InterpretationSource source : sources) {
			// Each source receives this activity as its context before its toString is used as the
			// row title.
			source.setContext(this);
			titles.add(source.toString());
		}
		return titles;
	}

	int getItemResourceId() {
		return android.R.layout.simple_list_item_multiple_choice;
	}

	void setChoiceMode() {
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	String loadUserPreferences() {
		return PreferenceManager.loadEnabledInterpretationSources(this);
	}

	void saveUserPreferences(String enabledIds) {
		PreferenceManager.saveEnabledInterpretationSources(this, enabledIds);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView updates the checked state before it calls this listener, so the tapped row
		// already shows its new state here.
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		StringBuilder enabledIds = new StringBuilder();
		// Rows are turned back into source ids. For example, checked rows 0 and 2 holding ids 1
		// and 3 give "1,3".
		for (int i = 0; i < sources.size(); i++) {
			if (checked.get(i)) {
				if (enabledIds.length() > 0)
					enabledIds.append(",");
				enabledIds.append(sources.get(i).getId());
			}
		}
		// Unchecking the last enabled source is undone: the reader needs at least one.
		if (enabledIds.length() == 0) {
			getListView().setItemChecked(position, true);
			return;
		}
		// Reached only with at least one id, so the saved string is never empty.
		saveUserPreferences(enabledIds.toString());
	}
}
