/*
 * Shows three tabbed lists for one Mutoon book (the articles of one hierarchy, the book's
 * bookmarks and its notes) and hands the user's pick back to the calling screen as an activity
 * result. onCreate binds each ListView to an adapter holding a null list, then
 * handleSelectionChange shows one list and starts that list's background task only while its field
 * is still null. Each task's onPostExecute fills the field and its adapter. Picking a row puts the
 * target page, verse or article ids and the current tab into the result and finishes. The article
 * and bookmark loads are cancelled in onStop and started again from onRestart.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.BookmarksAdapter;
import net.lanvivex.android.mohafez.lite.adapters.MutoonArticlesIndexAdapter;
import net.lanvivex.android.mohafez.lite.adapters.NotesAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class MutoonArticlesIndexActivity extends Activity {

	/**
	 * Value "index" under this key marks a pick from the articles tab; bookmark and note picks use
	 * BOOKMARK_NOTE_RESULT_EXTRA with "bookmark" or "note" instead.
	 */
	public static final String ARTICLES_INDEX_RESULT_EXTRA = "articles_index_result_extra";
	public static final String ARTICLE_ID_EXTRA = "article_id_extra";
	public static final String VERSE_ID_IN_LIST_EXTRA = "verse_id__in_list_extra";
	public static final String BOOKMARK_OBJ_EXTRA = "bookmark_object_extra";
	public static final String PAGE_EXTRA = "page_num_extra";
	public static final String BOOKMARK_NOTE_RESULT_EXTRA = "bookmark_note_result_extra";

	/**
	 * Tab index: 0 articles, 1 bookmarks, 2 notes. It is read from the starting intent, kept in
	 * saved state, and sent back with row picks and the back press.
	 */
	public static final String VISIBLE_TAB_EXTRA = "visible_tab_extra";

	private static final int ADD_BOOKMARK_REQ_CODE = 515;

	/**
	 * Ids default to -1 when the extra is absent. The page defaults to 1 and is only forwarded to
	 * AddBookmarkActivity.
	 */
	private int hierarchyId, bookId, currentlySelectedPageId;
	private ListView articlesIndexListView, bookmarksListView, notesListView;

	private MutoonArticlesIndexAdapter articlesIndexAdapter;
	private BookmarksAdapter bookmarksAdapter;
	private NotesAdapter notesAdapter;

	private DataBaseAccess db;
	private LoadDataAsyncTask loadArticlesHierarchyAsyncTask;
	private GetBookmarksTask getBookmarksAsyncTask;
	private GetNotesTask getNotesAsyncTask;
	/**
	 * A null list means not loaded yet, or its load was cancelled; handleSelectionChange uses that
	 * to decide whether to query again.
	 */
	private List<MutoonArticle> articles;
	private List<Bookmark> bookmarks;
	private List<Note> notes;
	private int currentVisibleTab;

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

		setContentView(R.layout.hadith_mutoon_index_layout);

		db = ((MohafezApplication) getApplication()).getDataBaseAccess();

		((TextView) findViewById(R.id.header_tv)).setText(R.string.index_header_txt);

		Intent intent = getIntent();
		// The incoming key is "hierarchries_id_extra", while the articles-tab result sends the id
		// back under "hierarchy_id_extra".
		hierarchyId = intent.getIntExtra("hierarchries_id_extra", -1);
		bookId = intent.getIntExtra("book_id_extra", -1);
		currentlySelectedPageId = intent.getIntExtra(PAGE_EXTRA, 1);

		currentVisibleTab = intent.getIntExtra(VISIBLE_TAB_EXTRA, 0);

		// Starting with null keeps the adapter empty until LoadDataAsyncTask delivers, and makes
		// tab 0 trigger the first load.
		articles = null;
		articlesIndexAdapter = new MutoonArticlesIndexAdapter(this, articles);
		articlesIndexListView = (ListView) findViewById(R.id.index_list);
		articlesIndexListView.setAdapter(articlesIndexAdapter);
		articlesIndexListView.setSelector(android.R.color.transparent);
		articlesIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Articles come from the adapter, while the bookmark and note handlers index their
				// field lists, which are the same lists their tasks passed to the adapters.
				MutoonArticle article = (MutoonArticle) articlesIndexAdapter.getItem(position);
				Intent res = new Intent();
				res.putExtra(ARTICLES_INDEX_RESULT_EXTRA, "index");
				res.putExtra("hierarchy_id_extra", hierarchyId);
				res.putExtra(ARTICLE_ID_EXTRA, article.getMutoonArticleId());
				res.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				setResult(RESULT_OK, res);
				finish();
			}
		});

		bookmarks = null;
		bookmarksAdapter = new BookmarksAdapter(this, bookmarks, db);
		bookmarksListView = (ListView) findViewById(R.id.bookmarks_list);
		bookmarksListView.setAdapter(bookmarksAdapter);
		bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bookmark bookmark = bookmarks.get(position);
				// Records this bookmark as the last one accessed for its book before returning it.
				PreferenceManager.saveMutoonLastAccessedBookmarkId(MutoonArticlesIndexActivity.this,
						bookmark.getBookId(), bookmark.getId());
				Intent intent = new Intent();
				intent.putExtra(BOOKMARK_NOTE_RESULT_EXTRA, "bookmark");
				intent.putExtra(BOOKMARK_OBJ_EXTRA, bookmark);
				intent.putExtra(PAGE_EXTRA, bookmark.getPageIndex());
				intent.putExtra(VERSE_ID_IN_LIST_EXTRA, bookmark.getMutoonVerseIdInList());
				intent.putExtra(ARTICLE_ID_EXTRA, bookmark.getArticleId());
				intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		notes = null;
		notesAdapter = new NotesAdapter(this, notes, db);
		notesListView = (ListView) findViewById(R.id.notes_list);
		notesListView.setAdapter(notesAdapter);
		notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.putExtra(BOOKMARK_NOTE_RESULT_EXTRA, "note");
				// Notes go back under the same page, verse and article keys as bookmarks, so only
				// the "note" value tells the caller which kind was picked.
				intent.putExtra(PAGE_EXTRA, notes.get(position).getPageId());
				intent.putExtra(VERSE_ID_IN_LIST_EXTRA, notes.get(position).getLineId());
				intent.putExtra(ARTICLE_ID_EXTRA, notes.get(position).getArticle_id());
				intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// A tab restored after recreation overrides the tab from the intent.
		if (savedInstanceState != null) {
			currentVisibleTab = savedInstanceState.getInt(VISIBLE_TAB_EXTRA);
		}
		// Selecting the tab also starts the first load for that tab's list.
		handleSelectionChange(currentVisibleTab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(VISIBLE_TAB_EXTRA, currentVisibleTab);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps the three toggle buttons to tab indexes 0, 1 and 2; other view ids are ignored.
	 */
	public void onToggleClicked(View v) {
		// handle button selections
		switch (v.getId()) {
		case R.id.index_btn:
			handleSelectionChange(0);
			break;
		case R.id.bookmarks_btn:
			handleSelectionChange(1);
			break;
		case R.id.notes_btn:
			handleSelectionChange(2);
			break;
		}
	}

	/**
	 * Marks the chosen button selected and pressed and clears the other two, then shows only the
	 * matching list. For example, tabIndex 1 shows the bookmarks list and the add-bookmark button
	 * and loads bookmarks if none are held. An index outside 0 to 2 only updates
	 * currentVisibleTab.
	 */
	private void handleSelectionChange(int tabIndex) {
		currentVisibleTab = tabIndex;
		View indexBtn = findViewById(R.id.index_btn);
		View bookmarksBtn = findViewById(R.id.bookmarks_btn);
		View notesBtn = findViewById(R.id.notes_btn);
		View addBookmarkBtn = findViewById(R.id.add_bookmark_btn);
		switch (tabIndex) {
		case 0:
			indexBtn.setSelected(true);
			indexBtn.setPressed(true);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);

			addBookmarkBtn.setVisibility(View.GONE);

			articlesIndexListView.setVisibility(View.VISIBLE);
			bookmarksListView.setVisibility(View.GONE);
			notesListView.setVisibility(View.GONE);

			// Loads once per list. Switching back to a loaded tab reuses the held list.
			if (articles == null)
				loadData();
			break;
		case 1:
			indexBtn.setSelected(false);
			indexBtn.setPressed(false);
			bookmarksBtn.setSelected(true);
			bookmarksBtn.setPressed(true);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);

			addBookmarkBtn.setVisibility(View.VISIBLE);

			articlesIndexListView.setVisibility(View.GONE);
			bookmarksListView.setVisibility(View.VISIBLE);
			notesListView.setVisibility(View.GONE);

			if (bookmarks == null)
				getBookmarks();
			break;
		case 2:
			indexBtn.setSelected(false);
			indexBtn.setPressed(false);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(true);
			notesBtn.setPressed(true);

			addBookmarkBtn.setVisibility(View.GONE);

			articlesIndexListView.setVisibility(View.GONE);
			bookmarksListView.setVisibility(View.GONE);
			notesListView.setVisibility(View.VISIBLE);

			if (notes == null)
				getNotes();
			break;
		}
	}

	/**
	 * Starts a task only when none exists or the previous one finished, so a running load is not
	 * duplicated. onStop nulls a cancelled task, which lets it pass here again.
	 */
	private void loadData() {
		if (loadArticlesHierarchyAsyncTask == null
				|| loadArticlesHierarchyAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadArticlesHierarchyAsyncTask = new LoadDataAsyncTask();
			loadArticlesHierarchyAsyncTask.execute();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list whose load was cancelled when the screen stopped loads again.
		handleSelectionChange(currentVisibleTab);
	}

	@Override
	protected void onStop() {
		// Cancelling and nulling lets the null checks in onRestart and loadData start fresh tasks
		// when the screen returns.
		if (loadArticlesHierarchyAsyncTask != null) {
			loadArticlesHierarchyAsyncTask.cancel(true);
			loadArticlesHierarchyAsyncTask = null;
		}
		if (getBookmarksAsyncTask != null) {
			getBookmarksAsyncTask.cancel(true);
			getBookmarksAsyncTask = null;
		}
		super.onStop();
	}

	/**
	 * Unlike loadData, this cancels any task in flight and always starts a new one, so a reload
	 * replaces a running query.
	 */
	private void getBookmarks() {
		if (getBookmarksAsyncTask != null) {
			getBookmarksAsyncTask.cancel(true);
			getBookmarksAsyncTask = null;
		}
		getBookmarksAsyncTask = new GetBookmarksTask();
		// 1: [book type] Mutoon
		// 2: [book id]
		getBookmarksAsyncTask.execute("Mutoon", String.valueOf(bookId));
	}

	private void getNotes() {
		if (getNotesAsyncTask != null) {
			getNotesAsyncTask.cancel(true);
			getNotesAsyncTask = null;
		}
		getNotesAsyncTask = new GetNotesTask();
		// 1: [screen type] Mutoon
		getNotesAsyncTask.execute("Mutoon", "-1", String.valueOf(bookId));
	}

	/**
	 * Shared click handler for the delete button inside bookmark rows and for the add-bookmark
	 * button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_bookmark_btn:
			// The row's tag must hold an Integer, which is handed to the adapter's delete after
			// the user confirms; cancel only closes the dialog.
			final View listItem = v;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.delete_bookmark_dialog_title).setMessage(R.string.delete_bookmark_dialog_msg)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bookmarksAdapter.onItemDelete((Integer) listItem.getTag());
						}})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		case R.id.add_bookmark_btn:
			// The new bookmark comes back through onActivityResult under ADD_BOOKMARK_REQ_CODE.
			Intent intent = new Intent(this, AddBookmarkActivity.class);
			intent.putExtra("type_extra", "Mutoon");
			intent.putExtra("book_id_extra", bookId);
			intent.putExtra("page_id_extra", currentlySelectedPageId);
			startActivityForResult(intent, ADD_BOOKMARK_REQ_CODE);
			break;
		}
	}

	/**
	 * This appends the new bookmark to the loaded list, or reloads the list when it is not loaded,
	 * and sets it as the result without finishing. The add button shows only on the bookmarks tab,
	 * and selecting that tab starts the
	 * bookmarks load.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_BOOKMARK_REQ_CODE:
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("bookmark_id_extra")) {
					// The bookmark is looked up by id on the main thread. If the lookup returns
					// null, the list and the result stay unchanged.
					Bookmark bookmark = db.getBookmarkById(data.getIntExtra("bookmark_id_extra", -1));
					if (bookmark != null) {
						if (bookmarks != null) {
							bookmarks.add(bookmark);
							bookmarksAdapter.notifyDataSetChanged();
						} else {
							getBookmarks();
						}
						PreferenceManager.saveMutoonLastAccessedBookmarkId(MutoonArticlesIndexActivity.this,
								bookmark.getBookId(), bookmark.getId());
						Intent intent = new Intent();
						intent.putExtra(BOOKMARK_NOTE_RESULT_EXTRA, "bookmark");
						intent.putExtra(BOOKMARK_OBJ_EXTRA, bookmark);
						intent.putExtra(PAGE_EXTRA, bookmark.getPageIndex());
						intent.putExtra(VERSE_ID_IN_LIST_EXTRA, bookmark.getMutoonVerseIdInList());
						intent.putExtra(ARTICLE_ID_EXTRA, bookmark.getArticleId());
						// Unlike the row picks, this result carries no VISIBLE_TAB_EXTRA, and the
						// screen stays open.
						setResult(RESULT_OK, intent);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the adapter before querying so no old rows show during the load. A null result leaves
	 * articles null, so the next tab selection retries.
	 */
	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<MutoonArticle>> {

		@Override
		protected void onPreExecute() {
			articlesIndexAdapter.setMutoonArticles(null);
			articlesIndexAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<MutoonArticle> doInBackground(Void... params) {
			List<MutoonArticle> articles = db.listMutoonHierarchyArticles(bookId, hierarchyId);
			return articles;
		}

		@Override
		protected void onPostExecute(List<MutoonArticle> result) {
			if (result != null) {
				articles = result;
				articlesIndexAdapter.setMutoonArticles(articles);
				articlesIndexAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * params[0] is the book type and params[1] the book id as text, which is parsed to int. The
	 * third query argument is fixed at -1.
	 */
	class GetBookmarksTask extends AsyncTask<String, Void, List<Bookmark>> {

		@Override
		protected List<Bookmark> doInBackground(String... params) {
			List<Bookmark> bookmarks = db.getBookmarkList(params[0], Integer.parseInt(params[1]), -1);
			return bookmarks;
		}

		@Override
		protected void onPostExecute(List<Bookmark> result) {
			if (result != null) {
				bookmarks = result;
				bookmarksAdapter.setBookmarks(result);
				bookmarksAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Takes three string params: type, then two values parsed to int and passed in order to
	 * listNotesForBook.
	 */
	class GetNotesTask extends AsyncTask<String, Void, List<Note>> {

		@Override
		protected List<Note> doInBackground(String... params) {
			List<Note> notes = db.listNotesForBook(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
			return notes;
		}

		@Override
		protected void onPostExecute(List<Note> result) {
			if (result != null) {
				notes = result;
				notesAdapter.setNotes(notes);
				notesAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns only the tab so the caller can reopen on it. setResult must come before super, which
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
