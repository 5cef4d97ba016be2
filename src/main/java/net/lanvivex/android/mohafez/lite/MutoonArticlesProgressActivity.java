/*
 * Lists the articles of one hierarchy of a Mutoon book through a progress adapter. onCreate binds
 * an empty adapter and starts LoadDataAsyncTask, which clears the list, queries on a background
 * thread, then fills the articles field and the adapter. onStop cancels and drops the task, and
 * onStart loads again while no articles are held.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.MutoonArticlesProgressAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class MutoonArticlesProgressActivity extends ListActivity {

	private int hierarchyId, bookId;
	private LoadDataAsyncTask loadDataAsyncTask;
	private List<MutoonArticle> articles;
	private MutoonArticlesProgressAdapter adapter;

	// apply the app locale to the base context on newer API levels
	@Override
	protected void attachBaseContext(Context newBase) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		else
			super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.list_layout);

		// Both ids default to -1 when the extra is absent.
		hierarchyId = getIntent().getIntExtra("hierarchries_id_extra", -1);
		bookId = getIntent().getIntExtra("book_id_extra", -1);

		// articles is still null here, so the list starts empty.
		adapter = new MutoonArticlesProgressAdapter(this, articles);
		setListAdapter(adapter);
		getListView().setSelector(android.R.color.transparent);
		// Loading starts here, and again in onStart while no articles have arrived.
		loadData();
	}

	private void loadData() {
		// Skips starting a new task while one is pending or running; a task cancelled in onStop
		// was nulled, so it passes.
		if (loadDataAsyncTask == null || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Right after onCreate the task is already running, so loadData does nothing.
		if (articles == null)
			loadData();
	}

	@Override
	protected void onStop() {
		if (loadDataAsyncTask != null) {
			loadDataAsyncTask.cancel(true);
			loadDataAsyncTask = null;
		}
		super.onStop();
	}

	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<MutoonArticle>> {

		@Override
		protected void onPreExecute() {
			adapter.setMutoonArticles(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<MutoonArticle> doInBackground(Void... params) {
			// The database access object is fetched from the application on each run.
			DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
			List<MutoonArticle> articles = db.listMutoonHierarchyArticles(bookId, hierarchyId);
			return articles;
		}

		@Override
		protected void onPostExecute(List<MutoonArticle> result) {
			// A null result keeps articles null, so the next onStart retries.
			if (result != null) {
				articles = result;
				adapter.setMutoonArticles(articles);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
