/*
 * Shows a three-tab index for one book: a hierarchy list, a bookmarks list and a notes list. Each
 * list is filled by its own AsyncTask the first time its tab is shown, and reloaded in onStart if
 * onStop cancelled it first. Tapping a hierarchy that has children opens another instance of this
 * activity for that level, and a RESULT_OK from it is copied into this activity's own result
 * before finishing. Tapping a leaf hierarchy, a bookmark or a note finishes with an Intent
 * describing the choice plus the visible tab. Bookmarks added through AddBookmarkActivity come
 * back through onActivityResult.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.BookmarksAdapter;
import net.lanvivex.android.mohafez.lite.adapters.HierarchriesAdapter;
import net.lanvivex.android.mohafez.lite.adapters.NotesAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class BookIndexActivity extends android.app.Activity {
	public static final String BOOK_ID_EXTRA = "book_id_extra";
	public static final String HIERARCHY_ID_EXTRA = "hierarchy_id_extra";
	public static final String HEADER_NAME_EXTRA = "header_name_extra";
	public static final String ARTICLE_ID_EXTRA = "article_id_extra";
	public static final String PAGE_EXTRA = "page_num";
	public static final String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	public static final String BOOKMARK_OBJ_EXTRA = "bookmark_object_extra";
	public static final String CALLING_ACTIVITY_TYPE_EXTRA = "activity_type_extra";
	public static final String VISIBLE_TAB_EXTRA = "visible_tab_extra";
	public static final String BOOK_HIERARCHY_ID = "book_hierarchy_id_extra";

	public static final String HADITH_HIERARCHY_EXTRA = "hadith_hierarchy";
	public static final String BOOKMARK_Note_RESULT_EXTRA = "bookmark_note_result_extra";
	public static final String BOOKMARK_KEYWORD = "bookmark";
	/**
	 * Request codes let onActivityResult tell a nested index result apart from an add-bookmark
	 * result.
	 */
	private final int INDEX_ACTIVITY_REQUEST_CODE = 7685;
	private final int ADD_BOOKMARK_REQ_CODE = 345;
	private final String TAG = "BookIndexActivity";

	public static final String DELETED_BOOKMARK_ID_EXTRA = "deleted_bookmark_id_extra";
	public static final String IS_CURRENT_HIERARCHY_EXTRA = "is_current_hierarchy_extra";
	public static final String HADITH_CURRENT_ITEM_ID_EXTRA = "hadith_current_item_id_extra";
	
	public static final int HIERARCHY_TAB_ID = 0;
	public static final int BOOKMARKS_TAB_ID = 1;
	public static final int NOTES_TAB_ID = 2;

	/**
	 * When bookId is -1 the hierarchy task lists the sections of hierarchyId instead of the main
	 * book's books; mainBookId feeds the bookmark and note queries.
	 */
	private int bookId, hierarchyId, mainBookId, currentVisibleTab;

	private DataBaseAccess db;
	private ListView hierarchiesIndexListView, bookmarksListView, notesListView;
	private HierarchriesAdapter hierarchiesAdapter;
	private BookmarksAdapter bookmarksAdapter;
	private NotesAdapter notesAdapter;
	/**
	 * A null list means that tab has not loaded yet; handleSelectionChange and onStart start a
	 * load only while the matching list is null.
	 */
	private List<BookHierarchy> hierarchries;
	private List<Bookmark> bookmarks;
	private List<Note> notes;
	private String headerName;
	/**
	 * Stays -1 unless the caller supplies the extra; it is passed on to nested index screens and
	 * to AddBookmarkActivity as the article id.
	 */
	private int currentlySelectedHadithItemId = -1;
	private boolean isCurrentHierarchy = false;
	private LoadDataAsyncTask loadHierarchiesAsyncTask;
	private GetBookmarksTask getBookmarksAsyncTask;
	private GetNotesTask getNotesAsyncTask;
	private String callerType;

	@Override
	protected void attachBaseContext(Context base) {
		// On API 26 and above the base context is wrapped with the locale from Helper.loadLocale;
		// older versions rely on the loadLocale call in onCreate instead.
		if (Build.VERSION.SDK_INT > 25) {
			super.attachBaseContext(Helper.loadLocale(base, getApplication()));
		} else {
			super.attachBaseContext(base);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "create BookIndexActivity");
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.hadith_mutoon_index_layout);
		db = ((MohafezApplication) getApplication()).getDataBaseAccess();

		Intent intent = getIntent();
		bookId = intent.getIntExtra(BOOK_ID_EXTRA, -1);
		hierarchyId = intent.getIntExtra(HIERARCHY_ID_EXTRA, -1);
		headerName = intent.getStringExtra(HEADER_NAME_EXTRA);
		// Defaults to 1 when the caller sends no main book id, so bookmark and note queries then
		// use book 1.
		mainBookId = intent.getIntExtra(MAIN_BOOK_ID_EXTRA, 1);
		callerType = intent.getStringExtra(CALLING_ACTIVITY_TYPE_EXTRA);
		currentVisibleTab = intent.getIntExtra(VISIBLE_TAB_EXTRA,
				HIERARCHY_TAB_ID);
		if (intent.hasExtra(HADITH_CURRENT_ITEM_ID_EXTRA)) {
			currentlySelectedHadithItemId = intent.getIntExtra(
					HADITH_CURRENT_ITEM_ID_EXTRA, 1);
		}
		
		if (intent.hasExtra(IS_CURRENT_HIERARCHY_EXTRA)){
			isCurrentHierarchy = intent.getBooleanExtra(IS_CURRENT_HIERARCHY_EXTRA, false); 
		}

		((TextView) findViewById(R.id.header_tv))
				.setText(R.string.index_header_txt);

		// hierarchy adapter related
		hierarchries = null;
		// The adapter starts with a null list and gets real data only in
		// LoadDataAsyncTask.onPostExecute.
		hierarchiesAdapter = new HierarchriesAdapter(this, hierarchries);
		hierarchiesIndexListView = (ListView) findViewById(R.id.index_list);
		hierarchiesIndexListView.setAdapter(hierarchiesAdapter);
		hierarchiesIndexListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						BookHierarchy hierarchry = (BookHierarchy) hierarchiesAdapter
								.getItem(position);
						// A hierarchy with child hierarchies opens a deeper index. The new Intent
						// carries no BOOK_ID_EXTRA, so the child screen's bookId is -1 and it
						// lists the sections of the tapped hierarchy id.
						if (db.getHierarchriesCount(hierarchry.getId()) > 0) {
							Intent intent = new Intent(BookIndexActivity.this,
									BookIndexActivity.class);
							intent.putExtra(HIERARCHY_ID_EXTRA,
									hierarchry.getId());
							intent.putExtra(HEADER_NAME_EXTRA, headerName);
							intent.putExtra(CALLING_ACTIVITY_TYPE_EXTRA,
									callerType);
							intent.putExtra(MAIN_BOOK_ID_EXTRA, mainBookId);
							intent.putExtra(HADITH_CURRENT_ITEM_ID_EXTRA,
									currentlySelectedHadithItemId);
							intent.putExtra(IS_CURRENT_HIERARCHY_EXTRA,
									isCurrentHierarchy);
							startActivityForResult(intent,
									INDEX_ACTIVITY_REQUEST_CODE);
						} else {
							// A leaf hierarchy ends the chain: both its ids and the current tab go
							// back to the caller.
							Intent res = new Intent();
							int bookHierarchyId = hierarchry
									.getBook_hierarchy_id();
							res.putExtra(BOOK_HIERARCHY_ID, bookHierarchyId);
							res.putExtra(HIERARCHY_ID_EXTRA, hierarchry.getId());
							res.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
							setResult(RESULT_OK, res);
							BookIndexActivity.this.finish();
						}
					}
				});

		// bookmarks adapter
		// initially not visible
		bookmarks = null;
		bookmarksAdapter = new BookmarksAdapter(this, bookmarks, db);
		bookmarksListView = (ListView) findViewById(R.id.bookmarks_list);
		bookmarksListView.setAdapter(bookmarksAdapter);
		bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Reads from the bookmarks field, which is the same list handed to the adapter in
				// onPostExecute, so list positions match.
				Bookmark bookmark = bookmarks.get(position);
				// save bookmark as last accessed
				PreferenceManager.saveHadithLastAccessedBookmarkId(
						BookIndexActivity.this, bookmark.getBookId(),
						bookmark.getId());

				Intent intent = new Intent();
				// The "bookmark" tag lets the caller tell this result from the "note" result of
				// the notes tab.
				intent.putExtra(BOOKMARK_Note_RESULT_EXTRA, BOOKMARK_KEYWORD);
				intent.putExtra(ARTICLE_ID_EXTRA, bookmark.getArticleId());
				intent.putExtra(HADITH_HIERARCHY_EXTRA,
						bookmark.isHadithHierarchy());
				intent.putExtra(BOOKMARK_OBJ_EXTRA, bookmark);
				intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				setResult(RESULT_OK, intent);
				BookIndexActivity.this.finish();
			}
		});

		// notes adapter
		// initially not visible
		notes = null;
		notesAdapter = new NotesAdapter(this, notes, db);
		notesListView = (ListView) findViewById(R.id.notes_list);
		notesListView.setAdapter(notesAdapter);
		notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				Intent res = new Intent();
				res.putExtra(BOOKMARK_Note_RESULT_EXTRA, "note");
				// The note's article id is returned as the page number under PAGE_EXTRA, always
				// with the hadith-hierarchy flag false.
				int page = notes.get(position).getArticle_id();
				res.putExtra(PAGE_EXTRA, page);
				res.putExtra(HADITH_HIERARCHY_EXTRA, false);
				res.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				setResult(RESULT_OK, res);
				BookIndexActivity.this.finish();
			}
		});

		// After recreation the saved tab overrides the tab requested by the Intent.
		if (savedInstanceState != null) {
			currentVisibleTab = savedInstanceState.getInt(VISIBLE_TAB_EXTRA);
		}

		// Selects the starting tab, which also starts that tab's first load.
		handleSelectionChange(currentVisibleTab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(VISIBLE_TAB_EXTRA, currentVisibleTab);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps the three tab buttons to tab ids; clicks from any other view do nothing.
	 */
	public void onToggleClicked(View v) {
		switch (v.getId()) {
		case R.id.index_btn:
			handleSelectionChange(HIERARCHY_TAB_ID);
			break;
		case R.id.bookmarks_btn:
			handleSelectionChange(BOOKMARKS_TAB_ID);
			break;
		case R.id.notes_btn:
			handleSelectionChange(NOTES_TAB_ID);
			break;

		default:
			break;
		}
	}

	// handles changes in tab selection
	private void handleSelectionChange(int tabIndex) {
		// Stored so later results, onSaveInstanceState and onStart all see the tab the user is on.
		currentVisibleTab = tabIndex;
		View hierarchiesBtn = findViewById(R.id.index_btn);
		View bookmarksBtn = findViewById(R.id.bookmarks_btn);
		View notesBtn = findViewById(R.id.notes_btn);
		// The add-bookmark button is shown only while the bookmarks tab is selected.
		View addBookmarkBtn = findViewById(R.id.add_bookmark_btn);
		switch (tabIndex) {

		case HIERARCHY_TAB_ID:
			hierarchiesBtn.setSelected(true);
			hierarchiesBtn.setPressed(true);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);
			addBookmarkBtn.setVisibility(View.GONE);
			hierarchiesIndexListView.setVisibility(View.VISIBLE);
			bookmarksListView.setVisibility(View.GONE);
			notesListView.setVisibility(View.GONE);

			// Loads only once: switching back to a loaded tab reuses its list instead of querying
			// again.
			if (hierarchries == null)
				loadData();
			break;

		case BOOKMARKS_TAB_ID:
			hierarchiesBtn.setSelected(false);
			hierarchiesBtn.setPressed(false);
			bookmarksBtn.setSelected(true);
			bookmarksBtn.setPressed(true);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);
			addBookmarkBtn.setVisibility(View.VISIBLE);

			hierarchiesIndexListView.setVisibility(View.GONE);
			bookmarksListView.setVisibility(View.VISIBLE);
			notesListView.setVisibility(View.GONE);

			if (bookmarks == null)
				getBookmarks();
			break;

		case NOTES_TAB_ID:
			hierarchiesBtn.setSelected(false);
			hierarchiesBtn.setPressed(false);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(true);
			notesBtn.setPressed(true);
			addBookmarkBtn.setVisibility(View.GONE);
			hierarchiesIndexListView.setVisibility(View.GONE);
			bookmarksListView.setVisibility(View.GONE);
			notesListView.setVisibility(View.VISIBLE);

			if (notes == null)
				getNotes();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if activity result comes back from index activity ,send it directly
		// to calling activity
		if (requestCode == INDEX_ACTIVITY_REQUEST_CODE) {
			// A cancelled or failed nested result sets nothing, so this level stays open for
			// another choice.
			if (resultCode == RESULT_OK) {
				int id = data.getIntExtra(HIERARCHY_ID_EXTRA, -1);
				int visibleTab = data.getIntExtra(VISIBLE_TAB_EXTRA,
						HIERARCHY_TAB_ID);
				int bookHierarchyId = data.getIntExtra(BOOK_HIERARCHY_ID, -1);
				Intent res = new Intent();
				res.putExtra(HIERARCHY_ID_EXTRA, id);
				res.putExtra(VISIBLE_TAB_EXTRA, visibleTab);
				res.putExtra(BOOK_HIERARCHY_ID, bookHierarchyId);
				setResult(RESULT_OK, res);
				finish();
			}
		} else if (requestCode == ADD_BOOKMARK_REQ_CODE) {
			// AddBookmarkActivity reports the new bookmark under this key; the bookmark is then
			// read back from the database.
			if (resultCode == RESULT_OK && data.hasExtra("bookmark_id_extra")) {
				int bookmarkId = data.getIntExtra("bookmark_id_extra", -1);
				Bookmark bookmark = db.getBookmarkById(bookmarkId);

				// For hierarchy bookmarks the article id is a book hierarchy id, so its title is
				// looked up and stored as the bookmark's display text.
				if (bookmark.isHadithHierarchy()) {
					// check book hierarchy name and add it to bookmark
					BookHierarchy bookHierarchy = db
							.getBookHierarchyWithBookHierarchyId(bookmark
									.getArticleId());
					bookmark.setHadithHierarchyText(bookHierarchy.getTitle());
				}

				// The bookmark is appended only if the bookmarks list has already been loaded;
				// while it is still null nothing is added here.
				if (bookmark != null && bookmarks != null) {
					bookmarks.add(bookmark);
					bookmarksAdapter.notifyDataSetChanged();
				}

				// save bookmark as last accessed
				PreferenceManager.saveHadithLastAccessedBookmarkId(this,
						bookmark.getBookId(), bookmark.getId());

				Intent intent = new Intent();
				// Tagged "bookmark_note", unlike the "bookmark" tag of the list-click path. The
				// result is set but the activity is not finished, so the user stays on the index.
				intent.putExtra(BOOKMARK_Note_RESULT_EXTRA, "bookmark_note");
				intent.putExtra(ARTICLE_ID_EXTRA, bookmark.getArticleId());
				intent.putExtra(HADITH_HIERARCHY_EXTRA,
						bookmark.isHadithHierarchy());
				intent.putExtra(BOOKMARK_OBJ_EXTRA, bookmark);

				setResult(RESULT_OK, intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadData() {
		// A new task starts only when none exists or the last one finished, so repeated calls
		// never run two hierarchy loads at once.
		if (loadHierarchiesAsyncTask == null
				|| loadHierarchiesAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadHierarchiesAsyncTask = new LoadDataAsyncTask();

			loadHierarchiesAsyncTask.execute();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restart the visible tab's load if it was cancelled when the screen stopped.
		if (currentVisibleTab == HIERARCHY_TAB_ID && hierarchries == null) {
			loadData();
		} else if (currentVisibleTab == BOOKMARKS_TAB_ID && bookmarks == null
				&& getBookmarksAsyncTask == null) {
			getBookmarks();
		} else if (currentVisibleTab == NOTES_TAB_ID && notes == null
				&& getNotesAsyncTask == null) {
			getNotes();
		}
	}

	@Override
	protected void onStop() {
		// cancel(true) interrupts the background work, and a cancelled AsyncTask does not run
		// onPostExecute, so the list stays null and onStart reloads it.
		if (loadHierarchiesAsyncTask != null) {
			loadHierarchiesAsyncTask.cancel(true);
			loadHierarchiesAsyncTask = null;
		}

		if (getBookmarksAsyncTask != null) {
			getBookmarksAsyncTask.cancel(true);
			getBookmarksAsyncTask = null;
		}

		if (getNotesAsyncTask != null) {
			getNotesAsyncTask.cancel(true);
			getNotesAsyncTask = null;
		}
		super.onStop();
	}

	/**
	 * Unlike loadData, this cancels any running bookmarks task and always starts a fresh one.
	 */
	private void getBookmarks() {
		if (getBookmarksAsyncTask != null) {
			getBookmarksAsyncTask.cancel(true);
			getBookmarksAsyncTask = null;
		}

		getBookmarksAsyncTask = new GetBookmarksTask();

		// Passes the caller type and mainBookId as strings; doInBackground parses the id back with
		// Integer.parseInt.
		getBookmarksAsyncTask.execute(callerType, String.valueOf(mainBookId));
	}

	private void getNotes() {
		if (getNotesAsyncTask != null) {
			getNotesAsyncTask.cancel(true);
			getNotesAsyncTask = null;
		}

		getNotesAsyncTask = new GetNotesTask();

		// Notes are always queried as type "Hadith" with -1 as the second argument, whatever
		// callerType is.
		getNotesAsyncTask.execute("Hadith", "-1",
				String.valueOf(mainBookId));
	}

	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<BookHierarchy>> {

		@Override
		protected void onPreExecute() {
			// Clears the adapter before the query so old rows are not shown while loading.
			hierarchiesAdapter.setHierarchries(null);
			hierarchiesAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<BookHierarchy> doInBackground(Void... params) {
			// Example: opened with book id 3, it lists book 3's books; a child screen opened for
			// hierarchy 12 has bookId -1 and lists the sections of 12.
			return (bookId != -1) ? db.listMainBookBooks(bookId) : db
					.listBookSections(hierarchyId);
		}

		@Override
		protected void onPostExecute(List<BookHierarchy> result) {

			// A null result leaves hierarchries null, so the next selection of this tab or the
			// next onStart tries again.
			if (result != null) {
				hierarchries = result;
				hierarchiesAdapter.setHierarchries(hierarchries);
				hierarchiesAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}
	}

	class GetBookmarksTask extends AsyncTask<String, Void, List<Bookmark>> {

		@Override
		protected List<Bookmark> doInBackground(String... params) {
			// get bookmarks of respective type and given book id
			List<Bookmark> bookmarks = db.getBookmarkList(params[0],
					Integer.parseInt(params[1]), -1);
			return bookmarks;
		}

		@Override
		protected void onPostExecute(List<Bookmark> result) {
			if (result != null) {
				bookmarks = result;
				bookmarksAdapter.setBookmarks(bookmarks);
				bookmarksAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

	}

	class GetNotesTask extends AsyncTask<String, Void, List<Note>> {

		@Override
		protected List<Note> doInBackground(String... params) {
			// get notes of respective type and given book id
			List<Note> notes = db.listNotesForBook(params[0],
					Integer.parseInt(params[1]), Integer.parseInt(params[2]));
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
	 * Handles clicks from the bookmark rows' delete buttons and from the add-bookmark button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_bookmark_btn:
			// The clicked delete button's tag holds the Integer that the adapter's onItemDelete
			// receives once the user confirms.
			final View listItem = v;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.delete_bookmark_dialog_title)
			.setMessage(R.string.delete_bookmark_dialog_msg)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					
					bookmarksAdapter.onItemDelete((Integer)listItem.getTag());
					
				}
			})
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
			// Only hadith callers open AddBookmarkActivity; for any other caller type the button
			// does nothing.
			if (callerType.equals("Hadith")){
				Intent intent = new Intent(this, AddBookmarkActivity.class);
				intent.putExtra("type_extra", "Hadith");
				intent.putExtra("book_id_extra", mainBookId);
				intent.putExtra("article_id_extra", currentlySelectedHadithItemId);
				intent.putExtra("is_hierarchy_extra", isCurrentHierarchy);
				startActivityForResult(intent, ADD_BOOKMARK_REQ_CODE);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {

		// Returns the visible tab so the caller can reopen the index on the same tab.
		Intent intent = new Intent();
		intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
		setResult(RESULT_OK,intent);

		super.onBackPressed();
	}

}
