/*
 * Deletes the downloaded hadith article files under one hierarchy node of a book in the background
 * and clears their downloaded flags. doInBackground first builds the chain of ancestors from the
 * parent up to the top level. removeHierarchy then recurses through the child sections, prepending
 * each node to a copy of that chain so Helper.getHadithBasePath can find the folder of each leaf's
 * articles. Each deleted file sends a progress message. When the walk ends, RemoveFileManager is
 * told, then TreeManager if the book is loaded, then a final OK message goes out.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

public class DeleteHadithAsyncTask extends BaseDeleteAsyncTask {

	private int hierarchyId;
	private int mainBookId;
	private Context context;
	private int bookHierarchyId;
	private int parentHierarchyId;
	
	public DeleteHadithAsyncTask(String identifier, DataBaseAccess db, 
			int hierarchyId, int mainBookId, Context context, int bookHierarchyId,int parentHierarchyId) {
		
		super(identifier, db);
		
		init(hierarchyId,mainBookId,context,bookHierarchyId,parentHierarchyId);
	}
	
	public DeleteHadithAsyncTask(String identifier, DataBaseAccess db,
			int hierarchyId, int mainBookId, Context context, Handler finishHandler, int bookHierarchyId,int parentHierarchyId) {
		
		super(identifier, finishHandler, db);
		
		init(hierarchyId, mainBookId, context, bookHierarchyId,parentHierarchyId);
		
	}

	private void init(int hierarchyId, int mainBookId, Context context, int bookHierarchyId,int parentHierarchyId) {
		
		this.hierarchyId = hierarchyId;
		this.mainBookId = mainBookId;
		this.context = context;
		this.bookHierarchyId = bookHierarchyId;
		this.parentHierarchyId = parentHierarchyId;
	}
	
	/**
	 * Articles are removed only at nodes with no child sections; a node with sections just
	 * recurses. Each child gets its own copy of the chain, so siblings never see each other's
	 * entries. Example: chain [P, G] becomes [C, P, G] at node C and [S, C, P, G] at its child S.
	 */
	private void removeHierarchy(int hierarchyId, int bookHierarchyId, List<HierarchyArticle> hierarchies) {
		
		List<BookHierarchy> list = db.listBookSections(hierarchyId);
		
		hierarchies.add(0,new HierarchyArticle(this.mainBookId,bookHierarchyId));
		
		if(list != null && list.size() > 0) {
			
			for(int i=0 ; i<list.size(); i++) {
				
				//create new array list
				List<HierarchyArticle> temp = new ArrayList<HierarchyArticle>(hierarchies);
				this.removeHierarchy(list.get(i).getId(),list.get(i).getBook_hierarchy_id(),temp);
			}
			
			
		} else {
			
			this.removeArticles(hierarchyId,hierarchies);
		}
		
	}
	
	
	private void removeArticles(int hierarchyId, List<HierarchyArticle> hierarchies) {
		
		String basePath = Helper.getHadithBasePath(context, this.mainBookId, hierarchies, true);
		
		List<Article> articles = db.listHierarchyDownloadedArticles(hierarchyId);
		
		for (int i = 0; i < articles.size(); i++) {
			
			this.removeArticle(basePath, articles.get(i).getArticle_id(), hierarchies);
			
		}
		
	}
	
	private void removeArticle(String basePath, int articleId, List<HierarchyArticle> hierarchies) {
		
		String savePath = Helper.getHadithSavePath(basePath, articleId);
		
		File file = new File(savePath);
		
		boolean res = false;
		
		if(file.exists()) {
			res = file.delete();
		}
		
		// The database flag is cleared only when a file was actually deleted and the article is
		// still marked downloaded, so a missing file leaves the row unchanged and sends no
		// progress message.
		if(db != null && res) {
			Article article = db.getArticleWithId(articleId, this.mainBookId);
			
			if(article != null && article.isDownloaded()) {
				db.setDownloadHadith(articleId, this.mainBookId, false);
			}
		}
		if(res) {
			// The progress identifier is mainBookId_articleId; book 3, article 41 gives "3_41".
			notifyHandlers(PROGRESS_REMOVE_MSG, -1, -1, this.mainBookId + "_" + articleId);
		}
		
	}
	
	
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		
		List<HierarchyArticle> list = new ArrayList<HierarchyArticle>();
		
		// Follows parent links until a hierarchy_id of 0, so the list runs from the parent up to
		// the top level.
		BookHierarchy temp = db.getHierarchyWithId(this.parentHierarchyId);
		
		if(temp != null) {
			
			list.add(new HierarchyArticle(this.mainBookId, temp.getBook_hierarchy_id()));
			
			while(temp.getHierarchy_id() != 0) {
			
				temp = db.getHierarchyWithId(temp.getHierarchy_id());
				
				list.add(new HierarchyArticle(this.mainBookId, temp.getBook_hierarchy_id()));
			}
		}
		
		removeHierarchy(this.hierarchyId, this.bookHierarchyId,list);
		
		RemoveFileManager.onRemovetaskFinished(identifier);
		
		if(TreeManager.hasBook(mainBookId)) {
			TreeManager.notifyDeleteHierarchy(hierarchyId, parentHierarchyId, db, mainBookId, true);
		}
		
		notifyHandlers(OK_REMOVE_MSG, -1, -1, identifier);
			
		return null;
	}

	
	
	
}
