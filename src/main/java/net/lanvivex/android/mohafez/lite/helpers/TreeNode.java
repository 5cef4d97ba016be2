package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;

/**
 * This is one node of a book's hierarchy tree. Pending download and remove counts are summed
 * upward through the parents, and a node's flags reset when its count reaches 0.
 */
public class TreeNode {
	
	/**
	 * True, if we are on a hadith hierarchy node.
	 * False, if we are on a Muton item node — so this will be the last level.
	 */
	private boolean isHadith;
	
	// hierarchy of this node.
	private int book_hierrachy_id;
	
	/** according to the <isHadith> value, it could be hierarchyiD, or it could be <verse_id> for Mutoon items. */
	private int Id;
	
	/**
	 * The map is keyed by each child's Id, and it stays null until the first child is added.
	 */
	private SparseArray<TreeNode> children;
	
	/** number of current waiting downloads, including both downloading, and waiting downloads. */
	private int numberOfDownloads;
	
	/** number of current being removing items, including both removing, and waiting removing items from database. */
	private int numberOfRemoves;
	
	/** True, if we are downloading this node, or we are downlaoding some of this node's children. */
	private boolean downloading;
	
	/** True, if we are removing from this node, or we are removing some of this node's children. */
	private boolean removing;
	
	/**
	 * True, if this node doesn't have any children,
	 * and it has just been added for download start from StartDownload() method,
	 * but it has not yet started downloading.
	 */
	private boolean waitingDownload;
	
	/** True, if some of this node's children has its <waitingDownload> property set to true. */
	private boolean someChildrenDownloading;
	
	/** True, if some of this node's children has its <removing> property set to true. */
	private boolean someChildrenRemoving;
	
	/**
	 * The parent is held weakly. Once it is collected, notifications and hierarchy lookups stop at
	 * this node.
	 */
	private WeakReference<TreeNode> parent;
	
	/** parent's hierarchy id. just used for saving hiearchy info in database. */
	private int hierarchyid;
	
	private WeakReference<Context> context;
	private WeakReference<Handler> finishHandler;
	private DataBaseAccess db;
	private String mainBookName;
	private int bookId;
	
	public TreeNode(boolean isHadith,
					int bookHierarchyId,
					int Id,
					TreeNode parent,
					int hierarchyId){
		this.isHadith = isHadith;
		this.book_hierrachy_id = bookHierarchyId;
		this.Id = Id;
		this.parent = new WeakReference<TreeNode>(parent);
		this.hierarchyid = hierarchyId;
	}
	
	public void registerHandler(Handler handler){
		/**
		 * if we have children.
		 * then just notify our children.
		 */
		if(children != null &&
				children.size() > 0){
			for(int i=0;i < children.size();i++){
				TreeNode child = children.valueAt(i);
				child.registerHandler(handler);
			}
		}
		/**
		 * we doent have children, and we are either waiting download, or download, or some of our children
		 * are waiting download.
		 * then finishHandler is interested in our finishing downlaod.
		 */
		else if(waitingDownload ||
				someChildrenDownloading){
			// Only a leaf that is waiting or has pending items keeps the handler. A new handler
			// replaces any earlier one.
			this.finishHandler = new WeakReference<Handler>(handler);
		}
	}
	
	/**
	 * Add a specific child to our children list.
	 * If we don't find this child in our children list,
	 * we will add it, and let it select itself in tree.
	 * If we find this child in our children list, we will not add it, and we do nothing.
	 * @param node
	 * @return true, if the node belongs to this hierarchy.
	 */
	public boolean addChildNode(TreeNode node){
		boolean added = false;
		// A node belongs here only when its hierarchyid equals this node's Id. Otherwise nothing
		// is stored and false is returned.
		if(node.getHierarchyid() == Id){
			if(children == null){
				children = new SparseArray<TreeNode>();
			}
			
			// If the Id is already present, the existing child is kept and the new node's parent
			// is left unchanged. The method still returns true.
			if(!hasNode(node)){
				children.put(node.getId(), node);
				node.setParent(this);
			}
			added = true;
		}
		
		return added;
	}
	
	private boolean hasNode(TreeNode node){
		return children != null &&
				children.get(node.getId()) != null;
	}
	
	public void removeChildNode(int hiearchyId){
		if(children != null){
			// The key is the child's Id, the same key addChildNode uses.
			children.remove(hiearchyId);
		}
	}
	
	public boolean hasChild(int id){
		boolean result = false;
		if(children != null){
			result = children.get(id) != null;
		}
		return result;
	}
	
	public TreeNode getChild(int id){
		if(children != null){
			return children.get(id);
		}
		return null;
	}
	
	/**
	 * start downloading articles of this hiearchy, and its sub hierarchies, and all of its contents.
	 * @param context
	 * @param sdcard
	 * @param finishHandler
	 */
	public void startDownload(DataBaseAccess db,
							  String mainBookName,
							  Context context,
							  boolean sdcard,
							  Handler finishHandler,
							  int bookId){
		
		this.context = new WeakReference<Context>(context);
		this.finishHandler = new WeakReference<Handler>(finishHandler);
		this.bookId = bookId;
		this.db = db;
		this.mainBookName = mainBookName;
		
		
		// This is set on inner nodes too. notifyChildStartDownload clears it once a descendant has
		// actually started.
		setWaitingDownload(true);
		/** if we have children */
		if(children != null &&
				children.size() > 0){
			for(int i=0;i < children.size();i++){
				TreeNode child = children.valueAt(i);
				// Children that are already removing or downloading are left alone, so their
				// counts are not added twice.
				if(child == null ||
						child.isRemoving() ||
							child.isDownloading()){
					/** this child is being removed, or it is downloading. SKIP it. */
					continue;
				}
				child.startDownload(db, mainBookName, context, sdcard, finishHandler, bookId);
			}
		}
		/** we don't have children */
		else{
			/**
			 * now save info in download manager
			 */
			notifyChildWaitingDownload(true);
			// Leaves do not download here. They are marked waiting up the chain and queued in
			// TreeManager, and the work starts later through doStartDownloadHierarchy.
			TreeManager.addDownloadWaitingTreeNode(this);
		}
	}
	
	public int doStartDownloadHierarchy(){
		setWaitingDownload(false);
		int downlaods = 0;
		if(isHadith){
			// This relies on startDownload having stored context, finishHandler, db, bookId and
			// mainBookName on this node. The weak references may also yield null if the objects
			// were collected.
			downlaods = startDownloadHadithHierarchy(bookId, context.get(), mainBookName, db, finishHandler.get(), true);
		}else{
			downlaods = startDownloadMutoonArticle(bookId, context.get(), mainBookName, db, finishHandler.get(), true);
		}
		addToNumberOfDownload(downlaods);
		if(getNumberOfDownloads() > 0){
			setSomeChildrenDownloading(true);
		}else{
			setDownloading(false);
		}
		
		/** notify parent that we started downloading */
		if(parent != null
				&& parent.get() != null){
			// The parent gets the same count, and it forwards it upward. Each ancestor's
			// numberOfDownloads therefore grows by the number of items queued under it.
			parent.get().notifyChildStartDownload(downlaods);
		}
		
		return downlaods;
	}
	
	/**
	 * Each ancestor that is not already downloading is marked waiting, all the way to the root.
	 */
	private synchronized void notifyChildWaitingDownload(boolean waiting){
		if(!isDownloading() &&
			waiting){
			setWaitingDownload(waiting);
		}
		if(parent != null &&
				parent.get() != null){
			parent.get().notifyChildWaitingDownload(waiting);
		}
	}
	
	private int startDownloadHadithHierarchy(int bookId,
					Context context,
					String mainBookName,
					DataBaseAccess db,
					Handler finishHandler,
					boolean sdcard){
		int downloads = 0;
		List<HierarchyArticle> hierarchies = new ArrayList<HierarchyArticle>();
		addHierarchyArticles(hierarchies, bookId);
		List<Article> articles = db.listHierarchyArticles(this.Id);
		String basePath = Helper.getHadithBasePath(context, bookId, hierarchies, sdcard);
		// Articles are queued from last to first. Only those not yet downloaded are counted.
		for(int i = articles.size()-1;i >= 0;i--){
			/**
			 * now start downlaoding this article
			 */
			Article article = articles.get(i);
			if(!article.isDownloaded()){
				startDownloadHadithArticle(article, db, basePath, mainBookName, context, sdcard, finishHandler, hierarchies);
				downloads++;
			}
		}
		return downloads;
	}
	
	/**
	 * 
	 * @param bookId
	 * @param context
	 * @param mainBookName
	 * @param db
	 * @param finishHandler
	 * @param sdcard
	 * @return number of downloading items.
	 */
	private int startDownloadMutoonArticle(int bookId,
				Context context,
				String mainBookName,
				DataBaseAccess db,
				Handler finishHandler,
				boolean sdcard){
		int downloads = 0;
		List<HierarchyArticle> hierarchies = new ArrayList<HierarchyArticle>();
		addHierarchyArticles(hierarchies, bookId);
		/** remove main book hierarchy */
		hierarchies.remove(0);
		List<MutoonVerse> verses = db.ListMutoonArticleVerses(bookId, this.Id);
		String basePath = Helper.getMutoonBasePath(context, bookId, hierarchies, this.Id, sdcard);
		
		/**
		 * start downloading from the last verse.
		 */
		for(int i=verses.size() - 1;i >= 0;i--){
			MutoonVerse verse = verses.get(i);
			/**
			 * Only download undownloaded verses
			 */
			if(!verse.isDownloaded()){
				downloads++;
				
				startDownloadMutoonVerse(verse,
										db,
										basePath,
										mainBookName,
										context,
										sdcard,
										finishHandler,
										hierarchies,
										bookId);
			}
		}
		
		return downloads;
	}
	
	private void startDownloadMutoonVerse(MutoonVerse verse,
										DataBaseAccess db,
										String basePath,
										String mainBookName,
										Context context,
										boolean sdcard,
										Handler finishHandler,
										List<HierarchyArticle> hierarchies,
										int bookId){
		String savePath = Helper.getMutoonSavePath(basePath, verse.getVerse_id());
		DownloadMutoonAsyncTask task = new DownloadMutoonAsyncTask(bookId,
																mainBookName,
																hierarchies,
																this.Id,
																verse.getVerse_id(),
																savePath,
																verse.getUniqueIdentifier(),
																finishHandler,
																db,
																3,
																null,
																context,
																sdcard);
		task.setParentNode(this);
		DownloadFileManeger.addTask(task);
	}
	
	/**
	 * @param db
	 * @param basePath
	 * @param context
	 * @param sdcard
	 */
	private void startDownloadFonts(DataBaseAccess db,
									String basePath,
									Context context,
									boolean sdcard,
									Handler finishHandler){
		String savePath = Helper.getFontsSavePath(basePath);
		DownloadFontsAsyncTask task = new DownloadFontsAsyncTask(savePath,
																"",
																finishHandler,
																db,
																1,
																null,
																context,
																sdcard);
		
		task.setParentNode(this);
		DownloadFileManeger.addTask(task);
	}
	
	/**
	 * Add from upstairs.
	 * @param hierarchies
	 */
	public void addHierarchyArticles(List<HierarchyArticle> hierarchies, int bookId){
		// This climbs through the parents, adding this node's hierarchy first, and stops at an id
		// of 0 or -1 or at a collected parent. For example, leaf 12 under 5 under root 0 gives
		// [12, 5].
		if(this.book_hierrachy_id != 0 &&
				this.book_hierrachy_id != -1){
			hierarchies.add(new HierarchyArticle(bookId, this.book_hierrachy_id));
			if(parent != null &&
					parent.get() != null){
				parent.get().addHierarchyArticles(hierarchies, bookId);
			}
		}
	}
	
	public List<HierarchyArticle> getHierarchyArticles(){
		List<HierarchyArticle> hierarchies = new ArrayList<HierarchyArticle>();
		addHierarchyArticles(hierarchies, bookId);
		return hierarchies;
	}
	
	private void startDownloadHadithArticle(Article article,
									DataBaseAccess	db,
									String basePath,
									String mainBookName,
									Context context,
									boolean sdcard,
									Handler finishHandler,
									List<HierarchyArticle> hierarchies){
		// The save path uses the article id, under the base path built from this node's hierarchy
		// chain.
		String savePath = Helper.getHadithSavePath(basePath, article.getArticle_id());
		DownlaodHadtihAsyncTask task = new DownlaodHadtihAsyncTask(article.getBook_id(),
																	mainBookName,
																	hierarchies,
																	article.getArticle_id(),
																	savePath,
																	article.getBook_id() + "_" + article.getArticle_id(),
																	finishHandler,
																	db,
																	3,
																	null,
																	context,
																	sdcard);
		task.setParentNode(this);
		DownloadFileManeger.addTask(task);
	}
	

	/**
	 * stop downloading all of its children, and the article of this node.
	 */
	public void stopDownlaod(){
		int stoppedCount = 0;
		/**
		 * we have children
		 * then stop children
		 */
		if(children != null &&
				children.size() > 0){
			for(int i = children.size() - 1;i >= 0;i--){
				TreeNode child = children.valueAt(i);
				if(child == null){
					continue;
				}
				child.stopDownlaod();
			}
		}
		/**
		 * we dont have children
		 * then stop downlaod this node
		 */
		else{
			/**
			 * we are in waiting downlaod mode,
			 * then just remove it from waiting list to not start it in the upcoming.
			 */ 
			if(isWaitingDownload() ||
					db == null){
				TreeManager.removeWaitingDownloadTreeNode(this);
				setWaitingDownload(false);
			} else {
				/** we are in download mode, then actually stop it downloading. */
				if(isHadith){
					stoppedCount = stopDownloadHadithHierarchy(db);
				}else{
					stoppedCount = stopDownloadMutoonArticle(db, bookId);
				}
				
				/** remove number of stopped downloads */
				removeFromNumebrOfDownloads(stoppedCount);
				if(getNumberOfDownloads() == 0){
					setSomeChildrenDownloading(false);
					setDownloading(false);
				}
				/** remove from waiting download list */
				TreeManager.removeWaitingDownloadTreeNode(this);
			}
			/** notify parent that we stopped downloading */
			if(parent != null
					&& parent.get() != null){
				// The parent is notified even when stoppedCount is 0 (the waiting branch), so
				// ancestors always run their reset check.
				parent.get().notifyChildStoppedDownload(stoppedCount);
			}
		}
	}
	
	/**
	 * 
	 * @param db
	 * @return number of downlaods that will be stopped.
	 */
	private int stopDownloadHadithHierarchy(DataBaseAccess db){
		int stoppedCount = 0;
		
		// The article list is read again from the database. Only articles whose task
		// cancelDownload reports as found are counted.
		List<Article> articles = db.listHierarchyArticles(this.Id);
		for(int i=0;i < articles.size();i++){
			/**
			 * now stop downlaoding this article
			 */
			Article article = articles.get(i);
			if(stopDownloadHadithArticle(article)){
				stoppedCount++;
			}
		}
		
		return stoppedCount;
	}
	
	/**
	 * 
	 * @param db
	 * @param bookId
	 * @return number of downlaods that will be stopped.
	 */
	private int stopDownloadMutoonArticle(DataBaseAccess db,
									int bookId){
		int stoppedCount = 0;
		
		List<MutoonVerse> verses = db.ListMutoonArticleVerses(bookId, this.Id);
		
		for(int i=0;i < verses.size();i++){
			MutoonVerse verse = verses.get(i);
			if(stopDownloadMutoonVerse(verse)){
				stoppedCount++;
			}
		}
		
		return stoppedCount;
	}
	
	/**
	 * 
	 * @param verse
	 * @return true, if a task for this verse is found and stopped.
	 */
	private boolean stopDownloadMutoonVerse(MutoonVerse verse){
		// verse.getUniqueIdentifier() is the same key given to DownloadMutoonAsyncTask when the
		// verse was queued.
		// Only a verse whose task is found and stopped is counted as stopped.
		return DownloadFileManeger.cancelDownload(verse.getUniqueIdentifier());
	}
	
	/**
	 * 
	 * @param article
	 * @return true, if a thread downlaoding this article, or a waiting download task for this article is found and stopped.
	 */
	private boolean stopDownloadHadithArticle(Article article){
		return DownloadFileManeger.cancelDownload(article.getBook_id() + "_" + article.getArticle_id());
	}
	
	/**
	 * delete this hierarchy, and its subtree.
	 * @param db
	 * @param bookId
	 * @param context
	 * @param finishHandler
	 */
	public void delete(DataBaseAccess db,
			 		  int bookId,
			 		  Context context,
					  Handler finishHandler){
		removing = true;
		/**
		 * we have children
		 * then stop downloading children, or send delete message to them.
		 */
		if(children != null &&
				children.size() > 0){
			for(int i=0;i < children.size();i++){
				TreeNode child = children.valueAt(i);
				// A child that is downloading is only stopped here, not deleted. A child that is
				// already removing is skipped.
				if(child.isDownloading()){
					child.stopDownlaod();
				}else if(!child.isRemoving()){
					child.delete(db, bookId, context, finishHandler);
				}
			}
		}
		/**
		 * we dont have children
		 * then remove this hierarchy, and its content,
		 * after that, notify parent.
		 */
		else{
			int deletedCount = 0;
			if(isHadith){
				deletedCount = deleteHadithAcrticles(this,
													bookId,
													book_hierrachy_id,
													db,
													context,
													finishHandler);
			}else{
				List<HierarchyArticle> hierarchies = new ArrayList<HierarchyArticle>();
				addHierarchyArticles(hierarchies, bookId);
				/** remove main book hierarchy */
				hierarchies.remove(0);
				deletedCount = deleteMutoonVerses(this,
												bookId,
												book_hierrachy_id,
												db,
												context,
												finishHandler,
												hierarchies);
			}
			
			/** add number of started removes */
			addToNumebrOfRemoves(deletedCount);
			if(getNumberOfRemoves() > 0){
				someChildrenRemoving = true;
			}else{
				removing = false;
			}
			
			/** notify parent that we started deleting */
			if(parent != null
					&& parent.get() != null){
				parent.get().notifyChildStartDelete(deletedCount);
			}
		}
	}
	
	/**
	 * 
	 * @param node
	 * @param mainBookId
	 * @param bookHierarchyId
	 * @param db
	 * @param context
	 * @param finishRemoveHandler
	 * @return number of queued removes.
	 */
	private int deleteHadithAcrticles(TreeNode node,
							int mainBookId,
							int bookHierarchyId,
							DataBaseAccess db,
							Context context,
							Handler finishRemoveHandler){
		
		String identifier = mainBookId + "_" + bookHierarchyId;
		// If the parent is gone, 0 is passed as the parent hierarchy id.
		int parentHierarchyid = 0;
		if(parent != null &&
				parent.get() != null){
			parentHierarchyid = parent.get().getId();
		}
		DeleteHadithAsyncTask task = new DeleteHadithAsyncTask(identifier,
															db, 
															Id,
															mainBookId,
															context,
															finishRemoveHandler,
															bookHierarchyId,
															parentHierarchyid);

		RemoveFileManager.addTask(task);
		
		
		return 1;
	}
	
	/**
	 * 
	 * @param node
	 * @param mainBookId
	 * @param bookHierarchyid
	 * @param db
	 * @param context
	 * @param finishHandler
	 * @param hierarchies
	 * @return number of downloads of the given node.
	 */
	private int deleteMutoonVerses(TreeNode node,
							int mainBookId,
							int bookHierarchyid,
							DataBaseAccess db,
							Context context,
							Handler finishHandler,
							List<HierarchyArticle> hierarchies){
		
		String identifier = mainBookId + "_" + bookHierarchyid;
		DeleteMutoonArticleAsyncTask task = new DeleteMutoonArticleAsyncTask(identifier,
																		db,
																		this.Id,
																		mainBookId,
																		context,
																		finishHandler,
																		hierarchyid,
																		hierarchies);

		RemoveFileManager.addTask(task);
		
		return node.getNumberOfDownloads();
	}
	
	/**
	 * this method is called from download asynctask class,
	 * after downlading an item, it notify the parent with this event.
	 */
	public void notifyDownloadedItem(){
		// This is called once per finished item, and it recurses upward. Each ancestor decrements
		// by exactly 1 and clears its own waitingDownload. It holds the tree's lock, under which
		// doStartDownloadHierarchy queues the items and adds their count.
		synchronized(TreeManager.class){
			waitingDownload = false;
			removeFromNumebrOfDownloads(1);
			if(getNumberOfDownloads() == 0){
				setDownloading(false);
				setSomeChildrenDownloading(false);
			}else{
				setSomeChildrenDownloading(true);
			}
			if(parent != null
					&& parent.get() != null){
				parent.get().notifyDownloadedItem();
			}
			
			/**
			 * remove it from the waiting list once nothing is downloading anymore.
			 */
			if(!isSomeChildrenDownloading())
				TreeManager.removeWaitingDownloadTreeNode(this);
		}
	}
	
	public void notifyDeletedHierarchy(){
		removeFromNumberOfRemoves(1);
		// removing and someChildrenRemoving are cleared only when every pending remove below this
		// node is done.
		if(getNumberOfRemoves() == 0){
			removing = false;
			someChildrenRemoving = false;
		}
		if(parent != null
				&& parent.get() != null){
			parent.get().notifyDeletedHierarchy();
		}
	}
	
	public void notifyChildStoppedDownload(int stoppedCount){
		removeFromNumebrOfDownloads(stoppedCount);
		if(getNumberOfDownloads() == 0){
			setDownloading(false);
			setSomeChildrenDownloading(false);
			db = null;
			// This stores an empty WeakReference rather than null, so a later finishHandler.get()
			// returns null instead of failing on the field. Clearing db also sends a later
			// stopDownlaod on this node into the dequeue-only branch.
			finishHandler = new WeakReference<Handler>(null);
		}
		if(parent != null
				&& parent.get() != null){
			parent.get().notifyChildStoppedDownload(stoppedCount);
		}
	}
	
	public boolean isWaitingDownload() {
		return waitingDownload;
	}

	public synchronized void setWaitingDownload(boolean waitingDownload) {
		this.waitingDownload = waitingDownload;
	}

	public boolean isSomeChildrenDownloading() {
		return someChildrenDownloading;
	}

	public synchronized void setSomeChildrenDownloading(boolean someChildrenDownloading) {
		this.someChildrenDownloading = someChildrenDownloading;
	}

	public boolean isSomeChildrenRemoving() {
		return someChildrenRemoving;
	}

	public synchronized void setSomeChildrenRemoving(boolean someChildrenRemoving) {
		this.someChildrenRemoving = someChildrenRemoving;
	}

	public void notifyChildStartDownload(int downloads){
		addToNumberOfDownload(downloads);
		// Once any download is pending below this node, it is no longer merely waiting.
		if(getNumberOfDownloads() > 0){
			setSomeChildrenDownloading(true);
			setWaitingDownload(false);
		}
		if(parent != null
				&& parent.get() != null){
			parent.get().notifyChildStartDownload(downloads);
		}
	}

	public void notifyChildStartDelete(int removes){
		addToNumebrOfRemoves(removes);
		// The removing flag itself is not set on ancestors. Only someChildrenRemoving is.
		if(getNumberOfRemoves() > 0){
			someChildrenRemoving = true;
		}
		if(parent != null
				&& parent.get() != null){
			parent.get().notifyChildStartDelete(removes);
		}
	}
	
	public boolean isHadith() {
		return isHadith;
	}

	public void setHadith(boolean isHadith) {
		this.isHadith = isHadith;
	}

	public int getBook_hierrachy_id() {
		return book_hierrachy_id;
	}

	public void setBook_hierrachy_id(int book_hierrachy_id) {
		this.book_hierrachy_id = book_hierrachy_id;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public synchronized void setNumberOfDownloads(int numberOfDownloads) {
		this.numberOfDownloads = numberOfDownloads;
	}
	
	public int getNumberOfRemoves() {
		return numberOfRemoves;
	}
	
	public synchronized void setNumberOfRemoves(int numberOfRemoves) {
		this.numberOfRemoves = numberOfRemoves;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isRemoving() {
		return removing;
	}
	
	public void setRemoving(boolean removing) {
		this.removing = removing;
	}
	
	public TreeNode getParent() {
		// This returns null both when no parent was set and when the parent has been collected.
		return parent != null ? parent.get() : null;
	}

	public void setParent(TreeNode parent) {
		this.parent = new WeakReference<TreeNode>(parent);
	}

	public int getHierarchyid() {
		return hierarchyid;
	}

	public void setHierarchyid(int hierarchyid) {
		this.hierarchyid = hierarchyid;
	}

	private synchronized void addToNumberOfDownload(int adds){
		this.numberOfDownloads += adds;
	}

	/**
	 * The count never goes negative. For example, 2 pending minus 5 reported stopped leaves 0, not
	 * -3.
	 */
	private synchronized void removeFromNumebrOfDownloads(int removes){
		this.numberOfDownloads -= removes;
		if(numberOfDownloads < 0)
			numberOfDownloads = 0;
	}
	
	private synchronized void addToNumebrOfRemoves(int adds){
		this.numberOfRemoves += adds;
	}
	
	private synchronized void removeFromNumberOfRemoves(int removes){
		this.numberOfRemoves -= removes;
		if(numberOfRemoves < 0)
			numberOfRemoves = 0;
	}
}
