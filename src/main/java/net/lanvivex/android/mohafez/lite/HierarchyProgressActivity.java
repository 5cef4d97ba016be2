/*
 * Lists the saved progress of book sections, loading rows from the database off the main thread.
 * Intent extras pick the book, the parent hierarchy (-1 for the top level) and the hadith or
 * mutoon queries. LoadDataAsyncTask hands each result to the adapter. onStart starts a fresh load
 * and onStop cancels it, so returning to the screen shows current progress. Tapping a row starts
 * another instance of this activity one level down, or the mutoon articles screen.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.ProgressHierarchriesAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Progress of the sections of one book, hadith or mutoon according to is_hadith_type_extra (default
 * true). Without hierarchries_id_extra the book's main sections are listed, otherwise the
 * sections under that hierarchy. A section with sub sections opens another level; a mutoon leaf
 * opens the progress of its articles.
 */
public class HierarchyProgressActivity extends ListActivity {

	private int bookId, hierarchyId;
	private boolean isHadith;
	private ProgressHierarchriesAdapter adapter;
	private LoadDataAsyncTask loadDataAsyncTask;

	@Override
	protected void attachBaseContext(Context newBase) {
		// API 26 and above gets the locale-wrapped context here; older versions depend on the
		// loadLocale call in onCreate.
		if (Build.VERSION.SDK_INT > 25)
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		else
			super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned context is discarded here, so only the call's side effects matter.
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.list_layout);

		bookId = getIntent().getIntExtra("book_id_extra", -1);
		// A missing extra leaves -1, which the loader takes to mean the book's top-level sections.
		hierarchyId = getIntent().getIntExtra("hierarchries_id_extra", -1);
		isHadith = getIntent().getBooleanExtra("is_hadith_type_extra", true);

		// The adapter starts with no data until the first task delivers its list.
		adapter = new ProgressHierarchriesAdapter(this, null);
		setListAdapter(adapter);
		// onStart calls loadData again right after this. While the first task is still running the
		// guard in loadData keeps it to one task.
		loadData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BookHierarchy hierarchy = (BookHierarchy) adapter.getItem(position);
		DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
		Intent intent;
		// The child count is queried on the main thread. Any child at all means another level of
		// this screen.
		if (db.getHierarchriesCount(hierarchy.getId()) > 0) {
			intent = new Intent(this, HierarchyProgressActivity.class);
			intent.putExtra("is_hadith_type_extra", isHadith);
		} else if (!isHadith) {
			intent = new Intent(this, MutoonArticlesProgressActivity.class);
		} else {
			// A hadith leaf has nothing further to open, so the tap is ignored.
			return;
		}
		intent.putExtra("hierarchries_id_extra", hierarchy.getId());
		intent.putExtra("book_id_extra", bookId);
		startActivity(intent);
	}

	private void loadData() {
		// A new task starts only when none exists or the previous one has finished, so repeated
		// calls never run two loads at once.
		if (loadDataAsyncTask == null || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}

	@Override
	protected void onStop() {
		if (loadDataAsyncTask != null) {
			// cancel(true) may interrupt the query. Clearing the field lets the next onStart start
			// a new task instead of waiting on the cancelled one.
			loadDataAsyncTask.cancel(true);
			loadDataAsyncTask = null;
		}
		super.onStop();
	}

	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<BookHierarchy>> {

		@Override
		protected List<BookHierarchy> doInBackground(Void... params) {
			DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
			if (hierarchyId == -1)
				return isHadith ? db.lisMainBookBooksSaved(bookId) : db.lisMainMutoonBookBooksSaved(bookId);
			return isHadith ? db.listBookSectionsSaved(bookId, hierarchyId)
					: db.listMutoonBookSectionsSaved(bookId, hierarchyId);
		}

		@Override
		protected void onPostExecute(List<BookHierarchy> result) {
			// A null result leaves the list showing whatever it had before.
			if (result != null) {
				adapter.setHierarchries(result);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
