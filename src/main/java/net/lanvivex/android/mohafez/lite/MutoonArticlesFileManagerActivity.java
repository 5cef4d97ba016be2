/*
 * Shows the mutoon articles under one hierarchy level of a book as a multi-select list, from which
 * the user can queue downloads, delete downloaded verses, cancel running downloads or move up a
 * level. GetDownloadsAsyncTask reads the articles from the database, builds or finds the book tree
 * in TreeManager, and stores the TreeNode whose children are the listed articles in parentNode.
 * The download, delete and cancel actions all pass parentNode and an article id to TreeManager.
 * Progress arrives as Handler messages on finishHandler, which is registered with TreeManager and
 * DownloadFileManeger in onStart. articlesHash maps an article id to its row object so that each
 * message updates the right row before the adapter redraws.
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

import net.lanvivex.android.mohafez.lite.adapters.MutoonArticlesFileManagetAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.TreeManager;
import net.lanvivex.android.mohafez.lite.helpers.TreeNode;

public class MutoonArticlesFileManagerActivity extends FragmentActivity {
    
    /**
     * The current load task; a null or FINISHED task means loadData may start a new one.
     */
    private GetDownloadsAsyncTask getDownloadsAsyncTask;

    private MutoonArticlesFileManagetAdapter adapter;

    /**
     * Filled from intent extras, where -1 means the extra was absent; an article_id of -1 makes
     * the load take the first article of the book as the starting point.
     */
    private int hierarchyId, article_id,mainBookId;
    
    private String mainBookName;

    private Handler finishHandler,finishRemoveHandler;
    
    /**
     * Backing list handed to the adapter; it is replaced by each finished load.
     */
    private List<MutoonArticle> progresses;

    private List<HierarchyArticle> hierarchies;
    
    /**
     * Tree node whose children are the listed articles, set by the background load and read by
     * every action and message callback.
     */
    private TreeNode parentNode;

    /**
     * waitingList is filled by download(); deleteList and cancelList are filled by delete() and
     * used after the confirm dialog.
     */
    private ArrayList<MutoonArticle> waitingList,deleteList,cancelList;
    
    private DeleteHierarchyAsyncTask deleteTask;

    private DownloadHierarchiesAsyncTask downloadTask;
    
    /**
     * Keyed by getMutoonArticleId, so the handler callbacks can find a row from the id decoded out
     * of a message.
     */
    private SparseArray<MutoonArticle> articlesHash;
    
    private CancelDeleteHadithConfirmDialog dialog;
    
    private ProgressDialog progress;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void attachBaseContext(Context newBase) {
      // Above API 25 the base context is wrapped by Helper.loadLocale; older versions keep newBase
      // unchanged.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
        super.attachBaseContext(Helper.loadLocale(newBase,getApplication()));
      } else {
        super.attachBaseContext(newBase);
      }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.loadLocale(getApplicationContext(),
				getApplication());
        setContentView(R.layout.hadith_file_manager);
        addActionBarListners();
        // On a new instance the list starts empty, so the loop below adds nothing; rows reach
        // articlesHash when the load finishes.
        if (progresses == null)
            progresses = new ArrayList<MutoonArticle>();
        articlesHash=new SparseArray<MutoonArticle>();
        for (int i = 0; i < progresses.size(); i++) {
			articlesHash.put(progresses.get(i).getMutoonArticleId(), progresses.get(i));
		}
        mainBookId=getIntent().getIntExtra("book_id_extra", -1);
        mainBookName=getIntent().getStringExtra("main_book_name_extra");
        hierarchyId = getIntent().getIntExtra("hierarchries_id_extra",
                -1);
        article_id = getIntent()
                .getIntExtra("article_id_extra", -1);
        adapter = new MutoonArticlesFileManagetAdapter(this, progresses);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            	((MutoonArticle) adapter.getItem(position)).toggle();
                adapter.notifyDataSetChanged();
            }
        });
        
		// Both handlers are built on the main thread, so their callbacks run there and may touch
		// the adapter.
		finishHandler=new Handler(new OnFinishDownlaodCallBack());
		finishRemoveHandler=new Handler(new OnFinishRemoveCallBack());
        // Multiple choice mode makes getCheckedItemPositions report every selected row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Starts the first load; the onStart call that follows skips loading because this task
        // already exists.
        loadData();
    }

    private ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onStart() {      
    	// A load only runs here once onStop has cancelled and cleared the earlier task.
    	if (getDownloadsAsyncTask == null)
    		loadData();
    	// The same finishHandler receives both tree progress and file download messages for this
    	// book.
    	TreeManager.registerHandler(mainBookId, finishHandler);
    	DownloadFileManeger.registerMutoonHandler( finishHandler);
        super.onStart();
    }

    private void addActionBarListners() {
        View.OnClickListener onClick = new OnActionListner();

        View v = findViewById(R.id.download_btn);
        v.setOnClickListener(onClick);

        v = findViewById(R.id.up_btn);
        v.setOnClickListener(onClick);
        
        v = findViewById(R.id.delete_btn);
        v.setOnClickListener(onClick);

    }

    public void loadData() {
        // A load that is still running is left alone rather than started a second time.
        if (getDownloadsAsyncTask == null
                || getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            doGetDownloads();
        }
    }

    private void doGetDownloads() {
        if (getDownloadsAsyncTask == null
                || getDownloadsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDownloadsAsyncTask = new GetDownloadsAsyncTask();
            getDownloadsAsyncTask.execute();
        }
    }

    @Override
    public void onStop() {
        // An unfinished task is cancelled and cleared on stop so that onStart starts a fresh one.
        if (getDownloadsAsyncTask != null
                && getDownloadsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getDownloadsAsyncTask.cancel(true);
            getDownloadsAsyncTask = null;
        }
       
        // Any exception thrown by dismiss is swallowed so that stopping always reaches
        // super.onStop.
        if(progress !=null){
        	try {
            	progress.dismiss();    		
			} catch (Exception e) {
			}
        }

        super.onStop();
    }

    /**
     * Sorts the checked rows into a delete list and a cancel list using
     * TreeManager.canHierarchyBeRemovedOrStopped, then either shows a toast or asks for
     * confirmation.
     */
    private void delete() {
        boolean sdcardAvailable=Helper.isSDCardAvailable(this);
        if(sdcardAvailable){
            deleteList = new ArrayList<MutoonArticle>();
            cancelList = new ArrayList<MutoonArticle>();
        	SparseBooleanArray checked=getListView().getCheckedItemPositions(); 
        	boolean anyChecked=false;
        	for(int i=0;i<checked.size();i++){
        		int position=checked.keyAt(i);
        		// The checked array can hold positions whose value is false, so only true entries
        		// count as selected.
        		if(checked.valueAt(i)){
        			anyChecked=true;
            		MutoonArticle article =  (MutoonArticle) adapter.getItem(position);
            		article.setChecked(false);
            		if (article != null){
            			// 1: can be deleted, 2: can be stopped
            			int deleteState=TreeManager.canHierarchyBeRemovedOrStopped(parentNode, article.getMutoonArticleId());
            			// A removable row goes on the delete list only if it has some downloaded
            			// verses; state values other than 1 and 2 are ignored.
            			if( deleteState==1 && article.getDownloadVersesCount()!=0){
            				deleteList.add(article);
                            article.setWaitingRemove(false);
                            article.setRemoving(false);
            			}else if(deleteState==2){
            				cancelList.add(article);
            			}
            		}
        		}
        	}
        	checked.clear();
        	// The loop cleared each article's checked flag, so this redraw shows the rows as
        	// unselected.
        	adapter.notifyDataSetChanged();
        	
        	// For example, if three rows are checked but two are removable with zero downloaded
        	// verses and one gives state 0, both lists stay empty while anyChecked is true, so the
        	// nothing-to-delete message shows.
        	if((deleteList.size()==0 && cancelList.size()==0) && anyChecked)
        		Toast.makeText(getApplicationContext(), R.string.nothing_to_be_deleted_msg,Toast.LENGTH_LONG).show();
            else if(!anyChecked){
            	Toast.makeText(this, R.string.file_manager_nothing_selected,Toast.LENGTH_LONG).show();
            }else{            
            	showConfirmDialog();
            }
    	}else{
    		Toast.makeText(this, R.string.no_sdcard_txt,Toast.LENGTH_LONG).show();
    	}
    }

	private DataBaseAccess getDataBaseAccess() {
		return ((MohafezApplication)getApplication()).getDataBaseAccess();
	}
	
    /**
     * Needs both an SD card and a network; the SD card is tested first, so when both are missing
     * only the SD card message appears.
     */
    private void download() {
        boolean sdcardAvailable=Helper.isSDCardAvailable(this);
        boolean isNetworkAvailable=Helper.isNetworkAvailable(getApplicationContext());
        waitingList = new ArrayList< MutoonArticle>();
        if(sdcardAvailable && isNetworkAvailable){
        	SparseBooleanArray checked=getListView().getCheckedItemPositions(); 
        	boolean anySelected=false;
        	for(int i=0;i<checked.size();i++){
        		int position=checked.keyAt(i);
        		
        		if(checked.valueAt(i)){
        			anySelected=true;
        			MutoonArticle article = (MutoonArticle) adapter.getItem(position);
        			article.setChecked(false);
            		if (article != null){
            			boolean downloading=TreeManager.canHierarchyBeDownloaded(parentNode, article.getMutoonArticleId());

            			// A row is skipped once every verse is downloaded; for example 10 of 10 is
            			// excluded while 4 of 10 is queued.
            			downloading&=article.getDownloadVersesCount()!=article.getVersesCount();
            			
                        if(downloading){
            				article.setWaitingDownload(downloading);
            				article.setDownloading(false);
            				waitingList.add(article);
            			}
            		}
        		}
        	}
        	checked.clear();
        	adapter.notifyDataSetChanged();
        	// Runs even when no row qualified; the task then loops over an empty list.
        	startDownload(waitingList);
        	if(!anySelected){
            	Toast.makeText(getApplicationContext(), R.string.file_manager_nothing_selected,Toast.LENGTH_LONG).show();
        	}
        }else if(!sdcardAvailable){
        	Toast.makeText(this, R.string.no_sdcard_txt, Toast.LENGTH_LONG).show();
        }else{
        	Toast.makeText(this, R.string.no_internet_connection_txt, Toast.LENGTH_LONG).show();
        }
    }

    private void startDownload(ArrayList<MutoonArticle> waitingList) {
    	downloadTask=new DownloadHierarchiesAsyncTask(waitingList);
    	downloadTask.execute();
	}

    /**
     * Decides from the first row's hierarchy whether a parent level exists; an empty list or a
     * hierarchy id of -1 means no up button.
     */
    private boolean hasUp() {
        if (adapter.getCount() > 0) {
        	MutoonArticle article =  (MutoonArticle) adapter.getItem(0);
            DataBaseAccess db = getDataBaseAccess();
            BookHierarchy hierarchy = db.getMutoonHierarchyWithId(article.getMutoonHierarchyId());  

            if (hierarchy != null && hierarchy.getBook_hierarchy_id() != -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Opens BooksFileManagerActivity on the first row's hierarchy and closes this screen; a
     * hierarchy id of 0 leaves the screen as it is.
     */
    private void up() {
        MutoonArticle hierarchy = (MutoonArticle) adapter.getItem(0);
        int id = hierarchy.getMutoonHierarchyId();

        if (id != 0) {
            Intent intent=new Intent(this,BooksFileManagerActivity.class);
            intent.putExtra("hierarchries_id_extra",id);
            intent.putExtra("book_id_extra", mainBookId);
            intent.putExtra("main_book_name_extra", mainBookName);            
            finish();
            startActivity(intent);
        }
    }
    
    private void showConfirmDialog() {
    	// Any earlier confirm dialog is dismissed first so only one is showing;
    	// dismissAllowingStateLoss avoids an exception if state was already saved.
    	if (dialog != null)
            dialog.dismissAllowingStateLoss();

        View.OnClickListener onOkClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismissAllowingStateLoss();
				// Runs only after the user confirms, using the delete and cancel lists filled by
				// delete().
				doDeleteCancel();
			}
		};

		dialog = new CancelDeleteHadithConfirmDialog(deleteList,cancelList, this,
				onOkClickListener,false);
        dialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");
    }
    
    /**
     * Deletion runs in a background task, while each cancel is done at once by clearing the row
     * flags and calling TreeManager.stopHierarchy.
     */
    private void doDeleteCancel() {
    	if(deleteList!=null){
    		startDelete(deleteList);
    	}
    	if(cancelList!=null){
    		for (int i = 0; i < cancelList.size(); i++) {
    			MutoonArticle article=cancelList.get(i);
        		article.setDownloading(false);
        		article.setWaitingDownload(false);
        		TreeManager.stopHierarchy(parentNode, article.getMutoonArticleId());
    		}
    	}
    	// Redraws now so the cancelled rows lose their progress state straight away.
    	adapter.notifyDataSetChanged();

	}

    /**
     * Removes the article's verse rows for this book from the database, then deletes the files
     * under the path built from the book, the hierarchy list and the article id; it runs on the
     * delete task's background thread.
     */
    private void deleteArticle(MutoonArticle article,List<HierarchyArticle> hierarchies) {
        DataBaseAccess db = getDataBaseAccess();
        db.deleteMutoonHierarchyArticleVerses(article.getMutoonArticleId(),mainBookId);
    	    
        String basePath=Helper.getMutoonBasePath(getApplicationContext(), mainBookId, hierarchies, article.getMutoonArticleId(),true);
        
        File file=new File(basePath);
        Helper.recursivelyDeleteContanedFiles(file);
    }
    
    private void startDelete(ArrayList<MutoonArticle> hierarchiesToRemove) {
    	// Passes the deleteList field filled by delete() to the task.
    	deleteTask=new DeleteHierarchyAsyncTask(deleteList);
    	deleteTask.execute();
    }
    
    /**
     * Handles download progress for this screen's book; messages for other books are ignored.
     */
    class OnFinishDownlaodCallBack implements Handler.Callback{

		@Override
        public boolean handleMessage(Message msg) {
			String identify=(String) msg.obj;
			// The code reads index 2 of the decoded identifier as the book id and index 0 as the
			// article id.
			int[] res=Helper.getMutoonArticleVerseBookFromIdentifier(identify);
			if(res[2]==mainBookId){
				int atricleId=res[0];
				MutoonArticle temp=articlesHash.get(atricleId);
				switch (msg.what) {
				// Code 1 means a verse finished, so the downloaded count rises by one and the
				// downloading flag is recomputed from the article's tree node.
				case 1:
					if(temp!=null){
						TreeNode child=parentNode.getChild(temp.getMutoonArticleId());
						boolean downloading=child.isSomeChildrenDownloading();
						// Flags only change for a row that was already waiting or downloading, so
						// an idle row is not marked as busy.
						if(temp.isDownloading()||temp.isWaitingDownload()){
							temp.setWaitingDownload(false);
							temp.setDownloading(downloading);
						}
						temp.setDownloadVersesCount(temp.getDownloadVersesCount()+1);
					}			
					adapter.notifyDataSetChanged();
					break;
				// Code -1 recomputes the flags but leaves the downloaded count unchanged.
				case -1:
					if(temp!=null){
						TreeNode child=parentNode.getChild(temp.getMutoonArticleId());
						boolean downloading=child.isSomeChildrenDownloading();
						if(temp.isDownloading()||temp.isWaitingDownload()){
							temp.setWaitingDownload(false);
							temp.setDownloading(downloading);
						}						
					}	

					adapter.notifyDataSetChanged();
					break;
				}			
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}

    }
    
    class OnFinishRemoveCallBack implements Handler.Callback{

		@Override
        public boolean handleMessage(Message msg) {
			String identify=(String) msg.obj;
			// Here index 0 of the decoded identifier is read as the book id and index 1 as the
			// article id.
			int[] res=Helper.getSuraVesreFromIdentify(identify);
			if(res[0]==mainBookId){
				int atricleId=res[1];
				MutoonArticle temp=articlesHash.get(atricleId);
				switch (msg.what) {
				// Code 3 means one verse was removed; the count falls by one but never below zero,
				// and the removing flag is recomputed from the tree node.
				case 3:
					if(temp!=null){
						TreeNode child=parentNode.getChild(temp.getMutoonArticleId());
						boolean removing=child.isSomeChildrenRemoving();
						temp.setWaitingRemove(false);
						temp.setRemoving(removing);
						if(temp.getDownloadVersesCount()>0)
							temp.setDownloadVersesCount(temp.getDownloadVersesCount()-1);
					}			
					adapter.notifyDataSetChanged();
					break;
				// Code 4 clears both remove flags without changing the count.
				case 4:
					if(temp!=null){
						temp.setWaitingRemove(false);
						temp.setRemoving(false);
					}	
					adapter.notifyDataSetChanged();
					break;
				}			
			}
			return false;
		}

    }
    
    /**
     * Deletes each listed article in the background behind a progress dialog and sets its
     * downloaded count to 0 afterwards; the rows are redrawn in onPostExecute.
     */
    class DeleteHierarchyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the outer deleteList and holds the list passed in at construction.
         */
        private ArrayList<MutoonArticle> deleteList;
        
        public DeleteHierarchyAsyncTask(ArrayList<MutoonArticle> list) {
			deleteList=list;
        }

        @Override
        protected void onPreExecute() {
            // Any earlier progress dialog is dismissed so that only one is shown.
            if (progress != null) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
            progress = ProgressDialog.show(
            		MutoonArticlesFileManagerActivity.this,
                    getString(R.string.please_wait), "");
            super.onPreExecute();
        }

		@Override
        protected Void doInBackground(Void... params) {
			long start=System.currentTimeMillis();
			for(int i=0;i<deleteList.size();i++){
				MutoonArticle article= deleteList.get(i);
				article.setWaitingRemove(false);
				article.setRemoving(false);
				article.setChecked(false);
				deleteArticle(article,hierarchies);
				article.setDownloadVersesCount(0);
					
			}
			// Logs the time the whole deletion took, in milliseconds.
			System.out.println("final : "+(System.currentTimeMillis()-start));
	        return null; 
		
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progress != null) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
        	adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }
    
    /**
     * Hands each queued article to TreeManager.downloadHierarchy with finishHandler for progress,
     * stopping early if the task is cancelled.
     */
    class DownloadHierarchiesAsyncTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<MutoonArticle> waitingList;

        @Override
        protected Void doInBackground(Void... params) {
			DataBaseAccess db=getDataBaseAccess();
        	for (int j=0;j<waitingList.size() && !isCancelled();j++) {
        		boolean downloading;
        		MutoonArticle article=	waitingList.get(j);
        		// The row is marked waiting before the request, and the flags are cleared again if
        		// TreeManager reports that nothing started.
        		article.setWaitingDownload(true);
        		downloading=TreeManager.downloadHierarchy(parentNode,article.getMutoonArticleId(),db,mainBookName,getApplicationContext(),true,finishHandler,mainBookId);
        		if(!downloading){
        			article.setWaitingDownload(false);
        			article.setDownloading(false);
        		}
        	}
			return null;
		
        }

        public DownloadHierarchiesAsyncTask(ArrayList<MutoonArticle> list) {
        	waitingList=list;
        }

		@Override
        protected void onPostExecute(Void result) {
        	adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }

    /**
     * Loads the articles for the current level off the main thread, attaching the tree's live
     * download and remove state to each one.
     */
    class GetDownloadsAsyncTask extends
            AsyncTask<Void, Void, List<MutoonArticle>> {
        @Override
        protected void onPreExecute() {
        	// Clears the selection and empties the list while loading, so no stale positions can
        	// be acted on.
        	getListView().clearChoices();
            adapter.setMutoonArticles(null);
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }
        
        @Override
        protected List< MutoonArticle> doInBackground(Void... params) {
            DataBaseAccess db = getDataBaseAccess();
        	
            // Builds the book tree once per book id; later loads reuse the stored root.
            if(!TreeManager.hasBookRootNode(mainBookId))
            	TreeManager.constructBookTree(mainBookId, db, false);
            
            List<MutoonArticle> articles;
            
            // With an article id, the list holds that article's siblings in its hierarchy, and
            // parentNode is found from that article.
            if (article_id != -1) { 
            	Article article = db.getArticleWithId(article_id,mainBookId);
                hierarchyId = article.getHierarchy_id(); 
                articles = db.listMutoonHierarchyArticles(mainBookId,hierarchyId);
                parentNode=TreeManager.searchTreeForHierarchy(mainBookId,article_id, hierarchyId, db, false);
            } else {
            	articles = db.listMutoonArticles(mainBookId);
            	if(articles.size()>0){
            		MutoonArticle article=articles.get(0);
            		// Storing the first article's ids means that any later reload of this instance
            		// takes the article_id branch above.
            		article_id=article.getMutoonArticleId();
            		hierarchyId=article.getMutoonHierarchyId();

                    BookHierarchy hierarchy =db.getMutoonHierarchyWithId(hierarchyId);  

            		// Falls back to the book's root node when the first article has no stored
            		// hierarchy.
            		if(hierarchy!=null)
            			parentNode=TreeManager.searchTreeForHierarchy(mainBookId,hierarchy.getId(), hierarchy.getHierarchy_id(), db, false);
            		else
            			parentNode=TreeManager.getBookRootNode(mainBookId);
            	}		
            }
            // These hierarchy articles are later used by deleteArticle to build the file path.
            hierarchies=parentNode.getHierarchyArticles();
            for (int i = 0; i < articles.size(); i++){
            	MutoonArticle article = articles.get(i);
                // Copying the tree state lets a reloaded list show work that is still running.
                article.setRemoving(TreeManager.isChildNodeRemoving(parentNode, article.getMutoonArticleId()));
                article.setDownloading(TreeManager.isChildNodeDownloading(parentNode, article.getMutoonArticleId()));
                article.setWaitingDownload(TreeManager.isChildNodeWaitingDownload(parentNode, article.getMutoonArticleId()));
                // the stored count sets the percent the row shows
                article.setDownloadVersesCount(article.getDownloadVersesCount());
            }          

            return articles;
        }

        @Override
        protected void onPostExecute(List<MutoonArticle> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Replaces the shown list and registers every row in articlesHash so that handler
                // messages can reach it.
                progresses = result;
            	
            	for (int i = 0; i < result.size(); i++)
            		articlesHash.put(result.get(i).getMutoonArticleId(), result.get(i));
            	adapter.setMutoonArticles(progresses);
                adapter.notifyDataSetChanged();
                // The up button is only ever made visible here, after the rows are loaded.
                if (hasUp()) {
                    findViewById(R.id.up_btn).setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    class OnActionListner implements View.OnClickListener{

		@Override
        public void onClick(View v) {
	        int buttonId=v.getId();
	        // Sends each action bar button to the matching activity method by view id.
	        switch (buttonId) {
	        case R.id.up_btn:
	        	MutoonArticlesFileManagerActivity.this.up();
	            break;
	        case R.id.download_btn:
	        	MutoonArticlesFileManagerActivity.this.download();
	            break;
	        case R.id.delete_btn:
	        	MutoonArticlesFileManagerActivity.this.delete();
	            break;
	        }
        }
    	
    }
}
