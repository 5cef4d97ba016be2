/*
 * Static registry and scheduler for all download tasks: it lets at most two run at once, each on
 * its own thread, holds the rest in a priority queue, and keeps a status-bar notification in step
 * with the counts. tasks maps each registered identifier to its task, whether running or waiting,
 * while currentlyDownloadingTasks and currentConnectionCount track the running ones. The task
 * classes shown call onDownloadtaskFinished or onDownloadTaskError when done, which frees a slot
 * and starts the next queued task. It also keeps waiting sets of hadith hierarchy ids and
 * reciter/sura keys, and attaches handlers to tasks by identifier or by task type.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import net.lanvivex.android.mohafez.lite.R;

public class DownloadFileManeger {

	private static final int MAX_CONNECTION_NUMBER = 2;

	private static SparseBooleanArray hadithWaitingIdentifiers = new SparseBooleanArray();
	private static HashMap<String, Boolean> quranWaitingIdentifier = new HashMap<String, Boolean>();

	/**
	 * Holds both running and waiting tasks; an identifier stays here until the task finishes,
	 * fails or is cancelled.
	 */
	protected static HashMap<String, BaseDownloadAsyncTask> tasks = new HashMap<String, BaseDownloadAsyncTask>();
	/**
	 * Order comes from the tasks' natural ordering; a priority is changed only by removing and
	 * re-adding the task, since PriorityQueue does not reorder an element whose key changes in
	 * place.
	 */
	private static PriorityQueue<BaseDownloadAsyncTask> wTasks = new PriorityQueue<BaseDownloadAsyncTask>();

	private static List<BaseDownloadAsyncTask> currentlyDownloadingTasks = new ArrayList<BaseDownloadAsyncTask>();

	/**
	 * Matches the size of currentlyDownloadingTasks: startTask increments it and
	 * removeDownloadingTask decrements it.
	 */
	private static volatile int currentConnectionCount = 0;

	private final static int DOWNLOAD_NOTIFICATION_ID = 5647;
	private final static int FAILED_NOTIFICATION_ID = 9846;

	/**
	 * Accumulates failures across tasks; it is reset only when the download notification is
	 * removed or clearFailedCount is called.
	 */
	private static int totalFailedCount = 0;

	public static void addToHadithWaitingIdentifier(int bookHierarchyId) {
		hadithWaitingIdentifiers.put(bookHierarchyId, true);
	}

	public static SparseBooleanArray getHadithWaitingIdentifier() {
		return hadithWaitingIdentifiers;
	}

	public static void addToQuranWaitingIdentifiers(String qareeId_suraId) {
		quranWaitingIdentifier
				.put(qareeId_suraId, new Boolean(true));
	}

	public static HashMap<String, Boolean> getQuranWaitingIdentifiers() {
		return quranWaitingIdentifier;
	}

	public static void removeFromHadithWaiting(int bookHierarchyId) {
		hadithWaitingIdentifiers.delete(bookHierarchyId);
	}

	/**
	 * SparseBooleanArray.get returns false for an id never added or already deleted.
	 */
	public static boolean hasInHadithWaiting(int bookHierarchyId) {
		return hadithWaitingIdentifiers.get(bookHierarchyId);
	}

	public static void removeFromQuranWaiting(String qareeId_suraId) {
		quranWaitingIdentifier.remove(qareeId_suraId);

	}

	public static boolean hasInWaitingQuran(String qareeId_suraId) {
		return quranWaitingIdentifier.containsKey(qareeId_suraId);
	}

	public synchronized static void registerHandler(String identifier,
			Handler handler) {
		BaseDownloadAsyncTask task = tasks.get(identifier);
		if (task != null) {
			task.registerHandler(handler);
		}
	}

	public synchronized static void registerHandler(Handler handler) {
		for (BaseDownloadAsyncTask task : tasks.values()) {
			if (task != null) {
				task.registerHandler(handler);
			}
		}
	}

	public synchronized static void registerHadithHandler(Handler handler) {

		for (BaseDownloadAsyncTask task : tasks.values()) {
			if (task != null && task instanceof DownlaodHadtihAsyncTask) {
				task.registerHandler(handler);
			}
		}

	}

	public synchronized static void registerQuraanHandler(Handler handler) {

		for (BaseDownloadAsyncTask task : tasks.values()) {
			if (task != null && task instanceof DownloadAudioAsyncTask) {
				task.registerHandler(handler);
			}
		}

	}

	public synchronized static void registerMutoonHandler(Handler handler) {

		for (BaseDownloadAsyncTask task : tasks.values()) {
			if (task != null && task instanceof DownloadMutoonAsyncTask) {
				task.registerHandler(handler);
			}
		}

	}

	public synchronized static void unregisterHandler(String identifier,
			Handler hanlder) {
		BaseDownloadAsyncTask task = tasks.get(identifier);
		if (task != null) {
			task.unregisterHandler(hanlder);
		}
	}

	public synchronized static void unregisterHandlerIfThis(Handler handler) {
		for (BaseDownloadAsyncTask task : tasks.values()) {
			task.unregisterHandlerIfThis(handler);
		}
	}

	public static boolean containsTask(String identifier) {
		return tasks.containsKey(identifier);
	}

	public static BaseDownloadAsyncTask getDownloadTask(String identifier) {
		return tasks.get(identifier);
	}

	public synchronized static void addTask(DownloadAudioAsyncTask task) {
		// The cast assumes that an existing entry under the same identifier is also an audio task.
		DownloadAudioAsyncTask temp = (DownloadAudioAsyncTask) tasks.get(task
				.getIdentifier());
		if (temp == null) {
			addDownloadTask(task);
		} else {
			String pageId = task.getPageId();
			// A page id of null or "-1" counts as unknown and does not overwrite the registered
			// task's page.
			if (pageId != null && !pageId.equals("-1")) {
				temp.setPageId(pageId);
			}
			// The smaller number is kept, e.g. existing 5 and new 2 leave the task at 2. remove
			// returns false for a task that is already running, so only a waiting task is
			// re-inserted.
			int maxPeriority = Math.min(temp.getPeriority(),
					task.getPeriority());
			temp.setPeriority(maxPeriority);
			if (wTasks.remove(temp)) {
				wTasks.add(temp);
			}
		}
	}

	public synchronized static void addTask(BaseDownloadAsyncTask task) {
		BaseDownloadAsyncTask temp = tasks.get(task.getIdentifier());
		if (temp == null) {
			addDownloadTask(task);
		} else {
			int maxPeriority = Math.min(temp.getPeriority(),
					task.getPeriority());
			temp.setPeriority(maxPeriority);
			if (wTasks.remove(temp)) {
				wTasks.add(temp);
			}
		}
	}

	protected synchronized static void addDownloadTask(BaseDownloadAsyncTask task) {
		tasks.put(task.getIdentifier(), task);
		// Example: with two tasks running, a third goes to wTasks; when one finishes the count
		// drops to 1, startWaitingTask polls the third task, and startTask brings the count back
		// to 2.
		if (currentConnectionCount < MAX_CONNECTION_NUMBER) {
			startTask(task);
		} else {
			wTasks.add(task);
		}
		// The notification text uses tasks.size(), which counts running and waiting tasks
		// together.
		updateDownloadNotification(wTasks.size(), tasks.size(),
				task.getContext());
	}

	public synchronized static void onDownloadtaskFinished(String identifier) {
		removeDownloadingTask(identifier, false);
	}

	public synchronized static void onDownloadTaskError(String identifier) {
		removeDownloadingTask(identifier, true);
	}

	private synchronized static void removeDownloadingTask(String identifier,
			boolean error) {
		BaseDownloadAsyncTask task = null;

		// Only a running task frees a slot. An identifier not found here is still removed from
		// tasks, but no notification is updated, because there is no task to take a Context from.
		for (int i = 0; i < currentlyDownloadingTasks.size(); i++) {
			BaseDownloadAsyncTask current = currentlyDownloadingTasks.get(i);
			if (current.getIdentifier().equals(identifier)) {
				task = current;
				currentlyDownloadingTasks.remove(i);
				currentConnectionCount--;
				startWaitingTask();
				break;
			}
		}

		tasks.remove(identifier);
		if (task != null) {
			if (error) {
				totalFailedCount++;
				updateFailedNotification(totalFailedCount, task.getContext());
			}
			updateDownloadNotification(wTasks.size(), tasks.size(),
					task.getContext());
		}
	}

	private synchronized static void startWaitingTask() {
		if (wTasks.size() > 0) {
			BaseDownloadAsyncTask task = wTasks.poll();
			startTask(task);
		}
	}

	private synchronized static void startTask(BaseDownloadAsyncTask task) {
		currentConnectionCount++;
		currentlyDownloadingTasks.add(task);
		// A cancelled task still takes a slot and a place in the running list until it is reported
		// finished; only its thread is not started.
		if (!task.isCancelled()) {
			Thread taskThread = new Thread(task);
			taskThread.start();
		}
	}

	private static void updateDownloadNotification(int newDownlaodCount,
			int totalDownloadCount, Context context) {
		// Both counts at zero means nothing is pending, so the notification is removed and the
		// failure count restarts at zero.
		if (newDownlaodCount == 0 && totalDownloadCount == 0) {
			removeDownloadNotification(context);
		} else {
			String newText = context.getString(R.string.download_notification_txt, totalDownloadCount);
			updateNotification(context, newText, DOWNLOAD_NOTIFICATION_ID,
					false, false, android.R.drawable.stat_sys_download);
		}
	}

	private static void updateFailedNotification(int totalFaliuerCount,
			Context context) {

		String text = context.getString(R.string.downlaod_falieur_notification_txt, totalFaliuerCount);
		updateNotification(context, text, FAILED_NOTIFICATION_ID, true, true,
				android.R.drawable.stat_sys_warning);
	}

	private static void updateNotification(Context context, String newText,
			int notificationId, boolean playSound, boolean autoCancel, int icon) {
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				context).setContentTitle(context.getString(R.string.app_name))
				.setContentText(newText).setSmallIcon(icon);
		if (playSound) {
			mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Because setOnlyAlertOnce follows playSound, the failure notification alerts when first
		// posted and stays quiet on later updates of the same id.
		mNotifyBuilder.setOnlyAlertOnce(playSound);
		mNotifyBuilder.setAutoCancel(autoCancel);
		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		mNotifyBuilder.setContentIntent(pendingIntent);

		NotificationManager nf = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nf.notify(notificationId, mNotifyBuilder.build());
	}

	private static void removeDownloadNotification(Context context) {
		removeNotification(context, DOWNLOAD_NOTIFICATION_ID);
		clearFailedCount();
	}

	public static void clearFailedCount() {
		totalFailedCount = 0;
	}

	private static void removeNotification(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}

	public synchronized static boolean cancelDownload(String identifier) {

		BaseDownloadAsyncTask task = tasks.get(identifier);

		if (task != null) {

			// In the task classes shown, cancel() posts CANCELED_MSG and calls
			// onDownloadtaskFinished, which frees the slot if the task was running; the removals
			// below cover a task that was still waiting.
			task.cancel();

			wTasks.remove(task);
			tasks.remove(identifier);

			updateDownloadNotification(wTasks.size(), tasks.size(),
					task.getContext());
			return true;
		}

		return false;
	}
}
