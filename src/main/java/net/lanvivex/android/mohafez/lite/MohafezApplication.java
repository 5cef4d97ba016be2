/*
 * Holds objects that live for the whole process. The database comes from
 * DataBaseAccess.getInstance on each call. The page background drawable is loaded once and then
 * cached. The three cast objects are plain fields that stay null until a caller sets them.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.helpers.Logger;

/**
 * The application object: hands out the database, the Quran page background and the cast session
 * objects that outlive a single activity.
 */
public class MohafezApplication extends Application {
	/**
	 * Null until setApiClient is called.
	 */
	private GoogleApiClient apiClient;
	private RemoteMediaPlayer remoteMediaPlayer;
	private Cast.MessageReceivedCallback customCastMsgChannel;
	private Drawable quranPageBGDrawable;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so the logger exists before
		// activities use it.
		Logger.initInstance(this);
	}

	public DataBaseAccess getDataBaseAccess() {
		return DataBaseAccess.getInstance(this);
	}

	public Drawable getQuranPageBGDrawable() {
		// Loaded on first use and then shared: every caller gets the same Drawable instance, so
		// the two page surfaces of a spread share it.
		if (quranPageBGDrawable == null) {
			quranPageBGDrawable = getResources().getDrawable(R.drawable.page_bg);
		}
		return quranPageBGDrawable;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void setApiClient(GoogleApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return remoteMediaPlayer;
	}

	public void setRemoteMediaPlayer(RemoteMediaPlayer remoteMediaPlayer) {
		this.remoteMediaPlayer = remoteMediaPlayer;
	}

	public Cast.MessageReceivedCallback getCustomCastMsgChannel() {
		return customCastMsgChannel;
	}

	public void setCustomCastMsgChannel(Cast.MessageReceivedCallback customCastMsgChannel) {
		this.customCastMsgChannel = customCastMsgChannel;
	}
}
