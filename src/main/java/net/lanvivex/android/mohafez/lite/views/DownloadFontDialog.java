/*
 * Shows a dialog that offers to download a font archive and, once the user accepts, installs it in
 * the background while showing progress. Clicking install starts InstallDataTask, which locks the
 * screen orientation, swaps the buttons for a progress layout and calls downloadFonts on a worker
 * thread. downloadFonts streams the archive into the external cache through Helper.copyFile,
 * extracts it into the fonts folder and deletes the archive. Byte counts arrive as what == 1
 * messages on the Handler created in onCreate, which turns them into percentages for the bar and
 * the weakly held result handler. onPostExecute reports success or failure, dismisses the dialog
 * and restores the orientation saved in onPreExecute.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.UnZipper;
import net.lanvivex.android.mohafez.lite.webservice.ResponseContentInfo;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DownloadFontDialog extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "DownloadFontDialog";
	/**
	 * Requested orientation saved by onPreExecute before the lock and put back by onPostExecute;
	 * it stays -1 until a task starts.
	 */
	private int orientation = -1;
	private View layoutButtons;
	private View layoutProgress;
	protected ProgressBar progressBar;
	private TextView textProgressState;
	/**
	 * Held weakly, so the dialog does not keep the listener alive; every callback site checks both
	 * the reference and its referent, and skips the call if either is gone.
	 */
	private WeakReference<FontsDialogResultHandler> resultHandler;
	/**
	 * Fixed denominator for the progress percentage, because the download size is not read from
	 * the response here.
	 */
	protected long totalBytes = 57671680L;
	/**
	 * Created in onCreate, so it is bound to that thread's Looper and its messages are handled
	 * there, not on the download thread.
	 */
	private Handler handler;
	
	/**
	 * Returns a new dialog with no arguments each time; the result handler must be set separately
	 * with setDownloadResultHandler.
	 */
	public static DownloadFontDialog getInstance() {
		return new DownloadFontDialog();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate runs before onCreateView and before any click, so the handler already exists
		// when downloadFonts passes it to Helper.copyFile.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean isHandled = false;
				// message 1 carries the number of bytes downloaded so far
				if (msg.what == 1) {
					Long bytes = (Long)msg.obj;
					// Division is done in float, then truncated to int: 28835840 downloaded bytes
					// gives 28835840 / 57671680 = 0.5, times 100 = 50.
					int progressIntValue = (int) (((float)bytes / (float)totalBytes) * 100);
					publishProgressUpdate(progressIntValue);
					isHandled = true;
				}
				// Only what == 1 is handled; any other message returns false and goes on to the
				// Handler's own handleMessage.
				return isHandled;
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fonts_download, container);
		getDialog().setTitle(getTitle());
		// Back press and outside taps cannot close the dialog; only the buttons or the finished
		// task close it.
		setCancelable(false);
		((TextView) view.findViewById(R.id.text_dialog_msg)).setText(getMessage());
		view.findViewById(R.id.button_install).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		// These views are kept in fields because InstallDataTask toggles them later, after
		// onCreateView has returned.
		layoutButtons = view.findViewById(R.id.layout_dialog_buttons);
		layoutProgress = view.findViewById(R.id.layout_dialog_progress);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_install_data);
		textProgressState = (TextView) view.findViewById(R.id.text_progress_state);
		return view;
	}

	public String getMessage() {
		// getString needs an attached fragment, so a detached dialog gets an empty message
		// instead.
		if (getActivity() == null) {
			return "";
		} else {
			return String.format(getString(R.string.dialog_fonts_message), "54.6");
		}
	}

	/**
	 * Unlike getMessage this has no attachment guard; it is called from onCreateView, where the
	 * fragment is attached.
	 */
	public String getTitle() {
		return getString(R.string.dialog_fonts_title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_install) {
			if (Helper.isNetworkAvailable(getActivity())) {
				new InstallDataTask().execute();
			} else {
				Toast.makeText(getActivity(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
		if (v.getId() == R.id.button_cancel) {
			// Cancel dismisses first, then passes the getData payload to onFontsDownloadCanceled.
			dismiss();
			if (resultHandler != null && resultHandler.get() != null) {
				resultHandler.get().onFontsDownloadCanceled(getData());
			}
		}
	}

	/**
	 * Payload for every result-handler callback; here it is always an empty string.
	 */
	private Object getData() {
		return "";
	}

	/**
	 * Downloads the fonts zip file into the external cache folder
	 * and extracts it into the fonts destination folder. The downloaded
	 * archive is deleted afterwards.
	 * @return true if the fonts were downloaded and extracted, false otherwise.
	 */
	private boolean downloadFonts() {
		String protocol, domain, dirPath, urlFormat;
		
		protocol = "https://";
		domain = "download.quran-memorizer.example";
		urlFormat = "%s%s/%s";
		
		dirPath = "fonts.zip";
		
		FragmentActivity activity = getActivity();
		
		if (activity == null) {
			return false;
		}
		
		// Joins protocol, domain and file name with "%s%s/%s" into a single download URL.
		String urlString = String.format(urlFormat, protocol, domain, dirPath);
		ResponseContentInfo rci = new ResponseContentInfo();
		// When this returns null, no file is written, the copy block is skipped and the method
		// returns false.
		InputStream is = WebService.getContentInputStream(urlString, rci);
		
		// getExternalCacheDir returns null when shared storage is unavailable, so the method fails
		// before any file is created.
		File filesDir = activity.getExternalCacheDir();
		if (filesDir == null) {
			// This runs on the task's thread; a toast is shown from the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.no_sdcard_txt, Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		// Fixed file name, so each download overwrites the previous one; the file is removed at
		// the end either way.
		String filePath = filesDir.getAbsolutePath() + "/Fonts";
		Log.d(TAG, "source filePath " + filePath);
		boolean success = false;
		if (is != null) {
			try {
				// The handler passed here is the one that turns what == 1 messages into
				// percentages on its own thread.
				boolean fileCopied = Helper.copyFile(is, new FileOutputStream(filePath), handler);
				
				if (fileCopied) {
					String externalDir = Helper.getFontsDestinationPath(getActivity());
					UnZipper unzipper = new UnZipper(filePath, externalDir);
					unzipper.unzip(true);
					
					// Sets 100 once extraction is done, whatever the byte-based percentage last
					// reached.
					publishProgressUpdate(100);
					success = true;
				}
			} catch (FileNotFoundException e) {
				// Both catch blocks only log, so any failure in copying or extracting leaves
				// success false.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The archive is deleted on success and on failure, including a partly written file.
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
		return success;
	}
	
	/**
	 * Inner class, so it reads and writes the dialog's views, orientation field and result handler
	 * directly.
	 */
	private class InstallDataTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The current request is stored before locking so that onPostExecute can restore
			// exactly what the activity had.
			orientation = getActivity().getRequestedOrientation();
			// From API 18 SCREEN_ORIENTATION_LOCKED freezes the current rotation. Older versions
			// instead pick portrait or landscape from the current configuration and fall back to
			// portrait for any other value, so the screen cannot rotate while the task still uses
			// these views.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			super.onPreExecute();
			// Hiding the buttons also keeps install from being pressed again while a task runs.
			layoutButtons.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the worker thread, so downloadFonts must not assume it is on the UI thread.
			return downloadFonts();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				// Adding 100 pushes the bar to its maximum from whatever value it had.
				progressBar.incrementProgressBy(100);
				progressBar.setVisibility(View.INVISIBLE);
				textProgressState.setText(R.string.done);
				setCancelable(true);
				if (resultHandler != null && resultHandler.get() != null) {
					resultHandler.get().onFontsDownloadSuccess(getData());
				}
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.data_install_problem, Toast.LENGTH_SHORT).show();
				}
				if (resultHandler != null && resultHandler.get() != null) {
					resultHandler.get().onFontsDownloadFailed(getData());
				}
			}
			try {
				// dismiss can throw once the fragment's state has been saved or it is detached, so
				// the exception is only logged and the orientation is still restored.
				dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// When the dialog is no longer attached, the orientation is not restored here.
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(orientation);
			}
		}
	}
	
	/**
	 * Publishes the progress of downloading data and notifies the result handler listening to these updates
	 * @param percentageProgress is an integer in the range 0 to 100
	 */
	private void publishProgressUpdate(int percentageProgress) {
		// Also called from downloadFonts, so it runs on whichever thread calls it, not only from
		// the Handler.
		progressBar.setProgress(percentageProgress);
		if (resultHandler != null && resultHandler.get() != null) {
			resultHandler.get().onFontsDownloadProgressUpdate(getData(), percentageProgress);
		}
	}

	/**
	 * Only a weak reference is stored; the caller must keep its own strong reference or callbacks
	 * are silently skipped.
	 */
	public void setDownloadResultHandler(FontsDialogResultHandler handler) {
		this.resultHandler = new WeakReference<FontsDialogResultHandler>(handler);
	}
	
	/**
	 * Every callback receives getData as its data argument; progress values are the same 0 to 100
	 * percentages the bar shows.
	 */
	public interface FontsDialogResultHandler {
		public void onFontsDownloadSuccess(Object data);
		public void onFontsDownloadFailed(Object data);
		public void onFontsDownloadCanceled(Object data);
		public void onFontsDownloadProgressUpdate(Object data, int percentageProgress);
	}

}
