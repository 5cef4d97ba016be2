package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the cached files: the share images (PNG) in the external cache folder and the verse
 * audio kept in internal storage when no SD card was available.
 */
public class EmptyCacheAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context context;

	public EmptyCacheAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		deleteFiles(context.getExternalCacheDir(), ".png");
		deleteFiles(context.getFilesDir(), ".mp3");
		return null;
	}

	private void deleteFiles(File dir, String extension) {
		// listFiles gives null for a missing folder (no external storage).
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(extension))
				file.delete();
		}
	}
}
