/*
 * Downloads one hadith through WebService and stores it with the base class's storeFile, retrying
 * up to three times. On success, when storing to the SD card and not cancelled, it marks the
 * article downloaded in the database. It then notifies the parent tree node and posts OK_MSG or
 * SOMETHING_WRONG_MSG with the hadith id and the second number parsed from pageIdentifier. Finally
 * it reports the outcome to DownloadFileManeger, which frees the connection slot and may start the
 * next queued task. A cancelled run returns before any of these notifications, since cancel()
 * sends its own.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DownlaodHadtihAsyncTask extends BaseDownloadAsyncTask {

	private int mainBookId;
	boolean res = false;
	private int hadithId;
	private String mainBookName;
	private String pageIdentifier;
	/**
	 * Counts store attempts; it is set to zero in both constructors and never reset in run, so one
	 * instance makes at most three attempts in total.
	 */
	private int downlaodTrungCount;
	private TreeNode parentNode;
	private List<HierarchyArticle> hierarchries;

	public DownlaodHadtihAsyncTask(int mainBookId, String mainBookName,
			List<HierarchyArticle> hierarchries,int hadithId, String savePath,
			String identifier, Handler finishHandler, DataBaseAccess db,
			int periority, String pageIdentifier, Context context,
			boolean storeToSDCard) {
		super(savePath, identifier, finishHandler, db, periority, context,storeToSDCard);
		this.mainBookId = mainBookId;
		this.mainBookName = mainBookName;
		this.hierarchries = hierarchries;
		this.hadithId = hadithId;
		this.pageIdentifier = pageIdentifier;
		this.downlaodTrungCount = 0;
	}

	public DownlaodHadtihAsyncTask(int mainBookId, String mainBookName,
			List<HierarchyArticle> hierarchries,int hadithId, String savePath,
			String identifier, DataBaseAccess db, int periority,
			String pageIdentifier, Context contect, boolean storeToSDCard) {
		super(savePath, identifier, db, periority, contect, storeToSDCard);
		this.mainBookId = mainBookId;
		this.mainBookName = mainBookName;
		this.hierarchries = hierarchries;
		this.hadithId = hadithId;
		this.pageIdentifier = pageIdentifier;
		this.downlaodTrungCount = 0;
	}

	/**
	 * Optional; when set, the node is told once when this item finishes or is cancelled.
	 */
	public void setParentNode(TreeNode parent) {
		this.parentNode = parent;
	}

	@Override
	public void run() {

		InputStream is = WebService.downlaodHadith(this.mainBookName,
				this.hierarchries,this.hadithId);

		this.res = false;

		if (is != null) {
			// Trace: attempt 1 fails, the counter becomes 1 and the stream is reopened; attempt 2
			// fails, the counter becomes 2 and it is reopened; attempt 3 fails, the counter
			// becomes 3 and the loop ends without reopening. A null reopen ends the retries early,
			// and a cancelled task opens no new stream.
			while (!this.res && this.downlaodTrungCount < 3) {
				this.res = storeFile(is);
				this.downlaodTrungCount++;
				if (!this.res && !this.isCancelled && this.downlaodTrungCount < 3) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					is = WebService.downlaodHadith(this.mainBookName,
							this.hierarchries,this.hadithId);
					if (is == null) {
						break;
					}
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (this.res) {
			if (this.storeToSdcard) {
				if ( !this.isCancelled && this.db != null && this.res) {
					this.saveDownloaded();			
				}
			}
		}

		// A cancelled run stops here without notifying, because cancel() has already posted
		// CANCELED_MSG, told the parent node and released the slot.
		if (this.isCancelled) {
			return;
		}

		int[] result = Helper.getPagesFromIdentify(this.pageIdentifier);

		if (this.parentNode != null) {
			this.parentNode.notifyDownloadedItem();
		}

		if (this.res) {
			this.notifyHandlers(OK_MSG, this.hadithId, result[1], this.identifier);
			DownloadFileManeger.onDownloadtaskFinished(identifier);
		} else {
			this.notifyHandlers(SOMETHING_WRONG_MSG, this.hadithId, result[1], this.identifier);
			DownloadFileManeger.onDownloadTaskError(identifier);
		}
	}

	private void saveDownloaded() {
		Article article = this.db.getArticleWithId(this.hadithId,this.mainBookId);
		if (article != null) {
			if (!article.isDownloaded()) {
				this.db.setDownloadHadith(this.hadithId, this.mainBookId,true);
			}
		}
	}

	@Override
	public void cancel() {
		if (this.parentNode != null) {
			this.parentNode.notifyDownloadedItem();
		}
		int[] result = Helper.getPagesFromIdentify(this.pageIdentifier);
		this.notifyHandlers(CANCELED_MSG, this.hadithId, result[1], this.identifier);
		DownloadFileManeger.onDownloadtaskFinished(this.identifier);
		super.cancel();
	}

}
