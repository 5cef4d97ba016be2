/*
 * Shows a four-tab index screen (parts and suras, bookmarks, notes and drawings) and returns the
 * user's pick to the activity that started it through setResult. Every tab change goes through
 * handleSelectionChange. It shows one list, hides the others and, when that tab's list is still
 * null, starts the matching AsyncTask to read it from the shared DataBaseAccess. Each task's
 * onPostExecute then stores the list in a field and hands it to the adapter. onStop cancels
 * running tasks and onRestart replays the tab switch, so an interrupted load starts again.
 * Bookmarks can be added, edited or deleted here, with AddBookmarkActivity reporting back through
 * onActivityResult.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.BookmarksAdapter;
import net.lanvivex.android.mohafez.lite.adapters.DrawingsAdapter;
import net.lanvivex.android.mohafez.lite.adapters.NotesAdapter;
import net.lanvivex.android.mohafez.lite.adapters.QuranPartSewarAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class QuranIndexActivity extends Activity {

	/**
	 * The four lists share one screen area; for tab indices 0 to 3, handleSelectionChange keeps
	 * exactly one of them visible.
	 */
	private ListView sewarIndexListView;
	private QuranPartSewarAdapter partSewarAdapter;

	private ListView bookmarksListView;
	private BookmarksAdapter bookmarksAdapter;
	
	private ListView notesListView;
	private NotesAdapter notesAdapter;
	
	private ListView drawingsListView;
	private DrawingsAdapter drawingsAdapter;
	

	/**
	 * Keys for extras read from the starting intent and written into the result intent; they are
	 * public so the caller can use the same strings.
	 */
	public static final String SURA_ID_EXTRA = "sura_id_extra";
	public static final String PAGE_EXTRA = "page_id_extra";
	public static final String PART_ID_EXTRA = "part_id_extra";
	public static final String TYPE_EXTRA = "type_id_extra";
	public static final String VISIBLE_TAB_EXTRA = "visible_tab_extra";
	public static final String REWAYA_ID_EXTRA = "rewaya_id";
	public static final String BOOKMARK_OBJ_EXTRA = "bookmark_object_extra";
    public static final String HADITH_HIERARCHY_EXTRA = "hadith_hierarchy";
	public static final String DELETED_BOOKMARK_ID_EXTRA = "deleted_bookmark_id_extra";
	public static final String BOOKMARK_FROM_NOTIFICATION_EXTRA = "bookmark_from_notification_extra";

	/**
	 * Each list stays null until its task delivers a non-null result. Null is what makes
	 * handleSelectionChange start a load, so a list that came back null or was cancelled is
	 * fetched again on the next visit to its tab.
	 */
	private List<PartSura> sewar;
	private List<Bookmark> bookmarks;
	private List<Note> notes;
	private List<DrawingPath> drawingPaths;
	/**
	 * Sura id to scroll to in the index; -1 means none and also disables the scroll in
	 * GetSewar.onPostExecute.
	 */
	private int currentSelectedSura = -1;
	private int currentVisibleTab;
	/**
	 * One running task per list; each get method cancels the previous task before starting
	 * another, and onStop cancels all four.
	 */
	private GetSewar getSewarAsyncTask;
	private GetBookmarksTask getBookmarksAsyncTask;
	private GetNotesTask getNotesAsyncTask;
	private GetDrawingsTask getDrawingsTask;
	private final String TAG = "QuranIndexActivity";
	private DataBaseAccess db;
	/**
	 * Page handed to AddBookmarkActivity for a new bookmark; defaults to 1 when the intent carries
	 * no page.
	 */
	private int currentSelectedPage = -1;
	/**
	 * Selects whose bookmarks, notes and drawings load; the load methods skip the query when it is
	 * -1, though the intent default is 1.
	 */
	private int rewayaId;
	/**
	 * Sura and verse ids forwarded unchanged to AddBookmarkActivity; -1 when the intent lacks
	 * them.
	 */
	private int firstSuraId = -1;
	private int firstVerseId = -1;
    /**
     * Being final and set from a literal, this is a constant variable, which is what lets
     * onActivityResult use it as a switch case label.
     */
    public final int ADD_BOOKMARK_REQ_CODE = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by Helper.loadLocale becomes the base only above N_MR1; older
        // versions attach the given context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also called here because on N_MR1 and below, attachBaseContext does not pass the base
		// context through loadLocale.
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.index_activity);

		Log.d(TAG, "create QuranIndexActivity");

		this.db = ((MohafezApplication) this.getApplication())
				.getDataBaseAccess();
		Intent intent = getIntent();
		// Intent defaults: no sura selection, page 1, rewaya 1 and the first tab.
		this.currentSelectedSura = intent.getIntExtra(SURA_ID_EXTRA, -1);
		this.currentSelectedPage = intent.getIntExtra(PAGE_EXTRA, 1);
		this.rewayaId = intent.getIntExtra(REWAYA_ID_EXTRA, 1);
		this.currentVisibleTab = intent.getIntExtra(VISIBLE_TAB_EXTRA, 0);
		this.firstSuraId = intent.getIntExtra("first_sura_id_extra", -1);
		this.firstVerseId = intent.getIntExtra("first_verse_id_extra", -1);
		this.sewar = null;
		this.bookmarks = null;

		// Adapters start around null lists and get real data later through their setters in each
		// task's onPostExecute.
		this.partSewarAdapter = new QuranPartSewarAdapter(this, this.sewar);
		this.bookmarksAdapter = new BookmarksAdapter(this, this.bookmarks, db);
		this.notesAdapter = new NotesAdapter(this, this.notes, db);
		this.drawingsAdapter = new DrawingsAdapter(this, this.drawingPaths, db);
		this.sewarIndexListView = (ListView) this.findViewById(R.id.index_list);
		this.bookmarksListView = (ListView) this
				.findViewById(R.id.bookmarks_list);
		this.notesListView = (ListView) this
				.findViewById(R.id.notes_list);
		this.drawingsListView = (ListView) this
				.findViewById(R.id.drawings_list);
		
		this.sewarIndexListView.setBackgroundResource(R.drawable.index_background);
        this.bookmarksListView.setBackgroundResource(R.drawable.index_background);
        this.notesListView.setBackgroundResource(R.drawable.index_background);
        this.drawingsListView.setBackgroundResource(R.drawable.index_background);
		this.sewarIndexListView.setAdapter(this.partSewarAdapter);
		this.bookmarksListView.setAdapter(this.bookmarksAdapter);
		this.notesListView.setAdapter(this.notesAdapter);
		this.drawingsListView.setAdapter(this.drawingsAdapter);

		this.sewarIndexListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Part header rows inserted by GetSewar are items too, so a click on one
						// returns type 1 in TYPE_EXTRA. RESULT_OK plus finish hands these extras
						// to whoever started this activity for a result.
						Intent intent = new Intent();
						PartSura sura = (PartSura) partSewarAdapter
								.getItem(position);
						intent.putExtra(PAGE_EXTRA, sura.getPageNumber());
						intent.putExtra(PART_ID_EXTRA, sura.getPartId());
						intent.putExtra(TYPE_EXTRA, sura.getType());
						intent.putExtra(SURA_ID_EXTRA, sura.getSuraId());
						intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
						intent.putExtra(BOOKMARK_FROM_NOTIFICATION_EXTRA, false);
						QuranIndexActivity.this.setResult(Activity.RESULT_OK,
								intent);
						QuranIndexActivity.this.finish();
					}

				});
		this.bookmarksListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The click position indexes the activity's own bookmarks list, so that
						// list and the adapter's rows must stay in the same order.
						Bookmark b = bookmarks.get(position);
						// Stored per rewaya as the last bookmark used, before the result is
						// returned.
						PreferenceManager.saveQuranLastAccessedBookmarkId(
                                QuranIndexActivity.this, b.getQuranRewayaId(), b.getId());
						Intent intent = new Intent();
						// A page is sent only for bookmarks tied to a khatma, taken from that
						// khatma's werd start page; otherwise the caller gets just the bookmark
						// object.
						if (b.getKhatma() != null)
							intent.putExtra(PAGE_EXTRA, b.getKhatma()
									.getWerdStartPage());
						intent.putExtra(BOOKMARK_OBJ_EXTRA, b);
						intent.putExtra(BOOKMARK_FROM_NOTIFICATION_EXTRA, false);
                        intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
						QuranIndexActivity.this.setResult(Activity.RESULT_OK,
								intent);
						QuranIndexActivity.this.finish();
					}

				});
		
		this.notesListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				Intent intent = new Intent();
				// Notes return only their page, with no bookmark object.
				intent.putExtra(PAGE_EXTRA, notes.get(position).getPageId());
                intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
				intent.putExtra(BOOKMARK_FROM_NOTIFICATION_EXTRA, false);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});

		this.drawingsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Drawings open only on tablets in landscape or phones in portrait
                if ((Helper.isTablet(getBaseContext()) && !Helper.isInPortrait(getBaseContext())) ||
						(!Helper.isTablet(getBaseContext()) && Helper.isInPortrait(getBaseContext()))) {

					Intent intent = new Intent();
					intent.putExtra(PAGE_EXTRA, drawingPaths.get(position).getPageId());
                    intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
					intent.putExtra(BOOKMARK_FROM_NOTIFICATION_EXTRA, false);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Otherwise the activity stays open and only a toast asks the user to rotate.
					Toast.makeText(getBaseContext(), getString(R.string.change_orientation_to_view_drawings), Toast.LENGTH_SHORT).show();
				}
			}

		});


		// A tab saved before recreation, such as after a rotation, takes precedence over the tab
		// given in the intent.
		if (savedInstanceState != null) {
			// Restore last state for visible tab selection.
			this.currentVisibleTab = savedInstanceState
					.getInt(VISIBLE_TAB_EXTRA);
		}
		// Runs last so all four lists and adapters exist before it shows one and starts its load.
		this.handleSelectionChange(this.currentVisibleTab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save UI state
		outState.putInt(VISIBLE_TAB_EXTRA, this.currentVisibleTab);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps each tab button to its index; the indices must match the cases in
	 * handleSelectionChange. Any other view id does nothing.
	 */
	public void onToggleClicked(View v) {
		switch (v.getId()) {
		case R.id.index_btn:
			this.handleSelectionChange(0);
			break;
		case R.id.bookmarks_btn:
			this.handleSelectionChange(1);
			break;
		case R.id.notes_btn:
			this.handleSelectionChange(2);
			break;
		case R.id.drawings_btn:
			this.handleSelectionChange(3);
			break;
		}
	}

	/**
	 * Tab buttons get both selected and pressed so the chosen one stays highlighted. Only the
	 * bookmarks tab shows the add-bookmark button. An index outside 0 to 3 only updates
	 * currentVisibleTab and changes no view.
	 */
	private void handleSelectionChange(int index) {
		this.currentVisibleTab = index;
		View sewarBtn = findViewById(R.id.index_btn);
		View bookmarksBtn = findViewById(R.id.bookmarks_btn);
		View addBookmarkBtn = findViewById(R.id.add_bookmark_btn);
		View notesBtn = findViewById(R.id.notes_btn);
		View drawingsBtn = findViewById(R.id.drawings_btn);

		switch (index) {

		case 0:
			sewarBtn.setSelected(true);
			sewarBtn.setPressed(true);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);
			drawingsBtn.setSelected(false);
			drawingsBtn.setPressed(false);
			addBookmarkBtn.setVisibility(View.GONE);
			this.sewarIndexListView.setVisibility(View.VISIBLE);
			this.bookmarksListView.setVisibility(View.GONE);
			this.notesListView.setVisibility(View.GONE);
			this.drawingsListView.setVisibility(View.GONE);

			// The query runs only while the list is null, so switching back to a tab that already
			// loaded reuses its data.
			if (this.sewar == null) {
				this.getSewar();
			}
			break;

		case 1:
			sewarBtn.setSelected(false);
			sewarBtn.setPressed(false);
			bookmarksBtn.setSelected(true);
			bookmarksBtn.setPressed(true);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);
			drawingsBtn.setSelected(false);
			drawingsBtn.setPressed(false);
			addBookmarkBtn.setVisibility(View.VISIBLE);
			this.sewarIndexListView.setVisibility(View.GONE);
			this.bookmarksListView.setVisibility(View.VISIBLE);
			this.notesListView.setVisibility(View.GONE);
			this.drawingsListView.setVisibility(View.GONE);


			if (this.bookmarks == null) {
				this.getBookmarks();
			}
			break;

		case 2:
			sewarBtn.setSelected(false);
			sewarBtn.setPressed(false);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(true);
			notesBtn.setPressed(true);
			drawingsBtn.setSelected(false);
			drawingsBtn.setPressed(false);
			addBookmarkBtn.setVisibility(View.GONE);
			this.sewarIndexListView.setVisibility(View.GONE);
			this.bookmarksListView.setVisibility(View.GONE);
			this.notesListView.setVisibility(View.VISIBLE);
			this.drawingsListView.setVisibility(View.GONE);

			if (this.notes == null) {
				this.getNotes();
			}
			break;

		case 3:
			sewarBtn.setSelected(false);
			sewarBtn.setPressed(false);
			bookmarksBtn.setSelected(false);
			bookmarksBtn.setPressed(false);
			notesBtn.setSelected(false);
			notesBtn.setPressed(false);
			drawingsBtn.setSelected(true);
			drawingsBtn.setPressed(true);
			addBookmarkBtn.setVisibility(View.GONE);
			this.sewarIndexListView.setVisibility(View.GONE);
			this.bookmarksListView.setVisibility(View.GONE);
			this.notesListView.setVisibility(View.GONE);
			this.drawingsListView.setVisibility(View.VISIBLE);

			if (this.drawingPaths == null) {
				this.getDrawings();
			}
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list whose load was cancelled when the screen stopped loads again.
		handleSelectionChange(this.currentVisibleTab);
	}

	@Override
	protected void onStop() {
		// A cancelled AsyncTask skips onPostExecute, so a list whose load is cut off here stays
		// null and onRestart reloads it; cancel(true) may also interrupt the worker thread.
		if (this.getSewarAsyncTask != null) {
			this.getSewarAsyncTask.cancel(true);
			this.getSewarAsyncTask = null;
		}
		if (this.getBookmarksAsyncTask != null) {
			this.getBookmarksAsyncTask.cancel(true);
			this.getBookmarksAsyncTask = null;
		}
		if (this.getNotesAsyncTask != null) {
			this.getNotesAsyncTask.cancel(true);
			this.getNotesAsyncTask = null;
		}
		if (this.getDrawingsTask != null) {
			this.getDrawingsTask.cancel(true);
			this.getDrawingsTask = null;
		}
		super.onStop();
	}

	private void getSewar() {
		// Cancelling first means an older task's result cannot arrive after the new task has
		// started.
		if (this.getSewarAsyncTask != null) {
			this.getSewarAsyncTask.cancel(true);
			this.getSewarAsyncTask = null;
		}
		this.getSewarAsyncTask = new GetSewar();
		this.getSewarAsyncTask.execute();
	}

	private void getBookmarks() {
		if (this.getBookmarksAsyncTask != null) {
			this.getBookmarksAsyncTask.cancel(true);
			this.getBookmarksAsyncTask = null;
		}
		this.getBookmarksAsyncTask = new GetBookmarksTask();
		// The new task is stored even when rewayaId is -1 but runs only otherwise. Its arguments
		// are the type, 0 and the rewaya id, in the order doInBackground parses them.
		if (this.rewayaId != -1) {
			this.getBookmarksAsyncTask.execute("Quraan", String.valueOf(0),
					String.valueOf(this.rewayaId));
		}
	}

	private void getNotes() {
		if (this.getNotesAsyncTask != null) {
			this.getNotesAsyncTask.cancel(true);
			this.getNotesAsyncTask = null;
		}
		this.getNotesAsyncTask = new GetNotesTask();
		// Notes and drawings take the rewaya id second and 0 third, the reverse of the bookmark
		// query.
		if (this.rewayaId != -1) {
			this.getNotesAsyncTask.execute("Quraan", String.valueOf(this.rewayaId),
					String.valueOf(0));
		}
	}

	private void getDrawings() {
		if (this.getDrawingsTask != null) {
			this.getDrawingsTask.cancel(true);
			this.getDrawingsTask = null;
		}
		this.getDrawingsTask = new GetDrawingsTask();
		if (this.rewayaId != -1) {
			this.getDrawingsTask.execute("Quraan", String.valueOf(this.rewayaId),
					String.valueOf(0));
		}
	}

	/**
	 * Handles clicks from the bookmark row buttons and the add button. Row buttons carry their row
	 * position as an Integer tag that indexes bookmarks, so a tag of any other type would fail the
	 * cast.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_bookmark_btn:
			View editlistItem = v;
			Bookmark bookmark = this.bookmarks.get((Integer) editlistItem.getTag());
			// Editing sends only the bookmark id; the answer arrives in onActivityResult under the
			// same request code as adding.
			Intent i = new Intent(this, AddBookmarkActivity.class);
			i.putExtra("type_extra", "Quraan");
			i.putExtra("edit_bookmark_id_extra", bookmark.getId());
			this.startActivityForResult(i, ADD_BOOKMARK_REQ_CODE);
			break;
		case R.id.delete_bookmark_btn:
			View listItem = v;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
			// set title, message and buttons
			alertDialogBuilder.setTitle(R.string.delete_bookmark_dialog_title).setMessage(R.string.delete_bookmark_dialog_msg)
	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
							// listItem is captured by the listener and its tag read only when the
							// user confirms; the adapter performs the deletion itself.
							bookmarksAdapter.onItemDelete((Integer) listItem.getTag());
						}
	                })
	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                    }
	                });
	 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			// show it
			alertDialog.show();
			break;
		case R.id.add_bookmark_btn:
			// A new bookmark starts from the page and the first sura and verse this screen was
			// opened with, under rewayaId.
			Intent intent = new Intent(this, AddBookmarkActivity.class);
			intent.putExtra("type_extra", "Quraan");
			intent.putExtra("book_id_extra", 0);
			intent.putExtra("rewaya_id_extra", this.rewayaId);
			intent.putExtra("page_id_extra", currentSelectedPage);
			intent.putExtra("first_sura_id_extra", firstSuraId);
			intent.putExtra("first_verse_id_extra", firstVerseId);
			this.startActivityForResult(intent, ADD_BOOKMARK_REQ_CODE);
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh extra reloads the whole list. Otherwise the returned bookmark id is read back
        // from the database with its khatma and appended. If the list has not loaded yet, a full
        // load is started instead, and it picks the new row up from the database.
        switch (requestCode) {
            case ADD_BOOKMARK_REQ_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("bookmark_listing_refresh_extra")) {
                        // The bookmark list needs refreshing.
                        this.getBookmarks();
                    } else if (data.hasExtra("bookmark_id_extra")) {
                        // Bookmark added; reload last added bookmark
                        MohafezApplication app = (MohafezApplication) getApplication();
                        DataBaseAccess db = app.getDataBaseAccess();
                        Bookmark b = db.getBookmarkById(data.getIntExtra("bookmark_id_extra", -1));
                        if (b != null) {
                            Khatma k = db.loadKhatmaFromBookmarkId(b.getId());
                            if (k != null) {
                                b.setKhatma(k);
                            }
                            if (this.bookmarks != null) {
                                this.bookmarks.add(b);
                                this.bookmarksAdapter.notifyDataSetChanged();
                            } else {
                                this.getBookmarks();
                            }
                            PreferenceManager.saveQuranLastAccessedBookmarkId(this,
                                    b.getQuranRewayaId(), b.getId());
                            // The activity stays open, so this result reaches the caller only if
                            // no later setResult replaces it; the list clicks and onBackPressed
                            // each set their own.
                            Intent intent = new Intent();
                            intent.putExtra(PAGE_EXTRA, b.getPageIndex());
                            intent.putExtra(BOOKMARK_OBJ_EXTRA, b);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		// Set before super so a back press reports RESULT_OK with the open tab instead of the
		// default cancelled result.
		Intent intent = new Intent();
		intent.putExtra(VISIBLE_TAB_EXTRA, currentVisibleTab);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}
	
	/**
	 * Queries drawings off the main thread; onPostExecute runs on the main thread, so only it
	 * writes the field and the adapter.
	 */
	class GetDrawingsTask extends AsyncTask<String, Void, List<DrawingPath>> {

		@Override
		protected List<DrawingPath> doInBackground(String... params) {
			// params[0] is the book type, params[1] is rewayaId
			List<DrawingPath> drawingPaths = QuranIndexActivity.this.db.listDrawingsForBook(
					params[0], Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
			return drawingPaths;
		}

		@Override
		protected void onPostExecute(List<DrawingPath> result) {
			// A null result leaves drawingPaths null, so the next visit to the tab queries again.
			if (result != null) {
				QuranIndexActivity.this.drawingPaths = result;
				QuranIndexActivity.this.drawingsAdapter.setDrawingPaths(QuranIndexActivity.this.drawingPaths);
				QuranIndexActivity.this.drawingsAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}
	

	class GetNotesTask extends AsyncTask<String, Void, List<Note>> {

		@Override
		protected List<Note> doInBackground(String... params) {
			// params[0] is the book type, params[1] is rewayaId
			List<Note> notes = QuranIndexActivity.this.db.listNotesForBook(
					params[0], Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
			return notes;
		}

		@Override
		protected void onPostExecute(List<Note> result) {
			// Same rule as the drawings task: only a non-null result replaces the field and the
			// adapter data.
			if (result != null) {
				QuranIndexActivity.this.notes = result;
				QuranIndexActivity.this.notesAdapter.setNotes(QuranIndexActivity.this.notes);
				QuranIndexActivity.this.notesAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	class GetBookmarksTask extends AsyncTask<String, Void, List<Bookmark>> {

		@Override
		protected List<Bookmark> doInBackground(String... params) {
			// params[0] is the book type, params[2] is rewayaId
			List<Bookmark> bookmarks = QuranIndexActivity.this.db.getBookmarkList(
					params[0], Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
			return bookmarks;
		}

		@Override
		protected void onPostExecute(List<Bookmark> result) {
			// Both the activity field and the adapter receive result, and item clicks and
			// onActivityResult work on that field.
			if (result != null) {
				QuranIndexActivity.this.bookmarks = result;
				QuranIndexActivity.this.bookmarksAdapter.setBookmarks(result);
				QuranIndexActivity.this.bookmarksAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds the index rows: the database list of suras with a header row inserted ahead of each
	 * new part, plus the row of currentSelectedSura.
	 */
	class GetSewar extends AsyncTask<Void, Void, List<PartSura>> {
		/**
		 * Row index of the selected sura in the final list, counted after headers are inserted;
		 * stays -1 if no row matches.
		 */
		private int selection = -1;

		@Override
		protected List<PartSura> doInBackground(Void... params) {
			List<PartSura> sewar = QuranIndexActivity.this.db.listPartSewar();
			// lastPart starts at 0, so the first sura with a non-zero part id gets a header.
			int lastPart = 0;
			// The size is re-read each pass because inserts grow the list. Example: suras A and B
			// in part 1 and C in part 2. At i=0 a header goes in and i moves to 1 at A; B sits at
			// 2; C at 3 gets a header and moves to 4, giving H1, A, B, H2, C.
			for (int i = 0; i < sewar.size(); i++) {
				PartSura sura = sewar.get(i);
				if (sura.getPartId() != lastPart) {
					// Insert a part header row before the first sura of each part
					lastPart = sura.getPartId();
					PartSura part = new PartSura(sura);
					part.setType(1);
					// The insert shifts the current sura one slot right and the i++ follows it.
					// The list from listPartSewar must allow add, or this throws
					// UnsupportedOperationException.
					sewar.add(i, part);
					i++;
				}
				// Compares against the sura fetched before insertion, so a header row is never
				// chosen as the selection.
				if (sura.getSuraId() == QuranIndexActivity.this.currentSelectedSura) {
					this.selection = i;
				}
			}
			return sewar;
		}

		@Override
		protected void onPostExecute(List<PartSura> result) {
			if (result != null) {
				QuranIndexActivity.this.sewar = result;
				QuranIndexActivity.this.partSewarAdapter.setSewar(result);
				// setSelection uses the post-insertion index from doInBackground, and is skipped
				// when no sura was requested.
				if (QuranIndexActivity.this.currentSelectedSura != -1) {
					QuranIndexActivity.this.sewarIndexListView
							.setSelection(this.selection);
				}
				QuranIndexActivity.this.partSewarAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}
}
