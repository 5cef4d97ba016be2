/*
 * Downloads one verse recitation, or the basmala when verseId is 0, from the URL built by
 * getDownloadUrl and stores it with storeFile, retrying up to three times. When storing to the SD
 * card, not cancelled and successful, it records a QuranVerseDownload row. It then posts OK_MSG,
 * or SOMETHING_WRONG_MSG unless cancelled, with the first number parsed from pageId and the
 * reciter id. It also tells DownloadFileManeger, which frees the connection slot. Subclasses
 * change only the address, by overriding getDownloadUrl.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DownloadAudioAsyncTask extends BaseDownloadAsyncTask {

	private int rewayaId;
	int downloadTryingCount;
	boolean res = false;
	private int qareeId;
	int suraId, verseId;
	String pageId;
	
	public DownloadAudioAsyncTask(int rewayaId,int qareeId, int suraId,
			int verseId, String pageId, String savePath, String identifier,
			Handler finishHandler, DataBaseAccess db, int periority,
			Context context, boolean storeToSDCard) {
		super(savePath, identifier, finishHandler, db, periority, context,
				storeToSDCard);
		this.rewayaId = rewayaId;
		this.qareeId = qareeId;
		this.suraId = suraId;
		this.verseId = verseId;
		this.pageId = pageId;
		this.downloadTryingCount = 0;
	}

	public DownloadAudioAsyncTask(int rewayaId, int qareeId, int suraId,
			int verseId, String pageId, String savePath, String identifier,
			DataBaseAccess db, int periority, Context context,
			boolean storeToSDCard) {
		super(savePath, identifier, db, periority, context, storeToSDCard);
		this.rewayaId = rewayaId;
		this.qareeId = qareeId;
		this.suraId = suraId;
		this.verseId = verseId;
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	/**
	 * Called by DownloadFileManeger.addTask to move a repeated request's page onto the task
	 * already registered under the same identifier.
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void run() {
		
		// getDownloadUrl is called again for each retry, so an overriding subclass supplies the
		// address for every attempt.
		InputStream is = WebService.getContentInputStream(getDownloadUrl());

		this.res = false;
		if (is != null) {
			while (!this.res && downloadTryingCount < 3) {
				this.res = storeFile(is);
				downloadTryingCount++;
				if (!this.res && !this.isCancelled && downloadTryingCount < 3) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					is = WebService.getContentInputStream(getDownloadUrl());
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
		
		

		// result[1] goes into the database row, while result[0] goes into the handler messages.
		int[] result = Helper.getPagesFromIdentify(this.pageId);
		
		if (!this.isCancelled  && this.storeToSdcard) {
			if (this.db != null && this.res) {
				this.db.insertQuranVerseDownload(new QuranVerseDownload(result[1], suraId, verseId, qareeId, true, true));
			}
		}

		// A success is reported even after cancellation; a failure after cancellation stays silent
		// because cancel() has already reported it.
		if (res) {
			this.notifyHandlers(OK_MSG, result[0], qareeId, this.identifier);
			DownloadFileManeger.onDownloadtaskFinished(this.identifier);
		} else if (!this.isCancelled) {
			this.notifyHandlers(SOMETHING_WRONG_MSG, result[0], qareeId, this.identifier);
			DownloadFileManeger.onDownloadTaskError(identifier);
		}

	}

	@Override
	public void cancel() {
		this.notifyHandlers(CANCELED_MSG, Helper.getPagesFromIdentify(this.pageId)[0], qareeId, this.identifier);
		DownloadFileManeger.onDownloadtaskFinished(this.identifier);
		super.cancel();
	}
	
	/**
	 * Package-private so DownloadAudioTranslationAsyncTask can override it; verseId 0 selects
	 * Helper's basmala path instead of the sura and verse path.
	 */
	String getDownloadUrl(){
		String url;
		if (this.verseId == 0) {
			url = "http://audio.quran-app.example/" + Helper.getBasmAllahUrl(this.rewayaId, this.qareeId);	
		} else {
			url = "http://audio.quran-app.example/" + Helper.getAudioUrl(this.rewayaId, this.qareeId, this.suraId, this.verseId);
		}
		return url;
	}

}
