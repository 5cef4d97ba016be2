/*
 * Lists the hierarchies of one book that have downloaded content and lets the user check rows to
 * download, stop or delete them, or move up one level. GetDownloadsAsyncTask finds the current
 * node in the TreeManager tree, stores it in parentNode and fills the adapter. The download,
 * delete and cancel actions read the ListView's checked positions and then act on parentNode
 * through TreeManager. Download progress arrives as Messages on finishHandler, whose callback
 * finds the affected row through hierachyHash and updates its flags and counts. parentNode and
 * hierarchies are set only by the load task, so the actions rely on a finished load.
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

public class HadithFileMangerActivity extends FragmentActivity {
	
	private int mainBookId;
	private String mainBookName;
	private int hierarchyId;
	private HadithManagerDownloadAdapter adapter;
	/**
	 * Rows shown by the adapter; replaced by each load result in onPostExecute.
	 */
	private List<BookHierarchy> progresses;
	private GetDownloadsAsyncTask getDownloadsAsyncTask;
	private Handler finishHandler;
	private Handler finishRemoveHandler;
	private DownloadHierarchiesAsyncTask downloadTask;
	/**
	 * Rows queued by the latest download(), passed to DownloadHierarchiesAsyncTask.
	 */
	private ArrayList<BookHierarchy> waitingList;
	private TreeNode parentNode;
	/**
	 * Maps book_hierarchy_id to its row so Handler callbacks can find the row an article belongs
	 * to; loads add entries and nothing here removes them.
	 */
	private SparseArray<BookHierarchy> hierachyHash;
	private CancelDeleteHadithConfirmDialog dialog;
	/**
	 * deleteList and cancelList are rebuilt by delete() and then read by the confirmation dialog
	 * and doDeleteCancel().
	 */
	private ArrayList<BookHierarchy> deleteList;
	private ArrayList<BookHierarchy> cancelList;
	private ProgressDialog progress;
	private CancelHierarchyDownloadAsyncTask cancelTask;
	private DeleteHierarchyAsyncTask deleteTask;
	/**
	 * Ancestor chain of parentNode, used as the path prefix when the folder of a deleted hierarchy
	 * is resolved.
	 */
	private List<HierarchyArticle> hierarchies;
	/**
	 * When not -1, the load uses this article's hierarchy in place of the hierarchy extra.
	 */
	private int article_id;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Above API 25 the locale is applied by wrapping the base context; older levels get it
		// only from loadLocale in onCreate.
		if(android.os.Build.VERSION.SDK_INT>25){
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		}else{
			super.attachBaseContext(newBase);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.hadith_file_manager);
		addActionBarListners();
		// On a new instance progresses starts empty, so the map loop copies nothing; real rows
		// come from GetDownloadsAsyncTask.
		if(progresses == null) progresses = new ArrayList<BookHierarchy>();
		hierachyHash = new SparseArray<BookHierarchy>();
		for(int i = 0 ; i < progresses.size(); i++){
			hierachyHash.put(progresses.get(i).getBook_hierarchy_id(), progresses.get(i));
		}
		// -1 marks a missing extra; a hierarchyId of -1 makes the load list the book's top level.
		mainBookId = getIntent().getIntExtra("book_id_extra", -1);
		mainBookName =  getIntent().getStringExtra("main_book_name_extra");
		hierarchyId = getIntent().getIntExtra("hierarchries_id_extra", -1);
		article_id = getIntent().getIntExtra("article_id_extra",-1);
		adapter = new HadithManagerDownloadAdapter(this, progresses);
		ListView list = (ListView)findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((BookHierarchy)adapter.getItem(position)).toggle();
					adapter.notifyDataSetChanged();
				}
		});
		finishHandler = new Handler(new OnFinishDownlaodCallBack());
		finishRemoveHandler = new Handler(new OnFinishRemoveCallBack());
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadData();
	}

	

	private ListView getListView() {
		return (ListView)findViewById(android.R.id.list);
	}



	@Override
	protected void onStart() {
		// Handlers are registered on every start so progress messages from TreeManager and
		// DownloadFileManeger reach this instance's callback.
		TreeManager.registerHandler(mainBookId, finishHandler);
		DownloadFileManeger.registerHadithHandler(finishHandler);
		// The field is null only before the first load or after onStop cancelled one, so a normal
		// first start does not load twice.
		if(getDownloadsAsyncTask == null){
			loadData();
		}
		super.onStart();
	}

	



	private void addActionBarListners() {
		OnActionListner onClick = new OnActionListner();
		View v = findViewById(R.id.download_btn);
		v.setOnClickListener(onClick);
		v = findViewById(R.id.up_btn);
		v.setOnClickListener(onClick);
		v = findViewById(R.id.delete_btn);
		v.setOnClickListener(onClick);
	}
	
	/**
	 * Starts loading the downloaded hierarchies unless a load is already running.
	 */
	public void loadData(){
		
		// A new load starts only when none exists or the previous one finished; a pending or
		// running task is left to complete.
		if(getDownloadsAsyncTask == null 
				|| getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
			doGetDownloads();
		}
	}
	
	
	private void doGetDownloads(){
		if(getDownloadsAsyncTask == null 
				|| getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
		
			getDownloadsAsyncTask = new GetDownloadsAsyncTask();
			getDownloadsAsyncTask.execute();
		}
			
	}
	
	@Override
	public void onStop(){
		// An unfinished load is cancelled and the field cleared, which makes the next onStart
		// start a fresh load.
		if(getDownloadsAsyncTask != null
				&& getDownloadsAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
			
			getDownloadsAsyncTask.cancel(true);
			getDownloadsAsyncTask = null;
		}
		if(progress != null){
            try{
                progress.dismiss();
            }catch (Exception e){
            }
		}
		super.onStop();
	}
	
	
	class GetDownloadsAsyncTask extends AsyncTask<Void, Void, List<BookHierarchy>>{
		

		@Override
		protected void onPreExecute() {
			// Selection and rows are cleared first so stale checked positions cannot point at rows
			// of the previous list.
			getListView().clearChoices();
			adapter.setDownloads(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected List<BookHierarchy> doInBackground(Void... arg0) {
			DataBaseAccess db = getDataBaseAccess();
			List<BookHierarchy> hierarchries = null;
			// The book tree is built once and reused by later loads.
			if(TreeManager.hasBookRootNode(mainBookId) == false){
					TreeManager.constructBookTree(mainBookId, db, true);
			}
			
			if(article_id != -1){
				Article article = db.getArticleWithId(article_id, mainBookId);
				hierarchyId = article.getHierarchy_id();
			}
			// The requested hierarchy is looked up and then replaced by its parent, so the list
			// shows the parent's downloaded children; for hierarchy 7 under parent 3, the sections
			// under 3, including 7, are listed. A missing parent falls back to the book root.
			BookHierarchy hier = db.getHierarchyWithId(hierarchyId);
			if(hier != null){
				hier = db.getHierarchyWithId(hier.getHierarchy_id());
			}
			if(hierarchyId != -1 && hier != null){
				parentNode = TreeManager.searchTreeForHierarchy(mainBookId, hier.getId(), hier.getHierarchy_id(), db, true);
				hierarchyId = hier.getId();
				hierarchries = db.listBookSectionsDownloaded(mainBookId, hierarchyId);
			}else{
				parentNode = TreeManager.getBookRootNode(mainBookId);
				hierarchries = db.lisMainBookBooksDownloaded(mainBookId);
			}
			hierarchies = parentNode.getHierarchyArticles();
			// Each row takes its removing, downloading and waiting flags from the tree, so work
			// already in progress shows in the list.
			for(int i = 0; i < hierarchries.size(); i++){
				BookHierarchy hierarchy = hierarchries.get(i);
				hierarchy.setRemoving(TreeManager.
						isChildNodeRemoving(parentNode, hierarchy.getId()));
				hierarchy.setDownloading(TreeManager.
						isChildNodeDownloading(parentNode, hierarchy.getId()));
				hierarchy.setWaitingDownload(TreeManager.
						isChildNodeWaitingDownload(parentNode, hierarchy.getId()));
			}
			return hierarchries;
		}

		

		@Override
		protected void onPostExecute(List<BookHierarchy> result) {
			super.onPostExecute(result);
			if(result != null){
				progresses = result;
				for(int i = 0; i < result.size(); i++)
					hierachyHash.put(result.get(i).getBook_hierarchy_id(), result.get(i));
				adapter.setDownloads(progresses);
				adapter.notifyDataSetChanged();
				// The up button is only made visible here, never hidden.
				if(hasUp()){
					View view = findViewById(R.id.up_btn);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Sorts the checked rows into those to delete and those to stop, then asks for confirmation.
	 */
	private void delete(){
		boolean canRead = Helper.isSDCardAvailable(this);
		if(canRead){
			deleteList = new ArrayList<BookHierarchy>();
			cancelList = new ArrayList<BookHierarchy>();
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			boolean some = false;
			for(int i = 0 ; i < checked.size(); i++){
				int position = checked.keyAt(i);
				if(checked.valueAt(i)){
					some = true;
					BookHierarchy hierarchy = (BookHierarchy)adapter.getItem(position);
					if(hierarchy != null){
						// State 1 means removable and state 2 means a download can be stopped; a
						// removable row with no downloaded articles and any other state are
						// unchecked in both the row and the list so nothing acts on them.
						int deleteState = TreeManager.canHierarchyBeRemovedOrStopped(parentNode, hierarchy.getId());
						// 1: can be removed, 2: can be stopped
						if(deleteState == 1 && hierarchy.getDownloaded_articles_count() != 0){
							deleteList.add(hierarchy);
						}else if(deleteState == 2){
							cancelList.add(hierarchy);
						}else{
							hierarchy.setChecked(false);
							checked.put(position, false);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
			// Checked rows that are none of them actionable get one message, an empty selection
			// gets another, and otherwise the dialog decides whether doDeleteCancel runs.
			if(deleteList.size() == 0 && cancelList.size() == 0 && some){
				Toast toast = Toast.makeText(getApplicationContext(), R.string.nothing_to_be_deleted_msg, Toast.LENGTH_LONG);
				toast.show();
			}else if(!some){
				Toast toast = Toast.makeText(this, R.string.file_manager_nothing_selected, Toast.LENGTH_LONG);
				toast.show();
			}else{
				showConfirmDialog();
			}
		}else{
			Toast toast = Toast.makeText(this, R.string.no_sdcard_txt, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	private DataBaseAccess getDataBaseAccess(){
		return ((MohafezApplication)getApplication()).getDataBaseAccess();
	}
	
	/**
	 * Queues every checked row the tree allows to download and starts a task to send them to
	 * TreeManager.
	 */
	private void download(){
		boolean canRead = Helper.isSDCardAvailable(this);
		boolean canConnect = Helper.isNetworkAvailable(getApplicationContext());
		waitingList = new ArrayList<BookHierarchy>();
		if(canRead && canConnect){
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			boolean some = false;
			for(int i = 0 ; i < checked.size(); i++){
				int position = checked.keyAt(i);
				if(checked.valueAt(i)){
					some = true;
					BookHierarchy hierarchy = (BookHierarchy)adapter.getItem(position);
					hierarchy.setChecked(false);
					if(hierarchy != null){
						boolean downloading = TreeManager.canHierarchyBeDownloaded(parentNode, hierarchy.getId());
						// A row is queued only while it is incomplete; 10 of 10 articles
						// downloaded skips it, 4 of 10 queues it.
						downloading &= hierarchy.getDownloaded_articles_count() != hierarchy.getArticles_count();
						if(downloading){
							hierarchy.setWaitingDownload(downloading);
							hierarchy.setDownloading(false);
							waitingList .add(hierarchy);
						}
					}
				}
			}
			// The selection is cleared once collected so the next action starts empty.
			checked.clear();
			adapter.notifyDataSetChanged();
			// An empty list still starts a task, whose loop then does nothing.
			startDownload(waitingList);
			if(!some){
				Toast toast = Toast.makeText(getApplicationContext(), R.string.file_manager_nothing_selected, Toast.LENGTH_LONG);
				toast.show();
			}
		}else if(!canRead){
			Toast toast = Toast.makeText(this, R.string.no_sdcard_txt, Toast.LENGTH_LONG);
			toast.show();
		}else{
			Toast toast = Toast.makeText(this, R.string.no_internet_connection_txt, Toast.LENGTH_LONG);
			toast.show();
		}
	}



	private void startDownload(ArrayList<BookHierarchy> waitingList) {
		downloadTask =  new DownloadHierarchiesAsyncTask(waitingList);
		downloadTask.execute();
	}
	
	/**
	 * A parent id of 0 on the first row marks the top level, where no up button is shown.
	 */
	private boolean hasUp(){
		boolean result = false;
		if(adapter.getCount() > 0){
			BookHierarchy hierarchy = (BookHierarchy)adapter.getItem(0);
			int id = hierarchy.getHierarchy_id();
			if(id != 0) result = true;
		}
		return result;
	}
	
	/**
	 * Restarts the activity with the current rows' parent id; the new load replaces that id with
	 * its parent, so the list shows the level that contains the current parent.
	 */
	private void up(){
		BookHierarchy hierarchy = (BookHierarchy)adapter.getItem(0);
		int id = hierarchy.getHierarchy_id();
		if(id != 0){
			Intent intent = new Intent(this, HadithFileMangerActivity.class);
			intent.putExtra("hierarchries_id_extra", id);
			intent.putExtra("book_id_extra", mainBookId);
			intent.putExtra("main_book_name_extra", mainBookName);
			finish();
			startActivity(intent);
		}
	}
	
	class OnActionListner implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.delete_btn : 
				delete();
				break;
			case R.id.download_btn:
				download();
				break;
			case R.id.up_btn:
				up();
				break;
			}
			
		}
		
	}
	
	
	class DownloadHierarchiesAsyncTask extends AsyncTask<Void, Void, Void>{

		
		private ArrayList<BookHierarchy> waitingList;

		public DownloadHierarchiesAsyncTask(ArrayList<BookHierarchy> list){
			waitingList = list;
		}
		
		

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = getDataBaseAccess();
			// The loop checks isCancelled, so startCancel's cancel(true) stops any rows not yet
			// handed over.
			for(int j = 0 ; j < waitingList.size() && !isCancelled(); j++){
				BookHierarchy hierarchy = waitingList.get(j);
				hierarchy.setWaitingDownload(true);
				// A false result means the hierarchy was not queued, so its flags are reset and
				// the row does not stay marked as waiting.
				boolean downloading = TreeManager.downloadHierarchy(parentNode, hierarchy.getId(), db, mainBookName, getApplicationContext(),true, finishHandler,mainBookId);
				if(downloading == false){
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
	
	/**
	 * msg.obj is decoded by Helper into a book id and an article id; messages for other books are
	 * ignored. The first of the article's hierarchies found in hierachyHash is taken as the
	 * visible row. what -1 reports a failed article and 1 a finished one.
	 */
	class OnFinishDownlaodCallBack implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			String identifier = (String)msg.obj;
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			if(res[0] == mainBookId){
				int atricleId = res[1];
				DataBaseAccess db = getDataBaseAccess();
				List<HierarchyArticle> hierarchries = db.getArticleHierarchies(atricleId, mainBookId);
				boolean found = false;
				switch(msg.what){
				// download failed
				case -1:
					for(int i = 0 ; i < hierarchries.size() && !found; i++){
						
						BookHierarchy temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
						if( temp != null){
							found = true;
							TreeNode child = parentNode.getChild(temp.getId());
							// The row keeps its downloading flag while any other child of its node
							// is still downloading.
							boolean downloading = child.isSomeChildrenDownloading();
							if(temp.isDownloading() || temp.isWaitingDownload() ){
								temp.setWaitingDownload(false);
								temp.setDownloading(downloading);
							}
						}
					}
					adapter.notifyDataSetChanged();
					break;
					
				// download finished
				case 1:
				
					for(int i = 0 ; i < hierarchries.size() && !found; i++){
						BookHierarchy temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
						if(temp != null){
							found = true;
							TreeNode child = parentNode.getChild(temp.getId());
							boolean downloading = child.isSomeChildrenDownloading();
							if(temp.isDownloading() || temp.isWaitingDownload()){
								temp.setWaitingDownload(false);
								temp.setDownloading(downloading);
							}
							
							// Each finished article adds one, e.g. 3 of 10 becomes 4 of 10.
							temp.setDownloaded_articles_count(temp.getDownloaded_articles_count() + 1);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
				
			}
			// Returning false lets the Handler run its own handleMessage after this callback.
			return false;
		}
		
	}
	
	
	/**
	 * Stops each listed hierarchy through TreeManager off the UI thread.
	 */
	class CancelHierarchyDownloadAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private ArrayList<BookHierarchy> cancelList;

		public CancelHierarchyDownloadAsyncTask(ArrayList<BookHierarchy> list){
			cancelList = list;
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = ((MohafezApplication)getApplication()).getDataBaseAccess();
			for(int j = 0; j < cancelList.size(); j++){
				BookHierarchy hierarchy = cancelList.get(j);
				TreeManager.stopHierarchy(parentNode, hierarchy.getId());
			}
			return null;
		}
		
		
	}
	
	/**
	 * Deletes the files and database rows of each listed hierarchy behind a progress dialog.
	 */
	class DeleteHierarchyAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private ArrayList<BookHierarchy> deleteList;
		

		public DeleteHierarchyAsyncTask(ArrayList<BookHierarchy> list) {
			deleteList = list;
		}



		@Override
		protected void onPreExecute() {
			// Dismissal is wrapped because the dialog's window may already be gone, as after
			// onStop.
			if(progress != null) {
				try {
					progress.dismiss();
				}catch (Exception e){

				}

			}
			progress = ProgressDialog.show(HadithFileMangerActivity.this, 
					getString(R.string.please_wait), "");
			super.onPreExecute();
		}



		@Override
		protected Void doInBackground(Void... params) {
			long start = System.currentTimeMillis();
			for(int i = 0; i < deleteList.size(); i++){
				BookHierarchy hierarchy = deleteList.get(i);
				// Flags are cleared and the count set to 0 so the row shows nothing downloaded
				// once its files are removed.
				hierarchy.setWaitingRemove(false);
				hierarchy.setRemoving(false);
				hierarchy.setChecked(false);
				deleteHierarchy(hierarchy, hierarchies);
				hierarchy.setDownloaded_articles_count(0);
			}
			System.out.println("final : " + (System.currentTimeMillis() - start));
			return null;
		}



		@Override
		protected void onPostExecute(Void result) {
			if(progress != null) {
				try {
					progress.dismiss();
				}catch (Exception e){

				}

			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * Runs on the delete task's thread. The hierarchy is put at the head of the shared ancestor
	 * list so getHadithBasePath resolves this hierarchy's own folder; it is removed again so the
	 * next item starts from the same chain. Database rows go before the files.
	 */
	private void deleteHierarchy(BookHierarchy hierarchy, 
			List<HierarchyArticle> hierarchies){
		hierarchies.add(0, new HierarchyArticle(mainBookId, 
				hierarchy.getBook_hierarchy_id()));
		long start = System.currentTimeMillis();
		DataBaseAccess db = getDataBaseAccess();
		db.deleteHadithHierarchyArticles(hierarchy.getBook_hierarchy_id(), mainBookId);
		String basePath = Helper.getHadithBasePath(getApplicationContext(), mainBookId, 
				hierarchies, true);
		hierarchies.remove(0);
		File file = new File(basePath);
		Helper.recursivelyDeleteContanedFiles(file);
		System.out.println("delete time: " + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Runs the delete task on the deleteList field rather than the argument.
	 */
	private void startDelete(ArrayList<BookHierarchy> hierarchiesToRemove) {
		deleteTask = new DeleteHierarchyAsyncTask(deleteList);
		deleteTask.execute();
	}
	
	/**
	 * Cancelling the download task drops whatever it has not yet queued; the listed hierarchies
	 * are then stopped on a background task.
	 */
	private void startCancel(ArrayList<BookHierarchy> cancelList) {
		if(downloadTask != null){
			downloadTask.cancel(true);
		}
		if(cancelList.size() > 0){
			cancelTask =  new CancelHierarchyDownloadAsyncTask(cancelList);
			cancelTask.execute();
		}
	}
	
	
	
	private void showConfirmDialog(){
		// Any earlier dialog is dismissed so only one confirmation is open at a time.
		if(dialog != null){
			dialog.dismissAllowingStateLoss();
		}
		View.OnClickListener onOkClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismissAllowingStateLoss();
				}
				doDeleteCancel();
			}
		};
		// The dialog receives both lists; pressing OK dismisses it and runs doDeleteCancel.
		dialog = new CancelDeleteHadithConfirmDialog(deleteList, cancelList,
					HadithFileMangerActivity.this , onOkClickListener);
		dialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");
	}

	/**
	 * Deletes run on a background task, while stops are issued directly on the UI thread with each
	 * row's flags reset first.
	 */
	private void doDeleteCancel() {
		if(deleteList != null){
			startDelete(deleteList);
		}
		if(cancelList != null){
			for(int i = 0 ; i < cancelList.size(); i++){
				BookHierarchy hierarchy = cancelList.get(i);
				hierarchy.setDownloading(false);
				hierarchy.setWaitingDownload(false);
				hierarchy.setChecked(false);
				TreeManager.stopHierarchy(parentNode, hierarchy.getId());
			}
		}
		// Clearing the selection keeps the next action from reusing these rows.
		getListView().getCheckedItemPositions().clear();
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * what 3 reports a removed child article and decrements the first matching row's count without
	 * going below 0; what 4 uses the decoded id itself as the hierarchy key and only refreshes the
	 * removing flags.
	 */
	class OnFinishRemoveCallBack implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			String identifier = (String)msg.obj;
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			if(res[0] == mainBookId){
				int atricleId = res[1];
				DataBaseAccess db = getDataBaseAccess();
				List<HierarchyArticle> hierarchries = db.getArticleHierarchies(atricleId, mainBookId);
				boolean found;
				switch(msg.what){
				// a child article was removed
				case 3:
					found = false;
					for(int i = 0 ; i < hierarchries.size() && !found; i++){
						BookHierarchy temp = hierachyHash.get(hierarchries.get(i).getBookHierarchyId());
						if(temp != null){
							found = true;
							TreeNode child = parentNode.getChild(temp.getId());
							boolean removing = child.isSomeChildrenRemoving();
							temp.setWaitingRemove(false);
							temp.setRemoving(removing);
							if(temp.getDownloaded_articles_count() > 0){
								temp.setDownloaded_articles_count(temp.getDownloaded_articles_count() - 1);
							}
						}
					}
					adapter.notifyDataSetChanged();
					break;
					
				// a parent hierarchy was removed
				case 4:
					BookHierarchy temp = hierachyHash.get(res[1]);
					if(temp != null){
						// The row stays marked removing while any child of its node is still being
						// removed.
						boolean removing = parentNode.getChild(temp.getId()).isSomeChildrenRemoving();
						temp.setWaitingRemove(false);
						temp.setRemoving(removing);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
			return false;
		}
		
	}

	

}
