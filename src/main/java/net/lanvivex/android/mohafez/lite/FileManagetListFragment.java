/*
 * Lists the suras of the current reciter and rewaya with their downloaded verse counts, and lets
 * the user check suras to download their missing verses, cancel downloads in progress, or delete
 * downloaded ones. The work itself is not done here: each request goes as a Message to the Handler
 * given to registerHandler, and outside code reports progress back through addDownload,
 * onFinishRemove and onFinishRemoveSura. State is shared between the Sura objects held by the
 * adapter, the downloads map, the list view's checked positions, and the static waiting sets of
 * DownloadFileManeger and RemoveFileManager, keyed "qareeId_suraId". onAttach must run first to
 * set db, context and the ids, then onActivityCreated builds the adapter and starts the first
 * load.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.FileManagerDownloadAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.RemoveFileManager;

/**
 * A list fragment showing the suras with their downloaded verses, allowing the
 * selected suras to be downloaded, cancelled or deleted.
 */
public class FileManagetListFragment extends ListFragment {
	/**
	 * Bundle keys of the messages sent to mHandler; whoever handles those messages reads the
	 * values back under these names.
	 */
	public static final String IDENTIFIER_KEY = "identifier";
	public static final String REWAYA_ID_KEY = "rewayaId";
	public static final String QAREE_ID_KEY = "qareeId";
	public static final String SURA_ID_KEY = "suraId";
	public static final String SURA_KEY = "sura";
	public static final String VERSE_ID_KEY = "verseId";
	public static final String VERSE_PATH_KEY = "versePath";
	public static final String PAGE_ID_KEY = "pageId";
	public static final String PRIORITY_KEY = "priority";
	public static final String SDCARD_STORE_KEY = "storeToSDCard";

	// to identify the message passed in the handler
	public static final int ADD_AUDIO_DOWNLOAD_TASK_MSG = 1;
	public static final int REMOVE_AUDIO_DOWNLOAD_TASK_MSG = 2;
	public static final int CANCEL_DOWNLOAD_TASK_MSG = 3;

	private boolean mIsTablet;
	/**
	 * Filters the downloads accepted in addDownload and prefixes every waiting-set identifier,
	 * e.g. reciter 4 and sura 2 give "4_2".
	 */
	private int qareeId = 0;
	private int rewayaId = 0;
	/**
	 * Downloaded verses of the current reciter, looked up as "suraId_verseId"; downloadSura skips
	 * verses already present, and GetDownloadsAsyncTask replaces the whole map on each load.
	 */
	private HashMap<String, QuranVerseDownload> downloads;
	private FragmentManager mSupportFragmentManager;

	private FileManagerDownloadAdapter adapter;

	/**
	 * Held by the adapter; callers assume position p holds sura id p + 1, hence every
	 * getItem(suraId - 1).
	 */
	private List<Sura> sewar;
	private GetDownloadsAsyncTask getDownloadsAsyncTask;
	private DownloadAsyncTask downloadAsyncTask;
	private Context context;

	/**
	 * Suras queued by download() and walked by DownloadAsyncTask; emptied when that task is
	 * stopped in startCancel or the reciter changes.
	 */
	private List<Sura> waitingList;

	/**
	 * deleteList and cancelList are rebuilt by delete() and handed to the confirm dialog;
	 * cancelCheckedKeys keeps the list positions of the suras being cancelled so doCancelDelete
	 * can uncheck those rows.
	 */
	private ArrayList<Sura> deleteList;
	private ArrayList<Sura> cancelList;
	private SparseBooleanArray cancelCheckedKeys;

	private CancelAsyncTask cancelAsyncTask;

	private CancelDeleteQuranConfirmDialog cancelDeleteConfirmDialog;

	private RemoveAsyncTask removeAsyncTask;

	// used to pass events of downloading async service
	private Handler mHandler;

	private DataBaseAccess db;

	private OnActivityFileManagerInterface onActivityDownload;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FileManagetListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only created when still null, so contents that already exist are kept if onCreate runs
		// again on the same instance.
		if (sewar == null)
			sewar = new ArrayList<Sura>();

		if (downloads == null)
			downloads = new HashMap<String, QuranVerseDownload>();

		waitingList = new ArrayList<Sura>();
		cancelList = new ArrayList<Sura>();
		cancelCheckedKeys = new SparseBooleanArray();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.file_manager_list_fragment,
				container, false);

		addActionBarListners(v);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Assumes the host application is a MohafezApplication and the host activity a
		// FragmentActivity; any other host fails with a ClassCastException here.
		MohafezApplication mohafezApp = (MohafezApplication) activity
				.getApplication();

		db = mohafezApp.getDataBaseAccess();

		mSupportFragmentManager = ((FragmentActivity) activity)
				.getSupportFragmentManager();

		this.context = activity.getApplicationContext();

		mIsTablet = Helper.isTablet(context);

		rewayaId = PreferenceManager.restoreRewayaId(context, 1);
		qareeId = PreferenceManager.restoreQareeId(context);

	}

	/**
	 * Reacts only when the reciter differs; a new rewaya with the same reciter is ignored. A load
	 * still running for the old reciter is cancelled so its result cannot overwrite the new one,
	 * the queued state is dropped, and the list reloads.
	 */
	public void changeQareeAndRewaya(int qareeId, int rewayaId) {
		if (this.qareeId != qareeId) {
			this.qareeId = qareeId;
			this.rewayaId = rewayaId;

			if (getDownloadsAsyncTask != null) {
				getDownloadsAsyncTask.cancel(true);
				getDownloadsAsyncTask = null;
			}

			waitingList.clear();
			cancelList.clear();
			cancelCheckedKeys.clear();

			doGetDownloads();
		}
	}

	/**
	 * Called once per finished verse download. Downloads of another reciter are ignored. The
	 * sura's count goes up by one; when it reaches the verse count (e.g. the 7th call for a
	 * 7-verse sura) the sura is complete, its flags are cleared and its identifier leaves the
	 * download waiting set. Once that set is empty, every checked sura that is not being removed
	 * is unchecked. Before completion the row is kept checked and shown as downloading. Needs
	 * onActivityCreated to have run, since adapter is null before it.
	 */
	public void addDownload(QuranVerseDownload download) {
		if (download.getQareeId() != qareeId)
			return;
		int suraId = download.getSuraId();
		Sura sura = (Sura) adapter.getItem(suraId - 1);
		if (sura != null) {
			sura.addDownloadVerse();

			downloads.put(download.getUniqueIdentifier(), download);

			if (sura.getDownloadsSize() == sura.getVersesCount()) {
				sura.setDownloading(false);
				sura.setWaitingDownload(false);

				adapter.notifyDataSetChanged();

				// update the quran waiting list
				DownloadFileManeger.removeFromQuranWaiting(qareeId + "_"
						+ sura.getSuraId());

				if (DownloadFileManeger.getQuranWaitingIdentifiers().size() == 0) {
					SparseBooleanArray checked = getListView()
							.getCheckedItemPositions();
					// Walks backwards because entries are deleted during the loop; going forward
					// would skip the entry after each deleted one.
					for (int i = checked.size() - 1; i >= 0; i--) {
						int position = checked.keyAt(i);
						if (checked.valueAt(i)) {
							sura = (Sura) adapter.getItem(position);
							sura.setWaitingDownload(false);
							sura.setDownloading(false);
							// Suras still pending removal stay checked so the removal flow can
							// finish and uncheck them itself.
							if (!sura.isRemoving() && !sura.isWaitingRemove()) {
								sura.setChecked(false);
								checked.delete(checked.keyAt(i));
							}
						}
					}
				}
			} else {
				// mark the sura as downloading while its verses are still arriving
				if (DownloadFileManeger.hasInWaitingQuran(qareeId + "_"
						+ suraId) && (sura.isWaitingDownload() || sura.isDownloading())) {
					SparseBooleanArray checked = getListView()
							.getCheckedItemPositions();
					// Keeps the row selected in both the list view and the Sura, so later download
					// and delete actions still see it.
					checked.put(suraId - 1, true);
					sura.setChecked(true);
					sura.setDownloading(true);
					sura.setWaitingDownload(false);
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called once per removed verse: the count goes down and the verse leaves the downloads map.
	 * For a sura under removal, reaching zero downloads ends its removal; otherwise it is marked
	 * removing so the row shows progress. The identifier itself leaves the removal waiting set
	 * only in onFinishRemoveSura, so the uncheck sweep here needs that to have run for every
	 * queued sura.
	 */
	public void onFinishRemove(int suraId, int verseId, int qareeId) {
		Sura sura = (Sura) adapter.getItem(suraId - 1);
		if (sura != null) {
			// decrement downloads count
			sura.removeDownloadVerse();

			downloads.remove(suraId + "_" + verseId);

			if (sura.isRemoving() || sura.isWaitingRemove()) {
				sura.setWaitingRemove(false);
				if (sura.getDownloadsSize() == 0) {
					sura.setRemoving(false);
					
					// the removing process done
					if (RemoveFileManager.getQuranWaitingIdentifiers().size() == 0) {
						SparseBooleanArray checked = getListView()
								.getCheckedItemPositions();
						for (int i = checked.size() - 1; i >= 0; i--) {
							int position = checked.keyAt(i);
							if (checked.valueAt(i)) {
								Sura tempSura = (Sura) adapter.getItem(position);
								if (tempSura != null) {
									tempSura.setWaitingRemove(false);
									tempSura.setRemoving(false);
									if (!tempSura.isDownloading() && !tempSura.isWaitingDownload()) {
										tempSura.setChecked(false);
										checked.delete(checked.keyAt(i));
									}
								}
							}
						}
					}
				} else {
					// continue with downloads to be removed
					sura.setRemoving(true);
				}

			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called when a whole sura has been removed: clears its removal flags, drops "qareeId_suraId"
	 * from the removal waiting set and, when that set becomes empty, unchecks every checked sura
	 * that is not downloading, walking backwards for the same reason as in addDownload.
	 */
	public void onFinishRemoveSura(int suraId, int qareeId) {
		Sura sura = (Sura) adapter.getItem(suraId - 1);
		if (sura != null) {
			sura.setRemoving(false);
			sura.setWaitingRemove(false);
			
			RemoveFileManager.removeFromQuranWaiting(qareeId + "_" + suraId);
			
			if (RemoveFileManager.getQuranWaitingIdentifiers().size() == 0) {
				SparseBooleanArray checked = getListView()
						.getCheckedItemPositions();
				for (int i = checked.size() - 1; i >= 0; i--) {
					int position = checked.keyAt(i);
					if (checked.valueAt(i)) {
						Sura tempSura = (Sura) adapter.getItem(position);
						if (tempSura != null) {
							tempSura.setWaitingRemove(false);
							tempSura.setRemoving(false);
							if (!tempSura.isDownloading() && !tempSura.isWaitingDownload()) {
								tempSura.setChecked(false);
								checked.delete(checked.keyAt(i));
							}
						}
					}
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	public void onDownloadError(String identifier) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here rather than in onCreate because it needs the activity.
		adapter = new FileManagerDownloadAdapter(getActivity(), sewar);
		setListAdapter(adapter);

		// Multiple choice makes getCheckedItemPositions track several suras at once; download and
		// delete both read it.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		doGetDownloads();

	}

	private void addActionBarListners(View root) {
		OnActionListner onClick = new OnActionListner();

		View v = root.findViewById(R.id.download_btn);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.delete_btn);
		v.setOnClickListener(onClick);
	}

	/**
	 * getDownloadsAsyncTask is never reset after a load completes, so this starts a load only if
	 * none has ever been started; later reloads come from changeQareeAndRewaya.
	 */
	public void loadData() {
		if (getDownloadsAsyncTask == null) {
			doGetDownloads();
		}
	}

	private void doGetDownloads() {
		getDownloadsAsyncTask = new GetDownloadsAsyncTask();
		getDownloadsAsyncTask.execute();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Any earlier dialog is dismissed first. dismissAllowingStateLoss does not throw if the
	 * activity state was already saved. OK runs doCancelDelete with the lists captured by
	 * delete().
	 */
	private void showCancelDeleteDialog() {
		View.OnClickListener onOkClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doCancelDelete();

				if (cancelDeleteConfirmDialog != null)
					cancelDeleteConfirmDialog.dismissAllowingStateLoss();
			}
		};
		if (cancelDeleteConfirmDialog != null)
			cancelDeleteConfirmDialog.dismissAllowingStateLoss();

		cancelDeleteConfirmDialog = new CancelDeleteQuranConfirmDialog();
		cancelDeleteConfirmDialog.initDialogParameters(deleteList, cancelList,
				context, onOkClickListner);

		cancelDeleteConfirmDialog.show(mSupportFragmentManager,
				"CANCEL_DELETE_DIALOG");

	}

	/**
	 * Needs both an SD card and a network. Each checked sura that is not pending removal is marked
	 * waiting and appended to waitingList. DownloadAsyncTask is started even when nothing was
	 * selected; it then finds nothing to send and unchecks the rows itself.
	 */
	private void download() {
		boolean sdcardAvailable = Helper.isSDCardAvailable(getActivity());
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());

		if (sdcardAvailable && isNetworkAvailable) {
			SparseBooleanArray checked = getListView()
					.getCheckedItemPositions();
			boolean anySelected = false;

			for (int i = 0; i < checked.size(); i++) {
				// Item position in adapter
				int position = checked.keyAt(i);
				// only if it is checked
				if (checked.valueAt(i)) {
					anySelected = true;
					Sura sura = (Sura) adapter.getItem(position);
					if (sura != null && !sura.isWaitingRemove() && !sura.isRemoving()) {
						sura.setWaitingDownload(true);
						sura.setDownloading(false);
						waitingList.add(sura);
					}
				}
			}
			
			// update the view
			adapter.notifyDataSetChanged();
			
			downloadFromWaiting();

			if (!anySelected) {
				Toast.makeText(getActivity(), R.string.file_manager_nothing_selected, Toast.LENGTH_LONG)
						.show();
			}
		} else if (!sdcardAvailable) {
			Toast.makeText(getActivity(), R.string.no_sdcard_txt,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), R.string.no_internet_connection_txt,
					Toast.LENGTH_LONG).show();
		}
	}

	private void downloadFromWaiting() {

		downloadAsyncTask = new DownloadAsyncTask();
		downloadAsyncTask.execute();
	}

	/**
	 * Sends one add-download request for a single verse with fixed priority, page id and SD-card
	 * values. When no handler is registered the request is dropped without notice.
	 */
	private void downlaodVerse(String basePath, int suraId, int verseId) {
		String versePath = Helper.getAudioSavePath(basePath, suraId, verseId);
		String identifier = Helper.getUniqueIdentifier(suraId, verseId);

		if (mHandler != null) {
			Message msg = new Message();
			msg.what = ADD_AUDIO_DOWNLOAD_TASK_MSG;
			Bundle data = new Bundle();
			data.putInt(REWAYA_ID_KEY, rewayaId);
			data.putInt(QAREE_ID_KEY, qareeId);
			data.putInt(SURA_ID_KEY, suraId);
			data.putInt(VERSE_ID_KEY, verseId);
			data.putString(VERSE_PATH_KEY, versePath);
			data.putString(IDENTIFIER_KEY, identifier);
			data.putString(PAGE_ID_KEY, "-1");
			data.putInt(PRIORITY_KEY, 3);
			data.putBoolean(SDCARD_STORE_KEY, true);
			msg.setData(data);

			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The ListView toggles its own checked position in multiple-choice mode; this keeps the
		// Sura's own checked flag in step with it.
		Sura sura = (Sura) adapter.getItem(position);
		sura.toggle();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the delete suras as waiting for removal, clears the download flags of the cancel suras
	 * and unchecks their rows by the positions saved in delete(), then starts both tasks.
	 * startCancel stops the running DownloadAsyncTask and empties waitingList even when cancelList
	 * is empty.
	 */
	private void doCancelDelete() {
		// delete if specified from dialog
		if (deleteList != null) {
			for (int i = 0; i < deleteList.size(); i++) {
				Sura sura = deleteList.get(i);
				sura.setWaitingRemove(true);
				sura.setRemoving(false);
			}
		}
		
		// cancel downloads if specified from dialog
		if (cancelList != null) {
			for (int i = 0; i < cancelList.size(); i++) {
				Sura sura = cancelList.get(i);
				sura.setDownloading(false);
				sura.setWaitingDownload(false);
			}
			
			SparseBooleanArray checked = getListView()
					.getCheckedItemPositions();
			for (int i = 0; i < cancelCheckedKeys.size(); i++) {
				int key = cancelCheckedKeys.keyAt(i);
				checked.delete(key);
				Sura sura = (Sura) adapter.getItem(key);
				sura.setChecked(false);
			}
			cancelCheckedKeys.clear();
		}
		
		adapter.notifyDataSetChanged();

		startDelete(deleteList);
		startCancel(cancelList);
	}

	/**
	 * Splits the checked suras: idle ones with at least one downloaded verse go to deleteList,
	 * waiting or downloading ones go to cancelList, and idle ones with nothing downloaded are
	 * ignored. Example: checked suras 1 (idle, 3 verses), 2 (downloading) and 3 (idle, 0 verses)
	 * give deleteList [1], cancelList [2] and cancelCheckedKeys {1}. If both lists end up empty, a
	 * toast is shown instead of the dialog.
	 */
	private void delete() {
		boolean sdcardAvailable = Helper.isSDCardAvailable(getActivity());

		if (sdcardAvailable) {
			deleteList = new ArrayList<Sura>();
			cancelList = new ArrayList<Sura>();
			cancelCheckedKeys.clear();
			SparseBooleanArray checked = getListView()
					.getCheckedItemPositions();
			boolean anySelected = false;
			for (int i = 0; i < checked.size(); i++) {
				// Item position in adapter
				int position = checked.keyAt(i);
				// only if it is checked
				if (checked.valueAt(i)) {
					anySelected = true;
					Sura sura = (Sura) adapter.getItem(position);

					if (sura != null) {
						if (!sura.isWaitingDownload() && !sura.isDownloading()) {
							if (sura.getDownloadsSize() > 0) {
								deleteList.add(sura);
							}
						} else {
							cancelList.add(sura);
							cancelCheckedKeys.put(checked.keyAt(i), true);
						}
					}
				}
			}

			if (deleteList.size() == 0 && cancelList.size() == 0
					&& anySelected) {
				Toast.makeText(getActivity(),
						R.string.nothing_to_be_deleted_msg, Toast.LENGTH_LONG)
						.show();
			} else if (!anySelected) {
				// no item is selected
				Toast.makeText(getActivity(), R.string.file_manager_nothing_selected, Toast.LENGTH_LONG)
						.show();

			} else {
				showCancelDeleteDialog();
			}
		} else {
			// sdcard is not available
			Toast.makeText(getActivity(), R.string.no_sdcard_txt,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancelling the download task stops both its sura loop and downloadSura's verse loop, which
	 * check isCancelled between steps, so no further verse requests are sent.
	 */
	private void startCancel(List<Sura> cancelList) {
		// stop download async to stop downloading from it
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			waitingList.clear();
		}

		if (cancelList.size() > 0) {
			if (cancelAsyncTask != null)
				cancelAsyncTask.cancel(true);

			cancelAsyncTask = new CancelAsyncTask(cancelList);
			cancelAsyncTask.execute();
		}
	}

	/**
	 * Any removal task still running is cancelled and replaced; an empty list gives a task that
	 * sends nothing.
	 */
	private void startDelete(List<Sura> waitingList) {
		if (removeAsyncTask != null) {
			removeAsyncTask.cancel(true);
			removeAsyncTask = null;
		}
		
		removeAsyncTask = new RemoveAsyncTask(waitingList);
		removeAsyncTask.execute();
	}

	/**
	 * One removal request per sura, carrying the Sura itself. mHandler is used without a null
	 * check, so registerHandler must have been called.
	 */
	private void removeSura(Sura sura, DataBaseAccess db) {
		String identifier = qareeId + "_" + sura.getSuraId();
		Message msg = new Message();
		msg.what = REMOVE_AUDIO_DOWNLOAD_TASK_MSG;

		Bundle data = new Bundle();
		data.putParcelable(SURA_KEY, sura);
		data.putInt(REWAYA_ID_KEY, rewayaId);
		data.putInt(QAREE_ID_KEY, qareeId);
		data.putString(IDENTIFIER_KEY, identifier);
		msg.setData(data);

		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the DownloadAsyncTask thread. Verses go from the last down to 1, skipping those
	 * already in downloads, and stop as soon as the task is cancelled. Example: a 7-verse sura
	 * with verses 1 and 2 present sends requests for 7, 6, 5, 4 and 3.
	 */
	private void downloadSura(Sura sura) {
		String basePath = Helper.getAudioBasePath(getActivity(),
				rewayaId, qareeId, true);
		for (int i = sura.getVersesCount(); i > 0
				&& (downloadAsyncTask != null && !downloadAsyncTask
						.isCancelled()); i--) {
			if (!downloads.containsKey(sura.getSuraId() + "_" + i))
				downlaodVerse(basePath, sura.getSuraId(), i);
		}
	}

	/**
	 * Sends a cancel request for every verse id of the sura, downloaded or not, then removes the
	 * sura from the download waiting set. mHandler must be registered.
	 */
	private void cancelSura(Sura sura) {

		for (int i = 1; i <= sura.getVersesCount(); i++) {
			Message msg = new Message();
			msg.what = CANCEL_DOWNLOAD_TASK_MSG;
			Bundle data = new Bundle();
			data.putString(IDENTIFIER_KEY, sura.getSuraId() + "_" + i);
			msg.setData(data);

			mHandler.sendMessage(msg);
		}

		DownloadFileManeger.removeFromQuranWaiting(qareeId + "_"
				+ sura.getSuraId());
	}

	/**
	 * Must be called before the download, delete or cancel actions run, as several senders use
	 * mHandler without checking it.
	 */
	public void registerHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Routes the two action buttons wired in addActionBarListners to download() and delete().
	 */
	class OnActionListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_btn:
				download();
				break;
			case R.id.delete_btn:
				delete();
				break;
			}

		}

	}

	// Fetch the suras of the rewaya and fetch the downloads of them
	class GetDownloadsAsyncTask extends AsyncTask<Void, Void, List<Sura>> {
		/**
		 * Runs on the UI thread before loading: clears every checked row and empties the adapter,
		 * so selections never survive a reload.
		 */
		@Override
		protected void onPreExecute() {
			getListView().clearChoices();
			adapter.setDownloads(null);
			adapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		/**
		 * Both database reads run on the background thread; downloads is replaced from here, not
		 * in onPostExecute.
		 */
		@Override
		protected List<Sura> doInBackground(Void... params) {
			List<Sura> sewar = db.listSewarWithDownloadCount(rewayaId, qareeId);
			downloads = db.listQuranVerseDownloads(qareeId);

			return sewar;
		}

		@Override
		protected void onPostExecute(List<Sura> result) {

			super.onPostExecute(result);
			if (result != null) {
				// A null result leaves the adapter empty, since onPreExecute already cleared it.
				FileManagetListFragment.this.sewar = result;
				adapter.setDownloads(FileManagetListFragment.this.sewar);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * Download the missing ayat of each selected sura
	 */
	class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * True once at least one sura had requests sent. When it stays false, no addDownload
		 * callback will arrive to uncheck the rows, so onPostExecute does it.
		 */
		private boolean found;

		@Override
		protected Void doInBackground(Void... params) {
			found = false;
			for (int j = 0; j < waitingList.size() && !isCancelled(); j++) {
				Sura sura = waitingList.get(j);
				int size = sura.getVersesCount();
				sura.setWaitingDownload(true);

				// Only suras that are not yet complete and not under removal get requests; the
				// others have their flags cleared.
				if (size != sura.getDownloadsSize() && !sura.isWaitingRemove() && !sura.isRemoving() && sura.isWaitingDownload()) {
					downloadSura(sura);
					DownloadFileManeger
							.addToQuranWaitingIdentifiers(qareeId + "_"
									+ sura.getSuraId());
					found = true;
				} else {
					sura.setWaitingDownload(false);
					sura.setDownloading(false);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// download has finished no handler was called so need to uncheck
			// the items
			if (!found) {
				SparseBooleanArray checked = getListView()
						.getCheckedItemPositions();
				for (int i = checked.size() - 1; i >= 0; i--) {
					int position = checked.keyAt(i);
					if (checked.valueAt(i)) {
						Sura sura = (Sura) adapter.getItem(position);
						sura.setWaitingDownload(false);
						sura.setDownloading(false);

						if (!sura.isRemoving() && !sura.isWaitingRemove()) {
							sura.setChecked(false);
							checked.delete(checked.keyAt(i));
						}
					}
				}
			}

			// update the view after fetching the ids of this sura
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/*
	 * Cancel the downloads of the given suras through the handler
	 */
	class CancelAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The same list object as the fragment's cancelList, so the clear() in doInBackground also
		 * empties the fragment's list.
		 */
		private List<Sura> cancelList;

		public CancelAsyncTask(List<Sura> cancelList) {
			this.cancelList = cancelList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int j = 0; j < cancelList.size(); j++) {
				Sura sura = cancelList.get(j);
				cancelSura(sura);
			}
			cancelList.clear();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// update the view after cancel of suras
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends one removal request per sura with downloads and adds it to the removal waiting set;
	 * suras with no downloads have their flags cleared. The first sura sent is shown as removing
	 * and the rest stay waiting. Example: [A with 0, B with 4, C with 2] sends B and C, and B
	 * becomes removing. The list is the fragment's deleteList and is cleared when anything was
	 * sent.
	 */
	class RemoveAsyncTask extends AsyncTask<Void, Void, Void> {

		private List<Sura> removeSewar;

		public RemoveAsyncTask(List<Sura> waitingList) {
			removeSewar = waitingList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int firstIndex = -1;
			boolean stop = false;

			for (int j = 0; j < removeSewar.size(); j++) {
				Sura sura = removeSewar.get(j);

				sura.setWaitingRemove(true);
				if (sura.getDownloadsSize() != 0) {
					removeSura(sura, db);
					RemoveFileManager.addToQuranWaitingIdentifiers(qareeId + "_" + sura.getSuraId());
					if (!stop) {
						stop = true;
						firstIndex = j;
					}
				} else {
					sura.setRemoving(false);
					sura.setWaitingRemove(false);
				}
			}

			if (stop) {
				Sura sura = removeSewar.get(firstIndex);
				sura.setRemoving(true);
				sura.setWaitingRemove(false);
				removeSewar.clear();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// update the view when they will be removed one by
			// one

			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

}
