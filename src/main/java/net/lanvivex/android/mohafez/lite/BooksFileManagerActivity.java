/*
 * Shows the child hierarchies of one book or section as a multi-select list and lets the user
 * download, delete or cancel the checked rows, or move up a level. GetDownloadsAsyncTask reads the
 * rows from the database and the TreeManager tree and sets parentNode and hierarchies, which the
 * download, delete and cancel paths later use. So a load must finish before those actions work on
 * the right node. Download progress arrives as Handler messages, and the callbacks find the
 * affected row through hierachyHash and flip its state flags. Deletion and downloading run in
 * their own AsyncTasks, and each task refreshes the adapter when it ends.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.HadithManagerDownloadAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.TreeManager;
import net.lanvivex.android.mohafez.lite.helpers.TreeNode;

public class BooksFileManagerActivity extends FragmentActivity {

	/**
	 * Holds the latest delete task; each confirmed delete replaces it with a new one.
	 */
	private DeleteHierarchyAsyncTask deleteTask;
	private DownloadHierarchiesAsyncTask downloadTask;
	private CancelDeleteHadithConfirmDialog dialog;
	private Handler finishHandler;
	/**
	 * deleteList and cancelList are rebuilt on every delete() call and read later by the confirm
	 * dialog and doDeleteCancel.
	 */
	private ArrayList<BookHierarchy> deleteList;
	private ArrayList<BookHierarchy> cancelList;
	private ArrayList<BookHierarchy> waitingList;
	private ProgressDialog progress;
	private GetDownloadsAsyncTask getDownloadsAsyncTask;
	private HadithManagerDownloadAdapter adapter;
	private int hierarchyId;
	private int mainBookId;
	private int article_id;
	private String mainBookName;
	private List<BookHierarchy> progresses;
	private TreeNode parentNode;
	private Handler finishRemoveHandler;
	/**
	 * Maps each listed row's book hierarchy id to its row, so handler messages can reach the row
	 * without scanning the adapter.
	 */
	private SparseArray<BookHierarchy> hierachyHash;
	/**
	 * Path entries of parentNode, set by the load task and used as the folder prefix when
	 * deleting.
	 */
	private List<HierarchyArticle> hierarchies;
	// this is for locale switching
	@Override
	protected void attachBaseContext(Context newBase) {
		// Above API 25 the wrapped context from Helper.loadLocale is attached. Older versions
		// attach newBase as is and rely on the loadLocale call in onCreate.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		Helper.loadLocale(this.getApplicationContext(), this.getApplication());
		setContentView(R.layout.hadith_file_manager);
		addActionBarListners();
		// On a fresh instance progresses is empty, so the loop below adds nothing and the hash is
		// filled when the load task posts its result.
		if (progresses == null) {
			progresses = new ArrayList<BookHierarchy>();
		}
		hierachyHash = new SparseArray<BookHierarchy>();
		for (int i = 0; i < progresses.size(); i++) {
			hierachyHash.put(progresses.get(i).getBook_hierarchy_id(), progresses.get(i));
		}

		// A missing extra gives -1: without a hierarchy or article id, the load task lists the
		// book's top-level entries.
		mainBookId = getIntent().getIntExtra("book_id_extra", -1);
		mainBookName = getIntent().getStringExtra("main_book_name_extra");
		hierarchyId = getIntent().getIntExtra("hierarchries_id_extra", -1);
		article_id = getIntent().getIntExtra("article_id_extra", -1);
		adapter = new HadithManagerDownloadAdapter(this, progresses);
		ListView list = getListView();
		list.setAdapter(adapter);
		// set the click listner
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((BookHierarchy) adapter.getItem(position)).toggle();
				adapter.notifyDataSetChanged();
			}
		});
		// finishHandler receives the download result messages that are registered with TreeManager
		// and DownloadFileManeger in onStart.
		finishHandler = new Handler(new OnFinishDownlaodCallBack());
		finishRemoveHandler = new Handler(new OnFinishRemoveCallBack());
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		loadData();
	}
	private ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}
	
	@Override
	protected void onStart() {
		// Registered in onStart so results of transfers started here or earlier reach
		// OnFinishDownlaodCallBack while the screen is visible.
		TreeManager.registerHandler(mainBookId, finishHandler);
		DownloadFileManeger.registerMutoonHandler(finishHandler);
		// After onCreate the task already exists, so no second load starts; after onStop has
		// cleared it, returning to the screen reloads the list.
		if (getDownloadsAsyncTask == null)
			loadData();
		super.onStart();
	}

	private void addActionBarListners() {
		OnActionListner onClick = new OnActionListner();
		View v = findViewById(R.id.download_btn);
		v.setOnClickListener(onClick);
		findViewById(R.id.up_btn).setOnClickListener(onClick);
		findViewById(R.id.delete_btn).setOnClickListener(onClick);
	}

	public void loadData() {
		// A load that is still running is never restarted; only a missing or finished task leads
		// to a new one.
		if (getDownloadsAsyncTask == null || getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
			doGetDownloads();
	}

	private void doGetDownloads() {
		if (getDownloadsAsyncTask == null || getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDownloadsAsyncTask = new GetDownloadsAsyncTask();
			getDownloadsAsyncTask.execute();
		}
	}

	@Override
	public void onStop() {
		// An unfinished task is cancelled with interruption and cleared so onStart starts a new
		// one.
		if (getDownloadsAsyncTask != null
				&& getDownloadsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Clearing the field is what makes onStart start a new load, because a cancelled task
			// never reaches FINISHED through onPostExecute.
			getDownloadsAsyncTask.cancel(true);
			getDownloadsAsyncTask = null;
		}
		if (progress != null)
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
		super.onStop();
	}

	
	/**
	 * Sorts the checked rows by tree state: state 1 with at least one downloaded article goes to
	 * deleteList, state 2 goes to cancelList, and any other case is ignored. For example, two
	 * checked rows where one is state 1 with 0 downloaded articles and the other has neither state
	 * leave both lists empty, so the "nothing to be deleted" toast shows instead of the dialog.
	 */
	private void delete() {

		boolean sdcardAvailable = Helper.isSDCardAvailable(this);
		if (sdcardAvailable) {
			deleteList = new ArrayList<BookHierarchy>();
			cancelList = new ArrayList<BookHierarchy>();
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			boolean anyChecked = false;
			// The array can hold positions that are no longer checked, which is why each entry's
			// value is tested and not only its key.
			for (int i = 0; i < checked.size(); i++) { // loop through all keys
				int position = checked.keyAt(i); // Get the current index
													// position
				if (checked.valueAt(i)) { // Check if key has a value of true
					anyChecked = true;
					
					BookHierarchy hierarchy = (BookHierarchy) adapter.getItem(position);
					hierarchy.setChecked(false);
					if (hierarchy != null) {
						// 1: can be removed, 2: in the download queue (to be cancelled)
						int deleteState = TreeManager.canHierarchyBeRemovedOrStopped(this.parentNode, hierarchy.getId()); 
						if (deleteState == 1 && hierarchy.getDownloaded_articles_count() != 0) {
							deleteList.add(hierarchy);
							hierarchy.setWaitingRemove(false);
							hierarchy.setRemoving(false);
						} else if(deleteState == 2) {
							//cancel this hierarchies
							cancelList.add(hierarchy);
						}
					}
				}
			}
			
			// Clears the selection after the action so the next tap starts from an empty set.
			checked.clear();
			adapter.notifyDataSetChanged();
			
			// if there is no book checked or no deletable checkd
			if(deleteList.size() == 0 && cancelList.size() == 0 && anyChecked) {
				Toast.makeText(getApplicationContext(), R.string.nothing_to_be_deleted_msg, Toast.LENGTH_LONG).show();
			} else if (!anyChecked) {
				Toast.makeText(this, R.string.file_manager_nothing_selected, Toast.LENGTH_LONG).show();
			} else {
				//show the confirm dialog to approve
				showConfirmDialog();
			}
		} else {
			Toast.makeText(this, R.string.no_sdcard_txt, Toast.LENGTH_LONG).show();
		}
		
	}

	private DataBaseAccess getDataBaseAccess() {
		return ((MohafezApplication) this.getApplication()).getDataBaseAccess();
	}

	/**
	 * A checked row qualifies only if the tree allows the download and not every article is
	 * downloaded yet. For example, a row with 10 articles and 10 downloaded is skipped. Rows that
	 * qualify are marked waiting before the background task starts.
	 */
	private void download() {
		boolean sdcardAvailable = Helper.isSDCardAvailable(this);
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getApplicationContext());
		waitingList = new ArrayList<BookHierarchy>();
		if (sdcardAvailable && isNetworkAvailable) {
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			boolean anySelected = false;
			for (int i = 0; i < checked.size(); i++) { // loop through all keys
				int position = checked.keyAt(i); // Get the current index
													// position of the key

				if (checked.valueAt(i)) { // Check if key has a value of true
					anySelected = true;
					BookHierarchy hierarchy = (BookHierarchy) adapter.getItem(position);
					hierarchy.setChecked(false);
					if (hierarchy != null) {
						boolean downloading = false;
						downloading = TreeManager.canHierarchyBeDownloaded(parentNode, hierarchy.getId()); 
						downloading &= (hierarchy.getDownloaded_articles_count() != hierarchy.getArticles_count()); 
						if (downloading) {
							hierarchy.setWaitingDownload(downloading);
							hierarchy.setDownloading(false);
							waitingList.add(hierarchy);
						}
					}
				}
			}
			
			checked.clear();
			adapter.notifyDataSetChanged();
			// download after updating the adapter so they display as waiting
			// immediately
			startDownload(waitingList);

			// The toast covers only an empty selection; checked rows that were all skipped give no
			// message.
			if (!anySelected)
				Toast.makeText(getApplicationContext(), R.string.file_manager_nothing_selected, Toast.LENGTH_LONG).show();
		} else {
			if (!sdcardAvailable)
				Toast.makeText(this, R.string.no_sdcard_txt, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.no_internet_connection_txt, Toast.LENGTH_LONG).show();
		}
		
	}

	private void startDownload(ArrayList<BookHierarchy> waitingList) {
		downloadTask = new DownloadHierarchiesAsyncTask(waitingList);
		//onfinish this task call notifyDataChanged
		downloadTask.execute();
	}

	class OnActionListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_btn:
				download();
				break;
			case R.id.delete_btn:
				delete();
				break;
			case R.id.up_btn:
				up();
			default:
				break;
			}
			
		}

	}
	/**
	 * Tells whether the listed rows sit below another hierarchy: a first row whose hierarchy id is
	 * 0 means top level, so the up button stays hidden.
	 */
	private boolean hasUp() {
		boolean f = false;
		if(adapter.getCount() > 0) {
			BookHierarchy hierarchy = (BookHierarchy) adapter.getItem(0);
			int id = hierarchy.getHierarchy_id();
			if(id != 0)
				f = true;
		}
		return f;
	}

	/**
	 * Replaces this screen with a new instance that gets the first row's hierarchy id. The load
	 * task there looks up that id's parent and lists the parent's sections. No article extra is
	 * passed, so the new instance does not resolve an article.
	 */
	private void up( ) {
		BookHierarchy hierarchy = (BookHierarchy) adapter.getItem(0);
		int id = hierarchy.getHierarchy_id();
		if(id != 0) {
			Intent intent = new Intent(this, BooksFileManagerActivity.class);
			intent.putExtra("hierarchries_id_extra", id);
			intent.putExtra("book_id_extra", mainBookId);
			intent.putExtra("main_book_name_extra", mainBookName);
			this.finish();
			startActivity(intent);
		}
	}
	
	
	/**
	 * Any earlier dialog is dismissed first so confirmations never stack; dismissAllowingStateLoss
	 * does not fail if the state is already saved.
	 */
	private void showConfirmDialog() {
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		View.OnClickListener onOkClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismissAllowingStateLoss();
				}
				doDeleteCancel();
			}
		};
		dialog = new CancelDeleteHadithConfirmDialog(deleteList, cancelList, this, onOkClickListener);
		dialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");

	}
	
	/**
	 * Deletes run in a background task, but cancels happen right away on the UI thread: each row's
	 * flags are cleared and TreeManager stops the hierarchy under parentNode.
	 */
	private void doDeleteCancel() {
		if(deleteList != null) {
			startDelete(deleteList);
		}
		if(cancelList != null) {
			for (int i = 0; i < cancelList.size(); i++) {
				BookHierarchy hierarchy = cancelList.get(i);
				hierarchy.setDownloading(false);
				hierarchy.setWaitingDownload(false); 
				 TreeManager.stopHierarchy(parentNode, hierarchy.getId());
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * The deleted hierarchy is put at index 0 of the passed path list while its folder is built,
	 * then taken off again. Database rows are deleted before the files under the computed path.
	 */
	private void deleteHierarchy(BookHierarchy hierarchy, List<HierarchyArticle> hierarchies) {
		
		hierarchies.add(0, new HierarchyArticle(mainBookId, hierarchy.getBook_hierarchy_id()));
		
		DataBaseAccess db = getDataBaseAccess();
		db.deleteMutoonHierarchyVerses(hierarchy.getBook_hierarchy_id(), mainBookId);
		String basePath = Helper.getMutoonBasePath(getApplicationContext(), mainBookId, hierarchies, -1, true);
		// Taking the entry off restores the shared path list, so the next row in the delete loop
		// builds its own folder path.
		hierarchies.remove(0);
		File file = new File(basePath);
		Helper.recursivelyDeleteContanedFiles(file);
	}

	private void startDelete(ArrayList<BookHierarchy> hierarchiesToRemove) {
		deleteTask = new DeleteHierarchyAsyncTask(deleteList);
		deleteTask.execute();
	}
	
	
	/**
	 * Reloads the rows for the current level. It empties the list first, then rebuilds the book
	 * tree if needed and works out which node to show. It copies each row's transfer state from
	 * the tree and finally publishes and indexes the rows.
	 */
	class GetDownloadsAsyncTask extends AsyncTask<Void, Void, List<BookHierarchy>> {

		@Override
		protected void onPreExecute() {
			// Old checked positions would refer to rows that are about to be replaced.
			getListView().clearChoices();
			adapter.setDownloads(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<BookHierarchy> doInBackground(Void... params) {
			DataBaseAccess db = getDataBaseAccess();
			if(!TreeManager.hasBookRootNode(mainBookId)) {
				TreeManager.constructBookTree(mainBookId, db, false);
			}
			// An article id overrides the hierarchy extra with the hierarchy that holds the
			// article.
			if(article_id != -1) {
				Article article = db.getArticleWithId(article_id, mainBookId);
				hierarchyId = article.getHierarchy_id();
			}
			// The requested hierarchy is swapped for its parent. For example, asking for id 12
			// whose parent is 5 lists the sections of 5 and sets hierarchyId to 5. If either
			// lookup returns null, the book root is listed instead.
			BookHierarchy hier = db.getMutoonHierarchyWithId(hierarchyId);
			if(hier != null) {
				hier = db.getMutoonHierarchyWithId(hier.getHierarchy_id());
			}
			List<BookHierarchy> hierarchries;
			if(hierarchyId != -1 && hier != null) {
				parentNode = TreeManager.searchTreeForHierarchy(mainBookId, hier.getId(),
								hier.getHierarchy_id(), db, false);
				hierarchyId = hier.getId(); 
				hierarchries = db.listMutoonBookSectionsDownload(mainBookId, hierarchyId);
			} else {
				parentNode = TreeManager.getBookRootNode(mainBookId);
				hierarchries = db.lisMainMutoonBookBooksDownload(mainBookId);
			}
			hierarchies = parentNode.getHierarchyArticles();
			for (int i = 0; i < hierarchries.size(); i++) {
				BookHierarchy hierarchy = hierarchries.get(i);
				// The flags come from the tree so the rows show transfers that started before this
				// screen opened.
				hierarchy.setRemoving(TreeManager.isChildNodeRemoving(parentNode, hierarchy.getId()));
				hierarchy.setDownloading(TreeManager.isChildNodeDownloading(parentNode, hierarchy.getId()));
				hierarchy.setWaitingDownload(TreeManager.isChildNodeWaitingDownload(parentNode, hierarchy.getId()));
			}
			return hierarchries;
		}

		@Override
		protected void onPostExecute(List<BookHierarchy> result) {
			super.onPostExecute(result);
			if (result != null) {
				progresses = result;
				for (int i = 0; i < result.size(); i++)
					hierachyHash.put(result.get(i).getBook_hierarchy_id(), result.get(i));
				adapter.setDownloads(progresses);
				adapter.notifyDataSetChanged();
				// The up button is only ever made visible here, never hidden again.
				if(hasUp()) {
					findViewById(R.id.up_btn).setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Shows a blocking progress dialog while every row in its list loses its database rows and
	 * files, and each row's downloaded count is reset to 0.
	 */
	class DeleteHierarchyAsyncTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<BookHierarchy> deleteList;

		public DeleteHierarchyAsyncTask(ArrayList<BookHierarchy> deleteList2) {
			deleteList = deleteList2;
		}

		@Override
		protected void onPreExecute() {
			if (progress != null)
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			progress = ProgressDialog.show(
					BooksFileManagerActivity.this,
					getString(R.string.please_wait), "");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The elapsed time is measured only to be printed to standard output.
			long start = System.currentTimeMillis();
			for (int i = 0; i < deleteList.size(); i++) {
				BookHierarchy hierarchy = deleteList.get(i);
				hierarchy.setWaitingRemove(false);
				hierarchy.setRemoving(false);
				hierarchy.setChecked(false);
				deleteHierarchy(hierarchy, hierarchies);
				hierarchy.setDownloaded_articles_count(0);
			}
			long st = (System.currentTimeMillis() - start);
			System.out.println("final : " + st);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// dismiss the dialog and update the adapter to reflect the deleting
			adapter.notifyDataSetChanged();
			if (progress != null)
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			super.onPostExecute(result);
		}
	}

	/**
	 * Walks the waiting rows in order and stops at the next item once the task is cancelled. A row
	 * whose download TreeManager does not start has its waiting and downloading flags cleared.
	 */
	class DownloadHierarchiesAsyncTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<BookHierarchy> waitingList;

		public DownloadHierarchiesAsyncTask(ArrayList<BookHierarchy> waitingList) {
			this.waitingList = waitingList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = getDataBaseAccess();
			for (int j = 0; j < waitingList.size(); j++) {
				if (isCancelled())
					break;
				final BookHierarchy hierarchy = waitingList.get(j);
				hierarchy.setWaitingDownload(true);
				// finishHandler is passed on, so each article's result comes back as a message to
				// OnFinishDownlaodCallBack.
				boolean downloading = TreeManager.downloadHierarchy(parentNode, hierarchy.getId(), db,
								mainBookName, getApplicationContext(),
								true, finishHandler, mainBookId);
				if (!downloading) {
					hierarchy.setWaitingDownload(false);
					hierarchy.setDownloading(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	
	class OnFinishDownlaodCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// The identifier is decoded into an int array. Index 2 must match this book and index
			// 0 is the article id; messages for other books are ignored.
			String identifier = (String) msg.obj;
			int res[] = Helper.getMutoonArticleVerseBookFromIdentifier(identifier);
			if(res[2] == mainBookId) {
				int atricleId = res[0];
				DataBaseAccess db = getDataBaseAccess();
				List<HierarchyArticle> hierarchries = db.getMutoonArticleHierarchies(atricleId, mainBookId);
				boolean found = false;
				// The article id is first tried directly as a key; if that misses, the article's
				// hierarchies are searched in order and the first one listed here is used.
				BookHierarchy temp = hierachyHash.get(atricleId);
				switch (msg.what) {
				// On failure the row stops waiting. It stays marked as downloading only if its
				// tree node still has children downloading, and the downloaded count is unchanged.
				case -1: // article download failed
					if(temp == null) {
						for (int i = 0; i < hierarchries.size(); i++) {
							if(found)
								break;
							temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
							if(temp != null) {
								found = true;
								TreeNode child = parentNode.getChild(temp.getId());
								boolean downloading = child.isSomeChildrenDownloading();
								if(temp.isDownloading() || temp.isWaitingDownload()) {
									temp.setWaitingDownload(false);
									temp.setDownloading(downloading);
								}
							}
						}
					} else {
						TreeNode child = parentNode.getChild(temp.getId());
						boolean downloading = child.isSomeChildrenDownloading();
						if(temp.isDownloading() || temp.isWaitingDownload()) {
							temp.setWaitingDownload(false);
							temp.setDownloading(downloading);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				// Same state update as a failure, plus the row's downloaded count goes up by one.
				case 1: // article downloaded
					if(temp == null) {
						for (int i = 0; i < hierarchries.size(); i++) {
							if(found)
								break;
							temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
							if(temp != null) {
								found = true;
								TreeNode child = parentNode.getChild(temp.getId());
								boolean downloading = child.isSomeChildrenDownloading();
								if(temp.isDownloading() || temp.isWaitingDownload()) {
									temp.setWaitingDownload(false);
									temp.setDownloading(downloading);
								}
								temp.setDownloaded_articles_count(temp.getDownloaded_articles_count() + 1);
							}
						}
					} else {
						TreeNode child = parentNode.getChild(temp.getId());
						boolean downloading = child.isSomeChildrenDownloading();
						if(temp.isDownloading() || temp.isWaitingDownload()) {
							temp.setWaitingDownload(false);
							temp.setDownloading(downloading);
						}
						temp.setDownloaded_articles_count(temp.getDownloaded_articles_count() + 1);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}

	}
	
	class OnFinishRemoveCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// This identifier is decoded by another helper: index 0 must match this book and index
			// 1 is the article id.
			String identifier = (String) msg.obj;
			//for mutoon
			int res[] = Helper.getSuraVesreFromIdentify(identifier);
			if(res[0] == mainBookId) { // for mutoon
				int atricleId = res[1];
				DataBaseAccess db = getDataBaseAccess();
				List<HierarchyArticle> hierarchries =  db.getMutoonArticleHierarchies(atricleId, mainBookId);
				boolean found = false;
				switch (msg.what) {
				// When removal of an article starts, the row's downloaded count drops by one but
				// never below 0. Removing stays set while its node still has children being
				// removed.
				case 3: // article remove started
					for (int i = 0; i < hierarchries.size(); i++) {
						if (found)
							break;
						BookHierarchy temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
						if (temp != null) {
							found = true;
							TreeNode child = parentNode.getChild(temp.getId());
							boolean deleting = child.isSomeChildrenRemoving();
							temp.setWaitingRemove(false);
							temp.setRemoving(deleting);
							if(temp.getDownloaded_articles_count() > 0)
								temp.setDownloaded_articles_count(temp.getDownloaded_articles_count() - 1);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				// When removal finishes, only the waiting and removing flags are updated; the
				// count was already lowered when the removal started.
				case 4: // article removed
					for (int i = 0; i < hierarchries.size(); i++) {
						if (found)
							break;
						BookHierarchy temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
						if (temp != null) {
							found = true;
							TreeNode child = parentNode.getChild(temp.getId());
							boolean deleting = child.isSomeChildrenRemoving();
							temp.setWaitingRemove(false);
							temp.setRemoving(deleting);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
			return false;
		}

	}

	
}
