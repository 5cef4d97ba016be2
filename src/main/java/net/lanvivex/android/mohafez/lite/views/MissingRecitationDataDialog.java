/*
 * Downloads and installs the image archive and database script for one recitation. installData
 * picks an image size from the smaller display dimension and names the file on the server by the
 * MD5 of "recitationId_size.zip". It streams the archive to the external cache, extracts it into
 * the recitation's images folder and replaces that recitation's database rows by applying the
 * archive's data.txt. Helper.copyFile's what == 1 byte messages become percentages against
 * totalBytes; what == 2 size messages go to updateMessageContentSize, which does nothing here.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.UnZipper;
import net.lanvivex.android.mohafez.lite.webservice.ResponseContentInfo;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

/**
 * Shows a dialog that asks for downloading data related to a recitation. If the user
 * agrees, the data will be downloaded and installed into the app.
 */
@SuppressLint("ValidFragment")
public class MissingRecitationDataDialog extends MissingDataDialog {

	/**
	 * Zero when the fragment is built through the no-argument constructor.
	 */
	protected int recitationId;
	protected int dataVersion;
	/**
	 * Set in installData before the copy starts; until then it is 0 and no meaningful percentage
	 * can be computed.
	 */
	protected long totalBytes;
	protected Handler handler;
	protected static final String URL_BASE = "https://download.quran-memorizer.example/recitations/";
	protected static final String URL_FORMAT = URL_BASE + "%s";
	/**
	 * Filled with the recitation id and image size, then hashed with MD5 to form the file name on
	 * the server.
	 */
	protected static final String HASH_FORMAT = "%d_%d.zip";
	
	/**
	 * Needed so the framework can recreate the fragment; recitationId and dataVersion then stay 0.
	 * The Handler binds to the Looper of the thread that constructs the fragment.
	 */
	public MissingRecitationDataDialog() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean isHandled = false;
				// message 1 carries downloaded bytes, message 2 carries the content size
				if (msg.what == 1) {
					Long bytes = (Long)msg.obj;
					// Truncated float percentage: with totalBytes 20971520, 10485760 bytes
					// downloaded gives 0.5 × 100 = 50.
					int progressIntValue = (int) (((float)bytes / (float)totalBytes) * 100);
					publishProgressUpdate(progressIntValue);
					isHandled = true;
				} else if (msg.what == 2) {
					Integer freshLength = (Integer)msg.obj;
					updateMessageContentSize(freshLength);
					isHandled = true;
				}
				return isHandled;
			}
		});
	}
	
	/**
	 * Creates the dialog for the given recitation.
	 * @param recitationId id of the recitation whose data is downloaded
	 * @param dataVersion version of the recitation data
	 */
	public MissingRecitationDataDialog(int recitationId, int dataVersion) {
		this.recitationId = recitationId;
		this.dataVersion = dataVersion;
		// Same messages as the other constructor, but byte progress is written only to the bar, so
		// the result handler hears only the 98 and 100 that installData publishes.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean isHandled = false;
				// message 1 carries downloaded bytes, message 2 carries the content size
				if (msg.what == 1) {
					Long bytes = (Long)msg.obj;
					int progressIntValue = (int) (((float)bytes / (float)totalBytes) * 100);
					progressBar.setProgress(progressIntValue);
					isHandled = true;
				} else if (msg.what == 2) {
					Integer freshLength = (Integer)msg.obj;
					updateMessageContentSize(freshLength);
					isHandled = true;
				}
				return isHandled;
			}
		});
	}

	@Override
	protected String getMessage() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return "";
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// screenDpi holds the smaller of the display's pixel height and width, so the size shown
		// does not change with rotation.
		int screenDpi = displayMetrics.heightPixels < displayMetrics.widthPixels?
				displayMetrics.heightPixels : 
					displayMetrics.widthPixels;
		
		String stringFormat = getString(R.string.dialog_missing_recitation_data_message);
		return String.format(stringFormat, Helper.getQuranImageArchiveSize(screenDpi));
	}

	@Override
	protected String getTitle() {
		return getString(R.string.dialog_missing_recitation_data_title);
	}

	@Override
	protected boolean installData() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return false;
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenDpi = displayMetrics.heightPixels < displayMetrics.widthPixels?
				displayMetrics.heightPixels : 
					displayMetrics.widthPixels;
		int downloadableSize = Helper.getSuitableQuranImageSize(screenDpi);
		// Locale.ENGLISH keeps the digits ASCII, so every device locale produces the same string
		// and the same hash.
		String urlHash = String.format(Locale.ENGLISH, HASH_FORMAT, recitationId, downloadableSize);
		urlHash = Helper.md5(urlHash);
		String urlString = String.format(Locale.ENGLISH, URL_FORMAT, urlHash);
		
		ResponseContentInfo rci = new ResponseContentInfo();
		InputStream is = WebService.getContentInputStream(urlString, rci);
		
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
		// The cache file is named by the hash, so each recitation and size gets its own temporary
		// archive.
		String filePath = filesDir.getAbsolutePath() + "/" + urlHash;
		boolean success = false;
		if (is != null) {
			try {
				// The archive size is multiplied by 1024 × 1024, so a value of 20 gives 20971520
				// bytes as the denominator.
				totalBytes = Helper.getQuranImageArchiveSize(screenDpi) * 1024L * 1024L;
				boolean fileCopied = Helper.copyFile(is, new FileOutputStream(filePath), handler);
				
				if (fileCopied) {
					
					// Extracted into the images folder plus the recitation id, where data.txt is
					// then read.
					UnZipper unzipper = new UnZipper(filePath, Helper.getQuranImagesPath(getActivity()) + recitationId);
					unzipper.unzip(true);
					
					// if you reached here, then archive has been extracted, notify user
					publishProgressUpdate(98);
					
					// now get data from the zip
					String scriptPath = Helper.getQuranImagesPath(activity) + recitationId + "/data.txt";
					MohafezApplication application = (MohafezApplication)activity.getApplicationContext();
					DataBaseAccess daba = application.getDataBaseAccess();
					// The recitation's existing rows are deleted before the script from this
					// archive runs.
					daba.deleteRecitationData(recitationId);
					daba.applyScript(scriptPath);
					
					// publish the 100%
					publishProgressUpdate(100);
					
					success = true;
				}
			} catch (FileNotFoundException e) {
				// Both handlers only log; success stays false, but the cached archive below is
				// still deleted.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
		return success;
	}
	
	@Override
	protected Object getData() {
		// The recitation id, boxed as an Integer, is the payload every result-handler callback
		// receives.
		return recitationId;
	}

	/**
	 * Receives the Integer from what == 2 messages; it does nothing here, so overriding it is how
	 * a subclass uses the reported size.
	 */
	protected void updateMessageContentSize(int size) {}

}
