package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.LanguageGridAdapter;
import net.lanvivex.android.mohafez.lite.datatypes.Language;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

/**
 * Grid of the supported languages. A tap saves the chosen locale and closes the screen; the home
 * screen sees the saved "local" key change and restarts itself in that language.
 */
public class LanguageSettingActivity extends OtherActivity implements AdapterView.OnItemClickListener {

	private List<Language> languages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_setting);
		languages = ((MohafezApplication) getApplication()).getDataBaseAccess().getSupportedLanguages();
		GridView grid = (GridView) findViewById(R.id.language_grid);
		grid.setAdapter(new LanguageGridAdapter(this, languages));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PreferenceManager.saveLocale(getApplicationContext(), languages.get(position).getLocale());
		setResult(RESULT_OK);
		finish();
	}
}
