/*
 * Stand-in for the Play APK expansion downloader library's
 * com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (not served by any
 * registry); written from this app's calls.
 * The library asks Google's licensing server before it downloads; the stand-in's licence answer
 * is always a refusal, so no download is ever required or started.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	private static final String TAG = "LVLDL";

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		// The stand-in licensing server answers "not licensed" to every request.
		Log.i(TAG, "licence check refused; " + serviceClass.getName() + " downloads nothing");
		return NO_DOWNLOAD_REQUIRED;
	}
}
