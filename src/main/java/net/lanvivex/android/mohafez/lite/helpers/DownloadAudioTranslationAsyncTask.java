/*
 * Variant of the audio download whose address comes from the translation source's format string
 * instead of the reciter paths. The download, storage and notification flow is inherited
 * unchanged, with rewayaId fixed to 0.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.util.Locale;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;

public class DownloadAudioTranslationAsyncTask extends DownloadAudioAsyncTask {

	private TranslationSource translationSource;

	public DownloadAudioTranslationAsyncTask(int qareeId, int suraId,
			int verseId, String pageId, String savePath, String identifier,
			Handler finishHandler, DataBaseAccess db, int periority,
			Context context, boolean storeToSDCard,
			TranslationSource translationSource) {
		super(0, qareeId, suraId, verseId, pageId, savePath, identifier,
				finishHandler, db, periority, context, storeToSDCard);
		this.translationSource = translationSource;
	}

	@Override
	String getDownloadUrl() {
		String url;
		// verseId 0 is mapped to sura 1 verse 1; Locale.ENGLISH keeps the formatted numbers in
		// Western digits whatever the device locale.
		if (this.verseId == 0) {
			url = String.format(Locale.ENGLISH, this.translationSource.getUrlFormat(), 1, 1);
		} else {
			url = String.format(Locale.ENGLISH, this.translationSource.getUrlFormat(), this.suraId, this.verseId);
		}
		return url;
	}

}
