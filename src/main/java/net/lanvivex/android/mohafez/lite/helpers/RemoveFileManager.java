/*
 * Keeps a static, process-wide registry of delete tasks keyed by string identifier, and starts a
 * task only while fewer than three are counted as running. Later tasks wait in first-in, first-out
 * order. addTask registers a task only when its identifier is new. addRemoveTask then either
 * starts the task (counting it, listing it as running and calling execute) or appends it to the
 * waiting list. When a task reports completion through onRemovetaskFinished, it leaves the running
 * list and the registry, the running count drops, and the oldest waiting task is started. Separate
 * hadith and Quran waiting-identifier sets let callers mark and query items, and handlers can be
 * attached to one task or to every registered task.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.os.Handler;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveFileManager {
	/**
	 * Cap on started tasks; with three counted as running, a newly added task goes to wTasks until
	 * one finishes.
	 */
	private static final int MAX_RUNNING_NUMBER = 3;
	private static SparseBooleanArray hadithWaitingIdentifiers = new SparseBooleanArray();
	private static HashMap<String, Boolean> quranWaitingIdentifier = new HashMap<String, Boolean>();
	/**
	 * Every added task by identifier, whether running or waiting; an entry is removed only when
	 * its task finishes.
	 */
	protected static HashMap<String, BaseDeleteAsyncTask> tasks = new HashMap<String, BaseDeleteAsyncTask>();

	/**
	 * Queue of tasks waiting for a free slot; index 0, the oldest, is started first.
	 */
	private static List<BaseDeleteAsyncTask> wTasks = new ArrayList<BaseDeleteAsyncTask>();
	private static List<BaseDeleteAsyncTask> currentlyDownloadingTasks = new ArrayList<BaseDeleteAsyncTask>();
	/**
	 * Number of started tasks not yet reported finished; incremented in startTask and decremented
	 * in removeDownloadingTask.
	 */
	private volatile static int currentRunningCount = 0;

	/**
	 * add hierarchy identifier to the hadith waiting HierarchyIdentifiers.
	 */
	public static void addToHadithWaitingIdentifier(int hierarchyIdentifier) {
		hadithWaitingIdentifiers.put(hierarchyIdentifier, true);
	}

	public static SparseBooleanArray getHadithWaitingIdentifier() {
		return hadithWaitingIdentifiers;
	}

	/**
	 * add Quran waiting identifiers
	 */
	public static void addToQuranWaitingIdentifiers(String qareeIdAndSuraId) {
		quranWaitingIdentifier.put(qareeIdAndSuraId, new Boolean(true));
	}

	public static HashMap<String, Boolean> getQuranWaitingIdentifiers() {
		return quranWaitingIdentifier;
	}

	public static void removeFromHadithWaiting(int identifier) {
		hadithWaitingIdentifiers.delete(identifier);
	}

	public static void removeFromQuranWaiting(String identifier) {
		quranWaitingIdentifier.remove(identifier);
	}

	public static void registerHandler(String identifier, Handler messageHandler) {
		BaseDeleteAsyncTask task = tasks.get(identifier);
		if (task != null) {
			task.registerHandler(messageHandler);
		}
	}

	/**
	 * Reaches waiting tasks as well as running ones, since both are kept in tasks.
	 */
	public static void registerHandler(Handler messageHandler) {
		for (BaseDeleteAsyncTask task : tasks.values()) {
			if (task != null) {
				task.registerHandler(messageHandler);
			}
		}
	}

	public static void unregisterHandler(String identifier, Handler hanlder) {
		BaseDeleteAsyncTask task = tasks.get(identifier);
		if (task != null) {
			task.unregisterHandler(hanlder);
		}
	}

	public static void unregisterHandlerIfThis(Handler handler) {
		for (BaseDeleteAsyncTask task : tasks.values()) {
			task.unregisterHandlerIfThis(handler);
		}
	}

	public static boolean containsTask(String identifier) {
		return tasks.containsKey(identifier);
	}

	public static BaseDeleteAsyncTask getDownloadTask(String identifier) {
		return tasks.get(identifier);
	}

	/**
	 * add the task if the task not found in the current tasks.
	 * 
	 * @param task
	 *            , the task to be added
	 */
	public synchronized static void addTask(BaseDeleteAsyncTask task) {
		// A duplicate identifier is ignored: if a task with the same identifier is registered, the
		// new task is neither stored nor run.
		BaseDeleteAsyncTask temp = RemoveFileManager.tasks.get(task
				.getIdentifier());
		if (temp == null) {
			addRemoveTask(task);
		}
	}

	/**
	 * Example: with currentRunningCount at 3, the task is stored in tasks but only appended to
	 * wTasks; at 2 it is executed at once.
	 */
	protected synchronized static void addRemoveTask(BaseDeleteAsyncTask task) {
		RemoveFileManager.tasks.put(task.getIdentifier(), task);
		if (RemoveFileManager.currentRunningCount < MAX_RUNNING_NUMBER) {
			startTask(task);
		} else {
			RemoveFileManager.wTasks.add(task);
		}
	}

	public synchronized static void onRemovetaskFinished(String identifier) {
		removeDownloadingTask(identifier);
	}

	/**
	 * Example: with 3 running and one waiting, finishing one drops the count to 2, removes its
	 * registry entry, and startWaitingTask brings the count back to 3 with the oldest waiting
	 * task.
	 */
	private synchronized static void removeDownloadingTask(String identifier) {
		BaseDeleteAsyncTask task;
		for (int i = 0; i < currentlyDownloadingTasks.size(); i++) {
			task = currentlyDownloadingTasks.get(i);
			if (task.getIdentifier().equals(identifier)) {
				currentlyDownloadingTasks.remove(i);
				break;
			}
		}
		currentRunningCount--;
		tasks.remove(identifier);
		startWaitingTask();
	}

	private synchronized static void startWaitingTask() {
		BaseDeleteAsyncTask task;
		if (RemoveFileManager.wTasks.size() > 0) {
			task = wTasks.remove(0);
			startTask(task);
		}
	}

	/**
	 * The count and running list are updated before execute, so the task is recorded as running by
	 * the time it starts.
	 */
	private synchronized static void startTask(BaseDeleteAsyncTask task) {
		currentRunningCount++;
		currentlyDownloadingTasks.add(task);
		task.execute();
	}
}
