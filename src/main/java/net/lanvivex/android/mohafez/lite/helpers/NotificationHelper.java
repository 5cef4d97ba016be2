/*
 * Schedules a one-shot broadcast to AlarmReceiver for a khatma's reading reminder.
 * setWerdNotification tries the khatma's three alarm times in order on the caller's Calendar. Each
 * time that has already passed is counted in notificationsCreated and saved through DataBaseAccess
 * before the next time is tried, and the first future time is set with AlarmManager. All attempts
 * use one PendingIntent keyed by the khatma's notification id.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;

public class NotificationHelper {
	
	Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Nothing is scheduled when alarm time 1 is null or empty. date1 is changed in place and keeps
	 * its own date, seconds and milliseconds.
	 */
	public void setWerdNotification(Khatma currentKhatma, Calendar date1) {
		if (currentKhatma.getAlarmTime1() != null
				&& !currentKhatma.getAlarmTime1().equals("")) {
			Intent myIntent = new Intent(context,
					AlarmReceiver.class);
			myIntent.putExtra(
					"bookmark_id_extra",
					currentKhatma.getBookmarkId());
			// Using the notification id as the request code gives each khatma its own
			// PendingIntent, so alarms for different khatmas do not replace each other.
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(
							context,
							currentKhatma
									.getNotificationId(),
							myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The list is read as hour, minute and am/pm; any size other than 3 skips scheduling.
			List<String> alarmTime = currentKhatma
					.getAlarm(currentKhatma
							.getAlarmTime1());
			if (alarmTime.size() == 3) {
				// Calendar.HOUR runs 0 to 11, so 12 becomes 0, making 12 am midnight and 12 pm
				// noon. Example: 12, 30, pm gives HOUR 0, MINUTE 30 and PM, which is 12:30 in the
				// afternoon.
				date1.set(
						Calendar.HOUR,
						Integer.parseInt(alarmTime
								.get(0)) == 12 ? 0
								: Integer.parseInt(alarmTime
										.get(0)));
				date1.set(Calendar.MINUTE,
						Integer.parseInt(alarmTime
								.get(1)));
				// Only the exact text am selects AM; any other text selects PM.
				date1.set(Calendar.AM_PM, alarmTime
						.get(2).equals("am") ? 0 : 1);
				// RTC fires at this wall-clock time without waking a sleeping device.
				if (date1.after(Calendar
						.getInstance()))
					alarmManager
							.set(AlarmManager.RTC,
									date1.getTimeInMillis(),
									pendingIntent);
				else
				{
					// the time has already passed, so count this notification as created and save it
					currentKhatma.setNotificationsCreated(currentKhatma.getNotificationsCreated() + 1);
					DataBaseAccess databaseAccess = DataBaseAccess.getInstance(context);
					SQLiteDatabase db = databaseAccess
							.getWritableDatabase();
					databaseAccess.saveKhatma(currentKhatma, db, true);
					
					// we try to do for alarm time 2
					alarmTime = currentKhatma
							.getAlarm(currentKhatma
									.getAlarmTime2());
					if (alarmTime.size() == 3) {
						date1.set(
								Calendar.HOUR,
								Integer.parseInt(alarmTime
										.get(0)) == 12 ? 0
										: Integer.parseInt(alarmTime
												.get(0)));
						date1.set(Calendar.MINUTE,
								Integer.parseInt(alarmTime
										.get(1)));
						date1.set(Calendar.AM_PM, alarmTime
								.get(2).equals("am") ? 0 : 1);
						if (date1.after(Calendar
								.getInstance()))
							alarmManager
									.set(AlarmManager.RTC,
											date1.getTimeInMillis(),
											pendingIntent);
						else
						{
							// the time has already passed, so count this notification as created and save it
							currentKhatma.setNotificationsCreated(currentKhatma.getNotificationsCreated() + 1);
							db = databaseAccess
									.getWritableDatabase();
							databaseAccess.saveKhatma(currentKhatma, db, true);
							
							// we try to do for time 3
							alarmTime = currentKhatma
									.getAlarm(currentKhatma
											.getAlarmTime3());
							// When time 3 has also passed, no alarm is set and the count is not
							// raised again.
							if (alarmTime.size() == 3) {
								date1.set(
										Calendar.HOUR,
										Integer.parseInt(alarmTime
												.get(0)) == 12 ? 0
												: Integer.parseInt(alarmTime
														.get(0)));
								date1.set(Calendar.MINUTE,
										Integer.parseInt(alarmTime
												.get(1)));
								date1.set(Calendar.AM_PM, alarmTime
										.get(2).equals("am") ? 0 : 1);
								if (date1.after(Calendar
										.getInstance()))
									alarmManager
											.set(AlarmManager.RTC,
													date1.getTimeInMillis(),
													pendingIntent);
							}
						}
					}
				}
			}
		}
	
	}

}
