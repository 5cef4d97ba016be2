/*
 * Alarm target that reads the bookmark id extra, with -1 as default, and passes it to
 * AlarmUtils.generateNotification, which ignores ids that are not positive.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("alarmdebug", "called receiver method");
		final int bookmarkId = intent.getIntExtra("bookmark_id_extra",
				-1);
		AlarmUtils.generateNotification(context, bookmarkId);

	}
}
