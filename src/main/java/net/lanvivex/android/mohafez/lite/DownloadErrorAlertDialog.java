/*
 * Dialog fragment with the app name as its title and the download error message in an inflated
 * notification TextView.
 */
package net.lanvivex.android.mohafez.lite;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DownloadErrorAlertDialog extends DialogFragment {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public DownloadErrorAlertDialog() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.app_name);
		TextView textView = (TextView) inflater.inflate(R.layout.dialog_notification, container, false);
		textView.setText(R.string.download_error_msg);
		return textView;
	}
}
