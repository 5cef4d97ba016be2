/*
 * Provides the shared flow for dialogs that offer to download and install missing data, leaving
 * the content to subclasses. Subclasses supply the title, the message, the callback payload and
 * installData, which runs on a worker thread and returns whether installation succeeded. Clicking
 * install checks the network and starts InstallDataTask, which locks orientation, shows the
 * progress layout and reports the result to a weakly held MissingDataDialogResultHandler.
 * Subclasses report progress through publishProgressUpdate, which updates the bar and the handler.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public abstract class MissingDataDialog extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "missing_search_database_dialog";
	/**
	 * Holds the activity's requested orientation between onPreExecute and onPostExecute; it stays
	 * -1 before the first task.
	 */
	private int orientation = -1;
	private View layoutButtons;
	private View layoutProgress;
	protected ProgressBar progressBar;
	private TextView textProgressState;
	/**
	 * Weak, so the handler is called only while something else still holds it strongly.
	 */
	private WeakReference<MissingDataDialogResultHandler> resultHandler;
	/**
	 * Protected and kept after onCreateView so subclasses can reach the inflated layout.
	 */
	protected View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_missing_data, container);
		getDialog().setTitle(getTitle());
		// Only the buttons or the finished task close the dialog while it is not cancelable.
		setCancelable(false);
		((TextView) view.findViewById(R.id.text_dialog_msg)).setText(getMessage());
		view.findViewById(R.id.button_install).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		layoutButtons = view.findViewById(R.id.layout_dialog_buttons);
		layoutProgress = view.findViewById(R.id.layout_dialog_progress);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_install_data);
		textProgressState = (TextView) view.findViewById(R.id.text_progress_state);
		return view;
	}

	/**
	 * Called from onCreateView, so implementations run while the fragment is attached but may
	 * still guard against a missing activity.
	 */
	protected abstract String getMessage();

	protected abstract String getTitle();
	
	/**
	 * Payload passed to every result-handler callback, letting a shared listener tell which data a
	 * callback is about.
	 */
	protected abstract Object getData();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_install) {
			// With no network the dialog closes and the result handler gets no callback.
			if (Helper.isNetworkAvailable(getActivity())) {
				new InstallDataTask().execute();
			} else {
				Toast.makeText(getActivity(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
		if (v.getId() == R.id.button_cancel) {
			// Dismisses first, then reports cancellation with the subclass's getData payload.
			dismiss();
			if (resultHandler != null && resultHandler.get() != null) {
				resultHandler.get().onDataDownloadCanceled(getData());
			}
		}
	}

	private class InstallDataTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Saved before the lock below so onPostExecute can restore it.
			orientation = getActivity().getRequestedOrientation();
			// From API 18 the current rotation is locked outright; older versions choose portrait
			// or landscape from the configuration, defaulting to portrait.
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
			layoutButtons.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// installData runs here on the worker thread, so subclasses must not touch views
			// directly except through a Handler.
			return installData();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result) {
				// Adding 100 pushes the bar to its maximum whatever it showed.
				progressBar.incrementProgressBy(100);
				progressBar.setVisibility(View.INVISIBLE);
				textProgressState.setText(R.string.done);
				setCancelable(true);
				if (resultHandler != null && resultHandler.get() != null) {
					resultHandler.get().onDataDownloadSuccess(getData());
				}
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.data_install_problem, Toast.LENGTH_SHORT).show();
				}
				if (resultHandler != null && resultHandler.get() != null) {
					resultHandler.get().onDataDownloadFailed(getData());
				}
			}
			try {
				// dismiss can throw if the fragment's state is already saved, so the exception is
				// only logged and the orientation is still restored.
				dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(orientation);
			}
		}
	}

	/**
	 * Returns true only when the data is fully installed; false leads to a toast and
	 * onDataDownloadFailed.
	 */
	protected abstract boolean installData();
	
	/**
	 * Calls the result handler on the caller's thread, so a call from installData reaches the
	 * listener on the worker thread.
	 */
	protected void publishProgressUpdate(int percentageProgress) {
		progressBar.setProgress(percentageProgress);
		if (resultHandler != null && resultHandler.get() != null) {
			resultHandler.get().onDataDownloadProgressUpdate(getData(), percentageProgress);
		}
	}

	/**
	 * Replaces any earlier handler; passing null stores a reference whose get() returns null, so
	 * callbacks are skipped.
	 */
	public void setDownloadResultHandler(MissingDataDialogResultHandler handler) {
		this.resultHandler = new WeakReference<MissingDataDialogResultHandler>(handler);
	}
	
	public interface MissingDataDialogResultHandler {
		public void onDataDownloadSuccess(Object data);
		public void onDataDownloadFailed(Object data);
		public void onDataDownloadCanceled(Object data);
		public void onDataDownloadProgressUpdate(Object data, int percentageProgress);
	}
	
}
