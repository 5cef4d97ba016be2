package net.lanvivex.android.mohafez.lite.webservice;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class WebService {

	private static final boolean DEBUG = false;
	
	public static final String BASE_URL_VERSES = "http://audio.recitation-service.example/";
	public static final String BASE_URL_BOOKS = "http://books.recitation-service.example/";

	public static InputStream downlaodAudio(int rewayaId, int qarrenId,
			int suraId, int verseNo) {

		String audioUrl;
		if (verseNo == 0) {
			audioUrl = BASE_URL_VERSES + Helper.getBasmAllahUrl(rewayaId, qarrenId);
		} else {
			audioUrl = BASE_URL_VERSES
					+ Helper.getAudioUrl(rewayaId, qarrenId, suraId, verseNo);
		}

		return getContentInputStream(audioUrl);
	}

	public static InputStream downlaodHadith(String fileName,
			List<HierarchyArticle> hierarchries, int articleIndex) {
		String toDownloadUrl = BASE_URL_BOOKS
				+ Helper.getHadithUrl(fileName, hierarchries, articleIndex);
		return getContentInputStream(toDownloadUrl);
	}
	
	public static InputStream downloadMutoon(String fileName,
			List<HierarchyArticle> hierarchries, int articleIndex, int nextIndex) {
		String toDownloadUrl = BASE_URL_BOOKS
				+ Helper.getMutoonUrl(fileName, hierarchries, articleIndex, nextIndex);
		return getContentInputStream(toDownloadUrl);
	}	

	public static InputStream downloadFonts() {
		String toDownloadUrl = "http://beta.fonts-host.example/main.4.net.lanvivex.android.mohafez.lite.zip";
		return getContentInputStream(toDownloadUrl);
	}

	public static InputStream getContentInputStream(String toDownloadUrl) {
		return getContentInputStream(toDownloadUrl, null);
	}

	/**
	 * Opens a connection to a url and returns a stream to the response's
	 * content.
	 * 
	 * @param toDownloadUrl
	 *            the url to send a request to it
	 * @param outContentInfo
	 *            an optional variable to retrieve additional information about
	 *            the response, <code>null</code> if not required
	 * @return an InputStream that has Lazy method for downloading content,
	 *         <code>null</code> if error occured
	 */
	public static InputStream getContentInputStream(String toDownloadUrl,
			ResponseContentInfo outContentInfo) {
		InputStream inputStream = null;
		try {
			URL url = new URL(toDownloadUrl);
			URLConnection ucon = url.openConnection();
			ucon.setConnectTimeout(30000); // 30 seconds
			ucon.setReadTimeout(30000); // 30 seconds
			inputStream = ucon.getInputStream();

			if (outContentInfo != null) {
				outContentInfo.setContentSize(ucon.getContentLength());
				outContentInfo.setContentType(ucon.getContentType());
			}

		} catch (Exception e) {
			Log.e("getContentInputStream: ", "Error: " + e);
			inputStream = null;
		}
		return inputStream;
	}

}
