/*
 * Stand-in for the Play APK expansion downloader library's
 * com.google.android.vending.expansion.downloader.DownloaderService (not served by any registry);
 * written from this app's calls. Nothing starts it: the stand-in licence check always refuses
 * (see DownloaderClientMarshaller), so it never downloads.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
