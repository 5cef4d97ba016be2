/*
 * Lists books with their saved-progress figures, either hadith books or mutoon books depending on
 * an Intent flag that defaults to hadith. The list is loaded from the database in an AsyncTask
 * that onStop cancels and onRestart reruns if no list arrived. Tapping a book that has saved
 * articles opens a per-book progress screen. Mutoon books that Helper reports as having a positive
 * special hierarchy id go to MutoonArticlesProgressActivity with that id; all other taps go to
 * HierarchyProgressActivity.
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

import net.lanvivex.android.mohafez.lite.adapters.BooksProgressAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Book;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class BookProgressActivity extends ListActivity {

	private BooksProgressAdapter adapter;
	private List<Book> books;
	private LoadDataAsyncTask loadDataAsyncTask;
	private boolean isHadith;
	

	@Override
	protected void attachBaseContext(Context base) {
		if (Build.VERSION.SDK_INT > 25) {
			super.attachBaseContext(Helper.loadLocale(base, getApplication()));
		} else {
			super.attachBaseContext(base);
		}	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Helper.loadLocale(getApplicationContext(), getApplication());

		setContentView(R.layout.list_layout);
		
		Intent intent  = getIntent();
		// Missing extra means hadith books are listed.
		isHadith = intent.getBooleanExtra("is_hadith_type_extra", true);
		// books is still null here; the adapter is filled when LoadDataAsyncTask finishes.
		adapter = new BooksProgressAdapter(books, this.getApplicationContext());
		
		setListAdapter(adapter);
		
		loadData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Book book = (Book) adapter.getItem(position);
		int bookId = book.getBook_id();
		
		// Books with no saved articles ignore taps.
		if (book.getSavedArticlesCount() != 0) {

			// get hierarchies id to check if special hierarchy
			
			int hierrachyId = Helper.isSpecialMutoonBook(bookId,
					((MohafezApplication) getApplication()).getDataBaseAccess());
			
			Intent intent;
			// Hadith books always open HierarchyProgressActivity; a mutoon book does so only when
			// the special hierarchy id is zero or negative.
			if (isHadith || hierrachyId <= 0) {
				intent = new Intent(this, HierarchyProgressActivity.class);
			} else { // special mutoon hierarchy

				intent = new Intent(this,
						MutoonArticlesProgressActivity.class);
				intent.putExtra(
						"hierarchries_id_extra",
						hierrachyId);
			}
			intent.putExtra("book_id_extra", bookId);
			intent.putExtra("is_hadith_type_extra", isHadith);
			startActivity(intent);
		}
	}

	private void loadData() {
		// Skips starting a second load while one is still running.
		if (loadDataAsyncTask == null
				|| loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadDataAsyncTask = new LoadDataAsyncTask();

			loadDataAsyncTask.execute();
		}
	}

	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<Book>> {

		@Override
		protected void onPreExecute() {
			adapter.setBooks(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<Book> doInBackground(Void... params) {
			DataBaseAccess db = ((MohafezApplication) getApplication())
					.getDataBaseAccess();
			return isHadith ? db.listBooksProgress() : db.listMutoonBooksProgress();
		}

		@Override
		protected void onPostExecute(List<Book> result) {

			if (result != null) {
				books = result;
				adapter.setBooks(books);
				adapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancels the task before it can store a list, so a restart reloads only when books
		// is still null.
		if (books == null) {
			loadData();
		}
	}

	@Override
	protected void onStop() {
		if (loadDataAsyncTask != null) {
			loadDataAsyncTask.cancel(true);
			loadDataAsyncTask = null;
		}
		super.onStop();
	}

}
