/*
 * Alert dialog fragment showing the app name, the no-space message and an OK button whose null
 * listener just lets the dialog dismiss.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shown when preparing the database failed with an IOException (storage).
 */
public class IODialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.no_space_txt)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
