/*
 * Background task that deletes the stored verse files of one mutoon article and keeps the database
 * and listeners in step. doInBackground lists the article's verses from the database and derives
 * each file path from the book's base path. For each file it actually deletes, it clears that
 * verse's downloaded flag and posts a progress message. After all verses it tells
 * RemoveFileManager the task is done, refreshes the book tree in TreeManager when that book is
 * loaded there, and posts the final OK message.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;

public class DeleteMutoonArticleAsyncTask extends BaseDeleteAsyncTask {

	private int hierarchyId;
	private int mainBookId;
	private int articleId;
	private Context context;
	private List<HierarchyArticle> hierarchies;

	public DeleteMutoonArticleAsyncTask(String identifier,
			DataBaseAccess db,int articleId, int mainBookId, Context context, int hierarchyId, List<HierarchyArticle> hierarchies) {
		super(identifier, db);
		this.init(articleId, mainBookId, context, hierarchyId, hierarchies);
	}

	public DeleteMutoonArticleAsyncTask(String identifier,
			DataBaseAccess db, int articleId, int mainBookId, Context context,
			Handler finishHandler, int hierarchyId, List<HierarchyArticle> hierarchies) {
		super(identifier, finishHandler, db);
		this.init(articleId, mainBookId, context, hierarchyId, hierarchies);
	}
	
	private void init(int articleId, int mainBookId, Context context, int hierarchyId, List<HierarchyArticle> hierarchies){
		this.hierarchyId = hierarchyId;
		this.mainBookId = mainBookId;
		this.context = context;
		this.articleId = articleId;
		this.hierarchies = hierarchies;
	}

	/**
	 * The base path is resolved once for the whole article from the book id and hierarchy list,
	 * and every verse path is derived from it by verse id.
	 */
	private void removeVerses(int articleId, List<HierarchyArticle> hierarchies) {
		String basePath = Helper.getMutoonBasePath(this.context, this.mainBookId, hierarchies, articleId, true);
		List<MutoonVerse> verses = this.db.ListMutoonArticleVerses(this.mainBookId, articleId);
		for (int i = 0; i < verses.size(); i++) {
			this.removeVerse(basePath, verses.get(i), hierarchies);
		}
	}

	private void removeVerse(String basePath, MutoonVerse verse, List<HierarchyArticle> hierarchies) {

		String savePath = Helper.getMutoonSavePath(basePath, verse.getVerse_id());
		File file = new File(savePath);
		// res starts false, so a verse whose file is already missing gets neither a database
		// update nor a progress message.
		boolean res = false;
		
		if (file.exists()) {
			res = file.delete();
		}
		
		if (this.db != null && res) {
			MutoonVerse mutoonVerseWithId = this.db.getMutoonVerseWithId(this.mainBookId, this.articleId, verse.getVerse_id());
			if( mutoonVerseWithId != null){
				// The flag is written only when it is set, which avoids a database write for
				// verses already marked not downloaded.
				if(mutoonVerseWithId.isDownloaded()){
					this.db.setMutoonVerseDownload(this.mainBookId, this.articleId, mutoonVerseWithId.getVerse_id(), false);
				}
			}
		}
		
		if (res) {
			// Progress messages carry the key mainBookId_articleId, e.g. book 3 and article 17
			// give "3_17", while the final OK message below carries the task identifier.
			this.notifyHandlers(PROGRESS_REMOVE_MSG, -1, -1, this.mainBookId + "_" + this.articleId);
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		this.removeVerses(this.articleId, this.hierarchies);
		RemoveFileManager.onRemovetaskFinished(this.identifier);
		if (TreeManager.hasBook(this.mainBookId)) {
			TreeManager.notifyDeleteHierarchy(this.articleId, this.hierarchyId, this.db, this.mainBookId, true);
		}

		this.notifyHandlers(OK_REMOVE_MSG, -1, -1, this.identifier);

		return null;
	}

}
