/*
 * Moves a shared image out of the app's external cache into a MohafezImages folder and registers
 * it with the media store. The file is found by the last segment of the EXTRA_STREAM Uri path, not
 * read through the Uri. moveFile copies it into the folder under the path from
 * Helper.getExternalStoragePath. If a destination file then exists, the image is inserted into
 * MediaStore on API 18 and above, a media-scan broadcast is sent and a toast is shown; in every
 * case the activity finishes. No content view is set, and all the work runs inside onCreate.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;

public class SaveToGalleryActivity extends Activity {
	private static final String TAG = "SaveToGalleryActivity"; 
	Uri mImageUri;
	String mFileName;
	private Logger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the last path segment is kept, so a Uri path of /cache/share.png gives mFileName
		// "share.png". The file is then looked up by that name in getExternalCacheDir().
		String[] paths = mImageUri.getPath().split("/");
		mFileName = paths[paths.length-1];
		logger = Logger.getInstance();
		saveImage();
	}

	private void saveImage() {
		String destPath = Helper.getExternalStoragePath(getApplicationContext());
		File destDirectory = new File(destPath, "/MohafezImages");
		if(!destDirectory.isDirectory())
			destDirectory.mkdirs();
		File srcFile = new File(getExternalCacheDir(), mFileName);
		File destFile = new File(destDirectory, mFileName);
		moveFile(srcFile, destFile);
		// moveFile deletes the destination when an IOException is caught, and a missing source
		// throws FileNotFoundException, which is one. So a missing destFile here means nothing was
		// moved.
		if(!destFile.exists()) {
			finish();
			return;
		}
		if(Build.VERSION.SDK_INT >= 18){
			try {
				// The returned content Uri string is only logged, and a FileNotFoundException from
				// the insert is printed without stopping the rest of the save.
				String u = MediaStore.Images.Media.insertImage(getContentResolver(), destFile.getAbsolutePath(), destFile.getName(), destFile.getName());
				logger.log(TAG, "destFile path: " + destFile.getAbsolutePath());
				logger.log(TAG, "generated uri: " + u);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

		// The scan broadcast is sent on every API level, including after insertImage has run.
		Uri contentUri = Uri.fromFile(destFile);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Copies in 1 KB chunks, then deletes the source. If an IOException is thrown, the delete is
	 * skipped, the source stays and the destination is removed.
	 */
	private void moveFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop. Each pass writes only len
			// bytes, so a short final chunk is not padded with stale buffer bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Both streams are closed before the source is deleted, so every written byte reaches
			// the destination first. The finally block covers the paths where an exception skipped
			// these closes.
			in.close();
			out.close();
			src.delete();
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
		} finally {
			Helper.closeQuietly(in);
			Helper.closeQuietly(out);
		}
	}
}
