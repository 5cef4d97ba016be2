/*
 * Runs on each alarm for a bookmark. It loads the bookmark and its khatma, and posts a
 * notification opening QuranActivity at the bookmarked page once the werd due date has passed.
 * While fewer notifications have been created than the khatma's total, it picks the next alarm
 * slot, saves the raised created count and schedules a broadcast to AlarmReceiver, which calls
 * back here. That stored count drives the cycle.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.QuranActivity;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;

public class AlarmUtils {
	public static NotificationManager mManager;

	public static void generateNotification(Context context, final int bookmarkId) { 
		Log.e("alarmdebugbookmarkid", "" + bookmarkId);
		// AlarmReceiver passes -1 when the extra is missing, so zero or negative ids do nothing.
		if (bookmarkId > 0) {

			
			DataBaseAccess db = DataBaseAccess.getInstance(context);
			Bookmark bookmark =db.getBookmarkById(bookmarkId);
			Khatma khatma = db.loadKhatmaFromBookmarkId(bookmarkId);

			Log.e("alarmdebug alarmutils khatma",khatma.getWerdDueDateAsDate().getTime()
					.toString());

			//notify if due date passed
			if (Calendar.getInstance().getTimeInMillis()
					- khatma.getWerdDueDateAsDate().getTimeInMillis() > 0) {
				mManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
						context).setContentTitle(
						context.getString(R.string.app_name))
						.setContentText(khatma.getKhatmaTypeValue(context))
						.setSmallIcon(R.drawable.ic_action_share)
						.setAutoCancel(true).setShowWhen(true)
						.setWhen(java.util.Calendar.getInstance().getTimeInMillis());
				mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
				Intent notificationIntent = new Intent(context,
						QuranActivity.class);
				Log.e("alarmdebugbookmarkpage", ""+bookmark.getPageIndex());
				Log.e("alarmdebugbookmarkcolor", ""+bookmark.getBookmarkColor());
				notificationIntent.putExtra("page_id_extra",
						bookmark.getPageIndex());
				notificationIntent.putExtra(
						"bookmark_object_extra", bookmark);
				notificationIntent.putExtra(
						"bookmark_from_notification_extra", true);
				notificationIntent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// The bookmark id as request code gives one PendingIntent per bookmark;
				// FLAG_CANCEL_CURRENT drops an earlier one so the new extras are delivered.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, bookmarkId, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				mNotifyBuilder.setContentIntent(contentIntent);
				// Cancelling first clears an older notification under the same id before the new
				// one is posted.
				mManager.cancel(khatma.getNotificationId());
				mManager.notify(khatma.getNotificationId(),
						mNotifyBuilder.build());
			}
			
			
			// Rescheduling does not depend on the due-date check, so an alarm can be set even when
			// no notification was shown.
			if (khatma.getNotificationsCreated() < khatma
					.getTotalNotifications()) {
				Calendar newNotificationDate = Calendar
						.getInstance();

				Log.e("alarmdebug numbercreated",
						"" + khatma.getNotificationsCreated());
				Log.e("alarmdebug totalnumber", ""
						+ khatma.getTotalNotifications());
				Log.e("alarmdebug newdate", newNotificationDate
						.getTime().toString());

				List<String> alarmTime = new ArrayList<String>();
				// User-defined khatmas choose a slot from the created count: total 3 always uses
				// slot 1 on the next day; total 6 uses slot 1 next day for even counts and slot 2
				// today for odd ones; total 9 maps count%3 of 0, 1, 2 to slots 1 (next day), 2 and
				// 3. Total 9 with 5 created gives (5+1)%3==0, slot 3. Any other total leaves
				// alarmTime empty.
				if (!khatma.isSystemDefined()) {
					// create new notification by time
					if (khatma.getTotalNotifications() == 3
							|| (khatma.getTotalNotifications() == 6 && khatma
									.getNotificationsCreated() % 2 == 0)
							|| (khatma.getTotalNotifications() == 9 && khatma
									.getNotificationsCreated() % 3 == 0)) {
						newNotificationDate
								.add(Calendar.DATE, 1);
						alarmTime = khatma.getAlarm(khatma
								.getAlarmTime1());
						Log.e("alarmdebug usealarm", "1");
					} else if ((khatma.getTotalNotifications() == 6 && khatma
							.getNotificationsCreated() % 2 != 0)
							|| (khatma.getTotalNotifications() == 9 && (khatma
									.getNotificationsCreated() - 1) % 3 == 0)) {
						alarmTime = khatma.getAlarm(khatma
								.getAlarmTime2());
						Log.e("alarmdebug usealarm", "2");
					} else if ((khatma.getTotalNotifications() == 9 && (khatma
							.getNotificationsCreated() + 1) % 3 == 0)) {
						alarmTime = khatma.getAlarm(khatma
								.getAlarmTime3());
						Log.e("alarmdebug usealarm", "3");

					}

				} else {
					// System-defined khatmas use slot 2 when exactly one notification exists and
					// slot 3 otherwise, on the current day.
					if (khatma.getNotificationsCreated() < khatma
							.getTotalNotifications()) {

						if (khatma.getNotificationsCreated() == 1)
							alarmTime = khatma.getAlarm(khatma
									.getAlarmTime2());
						else
							alarmTime = khatma.getAlarm(khatma
									.getAlarmTime3());

					}
				}

				// getAlarm must give hour, minute and "am" or "pm"; the size check skips
				// scheduling when no slot was chosen.
				if (alarmTime != null && alarmTime.size() == 3) {
					Log.e("alarmdebug alarmtime", "" + alarmTime.get(0));
					Log.e("alarmdebug newtime", alarmTime.get(2));

					// Calendar.HOUR runs 0 to 11, so 12 is stored as 0 and AM_PM gives the half:
					// "12","30","pm" becomes 12:30 in the afternoon.
					newNotificationDate
							.set(Calendar.HOUR, Integer
									.parseInt(alarmTime.get(0)) == 12 ? 0
									: Integer.parseInt(alarmTime.get(0)));
					newNotificationDate.set(
							Calendar.MINUTE,
							Integer.parseInt(alarmTime.get(1)));
					newNotificationDate
							.set(Calendar.AM_PM, (alarmTime
									.get(2).equals("am")) ? Calendar.AM
									: Calendar.PM);

					Log.e("alarmdebug newtime", alarmTime.get(2));
					Log.e("alarmdebug newtime", newNotificationDate.getTime()
							.toString());

					// create alarm with this information
					khatma.setNotificationsCreated(khatma
							.getNotificationsCreated() + 1);
					Log.e("alarmdebug notificatcreated",
							"" + khatma
									.getNotificationsCreated());

					db.saveKhatma(khatma,
							db.getWritableDatabase(), true);

					Intent myIntent = new Intent(context
							.getApplicationContext(),
							AlarmReceiver.class);
					myIntent.putExtra(
							"bookmark_id_extra", khatma.getBookmarkId());
					// The notification id as request code makes each khatma's PendingIntent match
					// across runs, so set replaces its earlier alarm.
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(
									context.getApplicationContext(),
									khatma.getNotificationId(),
									myIntent, 0);
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					alarmManager
							.set(AlarmManager.RTC,
									newNotificationDate
											.getTimeInMillis(),
									pendingIntent);

				}

			}
		
		}
	}
}
