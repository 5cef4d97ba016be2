/*
 * Receives an alarm broadcast and passes it to
 * DownloaderClientMarshaller.startDownloadServiceIfRequired with MohafezDownloaderService, which
 * decides whether that service must start; a NameNotFoundException is only printed.
 */
package net.lanvivex.android.mohafez.lite.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class MohafezAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller
					.startDownloadServiceIfRequired(context, intent,
							MohafezDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
