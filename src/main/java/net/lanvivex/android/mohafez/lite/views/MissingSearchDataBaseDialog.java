/*
 * Shows a dialog that offers to install the search database and, when accepted, runs the install
 * in the background. Install checks the network, hides the buttons, shows the progress layout and
 * calls DataBaseAccess.installSearchDatabase on a worker thread. Unlike the other download
 * dialogs, it has no result handler, no orientation lock and no step-by-step progress.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * Shows a dialog that asks for downloading the search database.
 * If the user agrees, the search database is installed in a
 * background task.
 */
public class MissingSearchDataBaseDialog extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "missing_search_database_dialog";
	private View layoutButtons;
	private View layoutProgress;
	private ProgressBar progressBar;
	private TextView textProgressState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_missing_search_database, container);
		getDialog().setTitle(R.string.dialog_missing_search_database_title);
		// Only the buttons or the finished task can close the dialog until setCancelable(true) on
		// success.
		setCancelable(false);
		view.findViewById(R.id.button_install).setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);
		// Kept in fields because the task switches their visibility after onCreateView has
		// returned.
		layoutButtons = view.findViewById(R.id.layout_dialog_buttons);
		layoutProgress = view.findViewById(R.id.layout_dialog_progress);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_install_search_database);
		textProgressState = (TextView) view.findViewById(R.id.text_progress_state);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_install) {
			if (Helper.isNetworkAvailable(getActivity())) {
				new InstallSearchDatabaseTask().execute();
			} else {
				// Without a network the dialog simply closes; no listener is told.
				Toast.makeText(getActivity(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
		if (v.getId() == R.id.button_cancel) {
			// Cancel only closes the dialog; nothing else is notified.
			dismiss();
		}
	}

	/**
	 * The progress type is Void, so the bar never moves during the install and only jumps to full
	 * when it finishes.
	 */
	private class InstallSearchDatabaseTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hiding the buttons keeps install from being pressed again while the task runs.
			layoutButtons.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the worker thread and reaches the database through the application object,
			// which outlives the activity.
			MohafezApplication application = (MohafezApplication)getActivity().getApplicationContext();
			boolean installSuccessfull = 
					application.getDataBaseAccess().installSearchDatabase();
			return installSuccessfull;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// On success the dialog stays open and becomes cancelable, so the done state stays
			// visible. On failure it closes after the toast, unless a rotation has already detached
			// it.
			if (result) {
				progressBar.incrementProgressBy(100);
				progressBar.setVisibility(View.INVISIBLE);
				textProgressState.setText(R.string.done);
				setCancelable(true);
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.search_install_problem, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	}
}
