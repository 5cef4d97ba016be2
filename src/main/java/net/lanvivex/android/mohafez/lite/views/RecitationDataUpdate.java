/*
 * Shows a dialog that offers a patch download for one recitation, building on the inherited
 * recitation id, handler, view and totalBytes members. getMessage and installData derive the same
 * patch URL: the MD5 of "<recitationId>_<imageSize>.zip" with "_patch" appended. getMessage
 * returns the prompt at once and starts a background HEAD request, which posts the patch length to
 * the handler as message 2. installData downloads the patch into the external cache, unzips it
 * into the recitation's image folder, runs its data_patch.txt script on the database and then
 * deletes the zip.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.UnZipper;
import net.lanvivex.android.mohafez.lite.webservice.ResponseContentInfo;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

@SuppressLint("ValidFragment")
public class RecitationDataUpdate extends MissingRecitationDataDialog {

	public RecitationDataUpdate(int recitationId, int version) {
		super(recitationId, version);
	}

	@Override
	protected String getMessage() {
		FragmentActivity myActivity = getActivity();
		if(myActivity == null)
			return "";

		DisplayMetrics dm = new DisplayMetrics();
		myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The shorter screen side is used so the chosen image size does not depend on orientation;
		// a 1920x1080 display gives 1080 either way.
		int screenWidth = (dm.heightPixels < dm.widthPixels)?dm.heightPixels:dm.widthPixels;

		String message = getString(R.string.dialog_recitation_data_update_message);
		String size = "";
		// The size placeholder is filled with an empty string here, because the real size only
		// arrives later from the HEAD request.
		message = String.format(message, size);

        int imageSize = Helper.getSuitableQuranImageSize(screenWidth);
		String imagesZipFileName = String.format(Locale.ENGLISH, "%d_%d.zip", recitationId,  imageSize);
		imagesZipFileName = Helper.md5(imagesZipFileName);
		String url = "https://download.app.example/recitations/%s";
		// The MD5 name has no extension, so the URL becomes the hash followed by "_patch".
		url = String.format(Locale.ENGLISH, url, imagesZipFileName) + "_patch";

		// request only the headers to get the patch length to be shown to the user
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... strings) {
				try {
					URL url = new URL(strings[0]);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestMethod("HEAD");
					// getContentLength returns -1 when the server sends no length, and
					// onPostExecute filters that out.
					return urlConnection.getContentLength();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Returning null on a failed request means no size message is posted and the
				// prompt keeps its empty size.
				return null;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				super.onPostExecute(integer);
				// onPostExecute runs on the UI thread, and it posts message 2 only for a known,
				// non-negative length.
				if (integer != null && integer >= 0)
					handler.obtainMessage(2, integer).sendToTarget();
			}
		};
		task.execute(url);

		return message;
	}

	@Override
	protected boolean installData() {
		FragmentActivity myActivity = getActivity();
		if(myActivity == null)
			return false;

		// get image size to use
		DisplayMetrics dm = new DisplayMetrics();
		myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = (dm.heightPixels < dm.widthPixels)?dm.heightPixels:dm.widthPixels;
		int imageSize = Helper.getSuitableQuranImageSize(screenWidth);

		boolean result = false;
		String imagesZipFileName = String.format(Locale.ENGLISH, "%d_%d.zip", recitationId,  imageSize);
		imagesZipFileName = Helper.md5(imagesZipFileName);
		String url = "https://download.app.example/recitations/%s";
		url = String.format(Locale.ENGLISH, url, imagesZipFileName) + "_patch";
		ResponseContentInfo info = new ResponseContentInfo();
		InputStream stream = WebService.getContentInputStream(url, info);
		// The download is stored in the external cache under the hashed name and removed at the
		// end.
		String zipFileName = myActivity.getExternalCacheDir().getAbsolutePath() + "/" + imagesZipFileName;
		if(stream == null){
		}else{
			try {
				// totalBytes is set before copyFile runs, and the copy reports through the same
				// handler.
				totalBytes = info.getContentSize();
				result = Helper.copyFile(stream, new FileOutputStream(zipFileName), handler);
				if(result){
					//Extract the patch into the recitation's images folder
					UnZipper unZipper = new UnZipper(zipFileName, Helper.getQuranImagesPath(getActivity()) + recitationId);
					unZipper.unzip(true);
					publishProgressUpdate(98);
					//apply sql updates
					String patchPath = Helper.getQuranImagesPath(myActivity) + recitationId
							+ "/data_patch.txt";
					((MohafezApplication) myActivity.getApplicationContext())
							.getDataBaseAccess().applyScript(patchPath);
					publishProgressUpdate(100);
					result = true;
				}
			}catch (FileNotFoundException ex){
				ex.printStackTrace();
				result = false;
			}catch (Exception ex){
				ex.printStackTrace();
				result = false;
			}
		}
		// This cleanup runs on success, on failure and when no stream was opened, so a partial
		// download is not left behind.
		File f = new File(zipFileName);
		if(f.exists()){
			f.delete();
		}
		return result;
	}

	@Override
	protected void updateMessageContentSize(int size) {
		FragmentActivity myActivity = getActivity();
		if(myActivity == null)
			return;

		String csize;
		// Sizes of 1048576 bytes (1 MiB) or more are shown in MB: 1572864 gives "1.50 MB" and
		// 524288 gives "512.00 KB". Both use the default locale's decimal separator.
		if(size >= 1048576) {
			csize = String.format("%.2f %s", (float) size / 1048576F, getString(R.string.MB));
		}else{
			csize = String.format("%.2f %s", (float) size / 1024F, getString(R.string.KB));
		}

		String message = getString(R.string.dialog_recitation_data_update_message);
		String size_msg = csize;
		message = String.format(message, size_msg);
		TextView tv = (TextView) view.findViewById(R.id.text_dialog_msg);
		tv.setText(message);
	}
}
