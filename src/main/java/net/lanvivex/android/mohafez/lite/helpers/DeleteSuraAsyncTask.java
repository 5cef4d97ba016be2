/*
 * Background task that deletes every downloaded verse audio file of one sura for one qareeId and
 * drops the matching download rows. It reads the downloaded verses from the database and builds
 * each file path from the audio base path, sura id and verse id. For each verse it removes, it
 * posts a progress message with the verse's page, reciter and identifier. Afterwards it releases
 * the task in RemoveFileManager, clears its waiting entry and posts OK_REMOVE_MSG.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import java.io.File;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;

public class DeleteSuraAsyncTask extends BaseDeleteAsyncTask {

	private Sura suraToDelete;
	private int qareeId;
	private Context context;
	private int rewayaId;

	public DeleteSuraAsyncTask(String identifier, DataBaseAccess db, Sura suraToDelete, int qareeId,int rewayaId, Context context) {
		super(identifier, db);
		this.init(suraToDelete, qareeId, rewayaId, context);
	}

	public DeleteSuraAsyncTask(String identifier, DataBaseAccess db, Sura suraToDelete, int qareeId,int rewayaId, Context context,Handler finishHandler) {
		super(identifier, finishHandler, db);
		this.init(suraToDelete, qareeId, rewayaId, context);
	}

	private void init(Sura suraToDelete, int qareeId, int rewayaId, Context context) {
		this.suraToDelete = suraToDelete;
		this.qareeId = qareeId;
		this.rewayaId = rewayaId;
		this.context = context;
	}

	private void removeSura() {
		
		String basePath = Helper.getAudioBasePath(context, this.rewayaId, this.qareeId, true);
		SparseArray<QuranVerseDownload> downloads = this.db.listSuraVersesDownload(this.suraToDelete.getSuraId(), this.qareeId);
		
		// The SparseArray is walked by index and read back through keyAt, so only verse ids
		// present in the map are visited, whatever gaps lie between them.
		for (int i = 0; i < downloads.size(); i++) {
			this.removeVerse(basePath, downloads.get(downloads.keyAt(i)));
		}
		
		
	}

	private void removeVerse(String basePath, QuranVerseDownload download) {
		
		// res starts true, so a verse whose file is already gone still has its database row
		// deleted and is reported as removed; only a failed delete of an existing file keeps the
		// row.
		boolean res = true; 
		
		String savePath = Helper.getAudioSavePath(basePath, this.suraToDelete.getSuraId(), download.getVerseId());
		File file = new File(savePath);
		if (file.exists()) {
			res = file.delete();
		}
		
		if (this.db != null && res) {
			this.db.deleteQuranVerseDownload(this.qareeId, this.suraToDelete.getSuraId(), download.getVerseId());
		}
		
		if (res) {
			this.notifyHandlers(PROGRESS_REMOVE_MSG, download.getPageId(), download.getQareeId(), download.getUniqueIdentifier());
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		this.removeSura();
		RemoveFileManager.onRemovetaskFinished(this.identifier);
		RemoveFileManager.removeFromQuranWaiting(this.identifier);
		this.notifyHandlers(OK_REMOVE_MSG, -1, -1, this.identifier);
		return null;
	}
}
