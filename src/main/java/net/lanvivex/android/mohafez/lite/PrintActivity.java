package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;

import java.io.FileNotFoundException;

/**
 * Has no UI. It hands the shared image (EXTRA_STREAM) to the system print dialog and finishes
 * when printing is done.
 */
public class PrintActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		// Without system printing the finish callback never comes.
		if (!PrintHelper.systemSupportsPrint()) {
			finish();
			return;
		}
		PrintHelper printHelper = new PrintHelper(this);
		printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
		try {
			printHelper.printBitmap(getString(R.string.app_name), imageUri, new PrintHelper.OnPrintFinishCallback() {
				@Override
				public void onFinish() {
					finish();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}
}
