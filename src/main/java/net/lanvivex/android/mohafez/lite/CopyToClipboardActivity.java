/*
 * Copies the EXTRA_TEXT string from the starting intent to the system clipboard, shows a short
 * confirmation toast and finishes at once without showing a layout.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

public class CopyToClipboardActivity extends Activity{
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String value = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// Below Honeycomb only the older text ClipboardManager exists; newer versions store a
		// ClipData with a label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(value);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(
					getResources().getText(R.string.copy_label), value);
			clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(getApplicationContext(), 
				getResources().getString(R.string.copy_done), 
				Toast.LENGTH_SHORT).show();
		// The activity finishes right after copying, so it only passes through.
		finish();
	}
}
