/*
 * On each broadcast, checks for a usable network under the user's any-network preference. If a
 * service instance is held, it passes the result to that UploadRecordedVoicesService. Otherwise it
 * starts the service, but only when an SD card is present and the stored consent answer is
 * "accepted".
 */
package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class InternetConnectionReciever extends BroadcastReceiver {

	private UploadRecordedVoicesService uploadService;
	private boolean hasConnection;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean anyNetwork = PreferenceManager.restoreUserUploadNetwork(context);
		if (Helper.isNetworkAvailable(context, anyNetwork)){
			hasConnection = true;
		}
		else{
			hasConnection = false;
		}

		if (uploadService != null)
			uploadService.notifyConnectivityChanged(hasConnection);
		else{
			String answer = PreferenceManager.restoreDataCollectionAnswer(context);
			if (Helper.isSDCardAvailable(context) && answer != null && answer.equals("accepted"))
				context.startService(new Intent(context, UploadRecordedVoicesService.class));
		}
	}
}
